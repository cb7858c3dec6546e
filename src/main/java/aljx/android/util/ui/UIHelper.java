/*
 * Converts density-independent pixels to physical pixels for the current or a given screen
 * density.
 */
package aljx.android.util.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIHelper {

    public static int dpToPx(Context context, int dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics().densityDpi);
    }

    /** px = dp * densityDpi / 160 */
    public static int dpToPx(int dp, int densityDpi) {
        // Integer division truncates: 10 dp at 240 dpi is 10*240/160 = 15 px, while 1 dp at 120
        // dpi gives 0.
        return dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
