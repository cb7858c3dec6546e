/*
 * Reads the default display's size, density and rotation and turns them into points, orientation
 * codes, enum values and log-style strings. Every entry point takes a Context and reaches the
 * display through the window service, mostly via getDefaultDisplay. Size lookups choose a newer or
 * older API by OS version and fall back to DisplayMetrics. ScreenRotation maps Surface rotation
 * codes to degrees and combines them with a camera's mounting angle. DisplayInfo captures metrics,
 * real size and the getScreenInfo text in write-once fields, and DisplayTemplateHelper lists fixed
 * dp screen sizes converted to pixels at each density bucket.
 */
package aljx.android.util.info;

import aljx.android.util.OsVersionHelper;
import aljx.android.util.ui.UIHelper;
import aljx.java.util.debug.Tracer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayHelper {

    private static final boolean PRINT_LOG = false;

    /**
     * Returns the physical screen size in pixels, without subtracting system decorations. From
     * Jelly Bean MR1 it uses Display.getRealSize, from Honeycomb it reads the raw size by
     * reflection, and below that it returns the DisplayMetrics size, which can be smaller than the
     * physical screen.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getRialSize(Context context) {
        // The OS version checks run from the newest level down, so the first true branch picks the
        // most complete method available.
        if (OsVersionHelper.have(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            Point size = new Point();
            getDefaultDisplay(context).getRealSize(size);
            return size;
        } else if (OsVersionHelper.have(Build.VERSION_CODES.HONEYCOMB)) {
            Display d = getDefaultDisplay(context);

            int w = 0;
            int h = 0;

            // Any exception from the lookups or the invocations is swallowed. Width is read before
            // height, so a failure leaves (0, 0) or a point such as (1080, 0).
            try {
                // raw size getters are hidden API, looked up by reflection
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                w = (Integer) getRawWidth.invoke(d);
                h = (Integer) getRawHeight.invoke(d);
            } catch (Exception ex) {
            }
            return new Point(w, h);
        } else {
            DisplayMetrics dm = getDisplayMetrics(context);
            return new Point(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * Returns the app-usable display size in pixels: Display.getSize from Honeycomb MR2 on,
     * otherwise the DisplayMetrics width and height, with no reflection step.
     */
    @SuppressLint("NewApi")
    public static Point getSize(Context context) {
        Point size = new Point();
        if (OsVersionHelper.have(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            getDefaultDisplay(context).getSize(size);
        } else {
            DisplayMetrics dm = getDisplayMetrics(context);
            size.x = dm.widthPixels;
            size.y = dm.heightPixels;
        }
        return size;
    }

    /**
     * Fills a fresh DisplayMetrics from the default display on each call. The size fallbacks,
     * getScreenInfo and the DisplayInfo constructor all read through it.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getDefaultDisplay(context).getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Shared lookup of the default display through the window service.
     * getDisplayOrientation(Context) repeats the same call inline instead of using this method.
     */
    public static Display getDefaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * get real screen orientation
     */
    public static int getDisplayOrientation(Context context) {
        Resources resources = context.getResources();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return getDisplayOrientation(resources, display);

    }

    /**
     * Combines the configuration's portrait/landscape flag with the current Surface rotation to
     * tell normal from reversed orientation. A null argument, or a configuration that is neither
     * portrait nor landscape, yields SCREEN_ORIENTATION_NOSENSOR. Example: landscape with
     * ROTATION_270 gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
     */
    public static int getDisplayOrientation(Resources resources, Display display) {
        if (resources != null && display != null) {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            int sysOrientation = resources.getConfiguration().orientation;
            int screenRotation = display.getRotation();
            // In landscape, rotations 0 and 90 count as normal; in portrait, rotations 0 and 270
            // count as normal. So ROTATION_90 gives LANDSCAPE under a landscape configuration but
            // REVERSE_PORTRAIT under a portrait one.
            if (sysOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else { // Surface.ROTATION_180 || Surface.ROTATION_270
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if (sysOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (screenRotation == Surface.ROTATION_0
                        || screenRotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else { // Surface.ROTATION_90 || Surface.ROTATION_180
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }
            return orientation;
        }
        return ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }

    /**
     * @return true if the shorter side of the real screen size is less than the given width in dp
     */
    public static boolean isSmallScreen(Context context, int smallestScreenWidthDp) {
        // The threshold is converted to pixels through UIHelper.dpToPx, so both sides of the
        // comparison are in pixels. Taking the shorter side makes the answer independent of
        // rotation. If getRialSize falls back to (0, 0), the result is true for any positive pixel
        // threshold.
        Point p = getRialSize(context);
        int px = UIHelper.dpToPx(context, smallestScreenWidthDp);
        return Math.min(p.x, p.y) < px;
    }

    /**
     * Each call queries the display again and builds a new snapshot.
     */
    public static DisplayInfo getFullInfo(Context context) {
        return new DisplayInfo(context);
    }

    /**
     * The int given to each constant is what toInt returns and what valueOf(int) matches against.
     */
    public enum ScreenRotation {
        DEG0(0), DEG90(90), DEG180(180), DEG270(270);
        private int value;

        private ScreenRotation(int deg) {
            this.value = deg;
        }

        public static ScreenRotation getRotation(Context context) {
            return getRotation(DisplayHelper.getDefaultDisplay(context));
        }

        /**
         * A code outside the four Surface rotations throws IllegalStateException instead of
         * returning a default.
         */
        private static ScreenRotation getRotation(Display display) {
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return DEG0;
                case Surface.ROTATION_90:
                    return DEG90;
                case Surface.ROTATION_180:
                    return DEG180;
                case Surface.ROTATION_270:
                    return DEG270;
                default:
                    throw new IllegalStateException("Unknown screen rotation "
                            + rotation);
            }
        }

        /**
         * Same mapping as getRotation, but it returns the raw degrees used by the camera
         * calculation.
         */
        private static int getRotationDegrees(Display display) {
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return 0;
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
                default:
                    throw new IllegalStateException("Unknown screen rotation "
                            + rotation);
            }
        }

        /**
         * Computes the rotation that combines the camera's mounting angle with the display
         * rotation. Back camera: (cam - display + 360) % 360, so cam 90 with display 90 gives 0
         * (DEG0) and cam 90 with display 0 gives DEG90. Front camera: (cam + display) % 360, then
         * (360 - x) % 360, so cam 270 with display 0 gives 270, then 90 (DEG90).
         */
        public static ScreenRotation getNiceCameraForScreenRotation(Context context, int cameraId) {

            // These defaults stay if the camera info lookup throws. A failed lookup is then
            // treated as a back camera at 0 degrees, so display 90 gives (0 - 90 + 360) % 360 =
            // 270, which is DEG270.
            int degrees = 0;
            boolean isFrontCamera = false;
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                degrees = cameraInfo.orientation;
                isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } catch (Exception e) {
                Tracer.e(e);
            }

            int display = DisplayHelper.ScreenRotation.getRotationDegrees(DisplayHelper
                    .getDefaultDisplay(context));
            int result = -1;

            if (isFrontCamera) {
                result = (degrees + display) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                // Adding 360 before the modulo keeps the value non-negative when the display angle
                // exceeds the camera angle, e.g. 0 - 270 + 360 = 90.
                result = (degrees - display + 360) % 360;
            }

            // Goes through valueOf(int), so a result other than exactly 0, 90, 180 or 270 comes
            // back as DEG0.
            return valueOf(result);
        }

        /**
         * Reads the live rotation code and configuration orientation and formats them through the
         * int overload.
         */
        public static String getScreenOrientationStr(Context context) {
            int display = DisplayHelper.getDefaultDisplay(context).getRotation();
            int sys = context.getResources().getConfiguration().orientation;
            return getScreenOrientationStr(sys, display);
        }

        /**
         * Builds a one-line diagnostic string: the derived ActivityInfo orientation name, the
         * system's portrait/landscape flag and the rotation in degrees. The mapping is the same as
         * getDisplayOrientation, except that unmatched input keeps -1 instead of NOSENSOR.
         */
        public static String getScreenOrientationStr(int sysConfig, int display) {
            // -1 is the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so unmatched input
            // prints that name. Example: landscape with ROTATION_180 gives "real screen
            // orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE system say orientation is
            // LANDSCAPE screen rotation = 180".
            int orientation = -1;
            if (sysConfig == Configuration.ORIENTATION_LANDSCAPE) {
                if (display == Surface.ROTATION_0 || display == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (display == Surface.ROTATION_180 || display == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if (sysConfig == Configuration.ORIENTATION_PORTRAIT) {
                if (display == Surface.ROTATION_0 || display == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (display == Surface.ROTATION_90 || display == Surface.ROTATION_180) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("real screen orientation = ");
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    sb.append("SCREEN_ORIENTATION_LANDSCAPE");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    sb.append("SCREEN_ORIENTATION_PORTRAIT");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                    sb.append("SCREEN_ORIENTATION_UNSPECIFIED");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    sb.append("SCREEN_ORIENTATION_SENSOR");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    sb.append("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    sb.append("SCREEN_ORIENTATION_SENSOR_PORTRAIT");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                    sb.append("SCREEN_ORIENTATION_NOSENSOR");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    sb.append("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    sb.append("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                    sb.append("SCREEN_ORIENTATION_BEHIND");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    sb.append("SCREEN_ORIENTATION_FULL_SENSOR");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_USER:
                    sb.append("SCREEN_ORIENTATION_USER");
                    break;
                default:
                    sb.append("XZ");
                    break;
            }
            sb.append(" system say orientation is ");
            // Any configuration value other than portrait, including undefined or square, is
            // printed as LANDSCAPE.
            sb.append(sysConfig == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE");
            sb.append(" screen rotation = ");
            switch (display) {
                case Surface.ROTATION_0:
                    sb.append(0);
                    break;
                case Surface.ROTATION_90:
                    sb.append(90);
                    break;
                case Surface.ROTATION_180:
                    sb.append(180);
                    break;
                case Surface.ROTATION_270:
                    sb.append(270);
                    break;
                default:
                    sb.append("XZ");
                    break;
            }
            return sb.toString();
        }

        /**
         * Does a linear search over the constants by degree. An int with no match, such as 45 or
         * -90, falls back to DEG0 rather than throwing as Enum.valueOf(String) would.
         */
        public static ScreenRotation valueOf(int deg) {
            for (ScreenRotation val : values()) {
                if (val.toInt() == deg) {
                    return val;
                }
            }
            return DEG0;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Captures the default display's app-area size, real size and density in one object, along
     * with preformatted size strings and the getScreenInfo text.
     */
    public static final class DisplayInfo {

        /**
         * Width, height and densityDpi come from the metrics; the real width and height come from
         * the point.
         */
        public DisplayInfo(DisplayMetrics dm, Point realSize, String displayFullInfo) {
            this(dm.widthPixels, dm.heightPixels, realSize.x, realSize.y, dm.densityDpi,
                    displayFullInfo);
        }

        public DisplayInfo(Context context) {
            this(DisplayHelper.getDisplayMetrics(context), getRialSize(context),
                    getScreenInfo(context));
        }

        /**
         * The derived fields are built here. Both size strings use the form width x height, e.g.
         * "1080x1920".
         */
        public DisplayInfo(int widthPixels, int heightPixels, int realWidthPixels,
                int realHeightPixels, int densityDpi, String displayFullInfo) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
            this.realWidthPixels = realWidthPixels;
            this.realHeightPixels = realHeightPixels;
            this.densityDpi = densityDpi;
            this.displayFullInfo = displayFullInfo;

            // The buffer is reset with setLength(0) between the two strings so the real-size text
            // does not carry the first one.
            StringBuffer sb = new StringBuffer();
            sb.append(widthPixels).append('x').append(heightPixels);
            displaySize = sb.toString();
            sb.setLength(0);
            sb.append(realWidthPixels).append('x').append(realHeightPixels);
            displayRealSize = sb.toString();
            // True only when both strings match. Because the 'x' separates the numbers, this is
            // the same as equal widths and equal heights: 1080x1794 against a real 1080x1920 gives
            // false.
            allScreenAreaAvailable = displaySize.equals(displayRealSize);
        }

        public final int widthPixels, heightPixels;
        public final String displaySize;
        public final int realWidthPixels, realHeightPixels;
        public final String displayRealSize;
        public final int densityDpi;
        public final boolean allScreenAreaAvailable;
        public final String displayFullInfo;
    }

    /**
     * Builds a one-line diagnostic of the display metrics plus the full Configuration text.
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size-class bits, printed as
     * a number such as the value of SCREENLAYOUT_SIZE_NORMAL.
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = DisplayHelper.getDisplayMetrics(context);
        Configuration config = context.getResources().getConfiguration();
        StringBuilder builder = new StringBuilder();
        builder.append("screen layout = ")
               .append((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK))
               .append(" xdpi = ").append(dm.xdpi)
               .append(" ydpi = ").append(dm.ydpi)
               .append(" densityDpi = ").append(dm.densityDpi)
               .append(" scaledDensity = ").append(dm.scaledDensity)
               .append(" density = ").append(dm.density)
               .append(" heightPixels=").append(dm.heightPixels)
               .append(" widthPixels=").append(dm.widthPixels)
               .append(" configuration = ").append(config.toString());
        return builder.toString();

    }

    /**
     * Reference tables of density buckets and dp screen sizes, used to list the pixel size each
     * screen class needs at each density.
     */
    public static class DisplayTemplateHelper {
        public static class ScreenDensity {
            public ScreenDensity(String name, int density) {
                this.name = name;
                this.density = density;
            }

            public final String name;
            public final int density;
        }

        private static class ScreenSize {
            public ScreenSize(String name, int w, int h) {
                this.name = name;
                this.widthInDp = w;
                this.heightInDp = h;
            }

            public final String name;
            public final int widthInDp;
            public final int heightInDp;
        }

        /**
         * Public and not final, so callers can replace or change the array, and
         * getAllScreenSizesInPixels reads whatever it holds at call time. The InlinedApi
         * suppression covers density constants newer than the minimum API, which are inlined at
         * compile time.
         */
        @SuppressLint("InlinedApi")
        public static ScreenDensity[] SCREEN_DENSITIES = new ScreenDensity[] {
                new ScreenDensity("ldpi", DisplayMetrics.DENSITY_LOW),
                new ScreenDensity("mdpi", DisplayMetrics.DENSITY_MEDIUM),
                new ScreenDensity("tvdpi", DisplayMetrics.DENSITY_TV),
                new ScreenDensity("hdpi", DisplayMetrics.DENSITY_HIGH),
                new ScreenDensity("xhdpi", DisplayMetrics.DENSITY_XHIGH),
                new ScreenDensity("xxhdpi", DisplayMetrics.DENSITY_XXHIGH),
                new ScreenDensity("xxxhdpi", DisplayMetrics.DENSITY_XXXHIGH)
        };

        /**
         * In each entry the first number is the longer side and the second the shorter, both in
         * dp.
         */
        private static ScreenSize[] screenSizeArr = {
                new ScreenSize("small", 426, 320),
                new ScreenSize("normal", 470, 320),
                new ScreenSize("large", 640, 480),
                new ScreenSize("xlarge", 960, 720)
        };

        /**
         * For each size, appends a header line such as "normal 470dp X 320dp", then one
         * tab-indented line per density with both sides converted by UIHelper.dpToPx and suffixed
         * "px".
         */
        public static String getAllScreenSizesInPixels() {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < screenSizeArr.length; i++) {
                sb.append(screenSizeArr[i].name).append(" ")
                  .append(screenSizeArr[i].widthInDp).append("dp")
                  .append(" X ")
                  .append(screenSizeArr[i].heightInDp).append("dp").append("\n");
                // The inner loop runs once per size, so the text has one header line plus one line
                // per density for each size, and every line ends with a newline.
                for (int j = 0; j < SCREEN_DENSITIES.length; j++) {
                    sb.append("\t").append(SCREEN_DENSITIES[j].name).append(" ")
                      .append(UIHelper.dpToPx(screenSizeArr[i].widthInDp,
                              SCREEN_DENSITIES[j].density))
                      .append("px").append(" X ")
                      .append(UIHelper.dpToPx(screenSizeArr[i].heightInDp,
                              SCREEN_DENSITIES[j].density))
                      .append("px").append("\n");
                }
            }

            return sb.toString();
        }
    }
}
