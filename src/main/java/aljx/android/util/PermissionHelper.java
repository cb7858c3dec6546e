package aljx.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {

    /**
     * Проверяет, выдано ли разрешение вызывающему процессу или самому приложению.
     *
     * @see android.Manifest.permission
     */
    public static boolean hasPermission(Context context, String permission) {
        // This also returns true when only this app holds the permission, even if the process
        // making the current IPC call does not.
        int result = context.checkCallingOrSelfPermission(permission);

        return PackageManager.PERMISSION_GRANTED == result;
    }

}
