package aljx.android.util;

import android.os.Build;

public class OsVersionHelper {

    /**
     * @return true when the device runs the given API level or a later one
     */
    public static boolean have(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
