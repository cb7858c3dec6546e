/*
 * Turns raw device-tilt callbacks into display orientation changes. On each callback with a known
 * angle, it asks DisplayHelper for the current display orientation and skips NOSENSOR results and
 * repeats. It then stores the new value and tells the listener. A flip between landscape and
 * reverse landscape, or between portrait and reverse portrait, also triggers onUpheaval. The angle
 * itself is used only for the unknown check.
 */
package aljx.android.util.hw.sensors;

import aljx.android.util.info.DisplayHelper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class ActivityOrientationListener extends OrientationEventListener {

    public interface OnScreenOrientationListener {
        void onScreenOrientationChanged(int curOrientationVal);

        void onUpheaval();
    }

    private final Resources mResources;
    private final Display mDefaultDisplay;
    /**
     * Starts as NOSENSOR, which the handler never stores, so the first valid reading always counts
     * as a change but can never be an upheaval.
     */
    private int mDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

    private OnScreenOrientationListener mListener;

    public ActivityOrientationListener(Context context, int rate) {
        super(context, rate);
        this.mResources = context.getResources();
        this.mDefaultDisplay =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public ActivityOrientationListener(Context context) {
        super(context);
        this.mResources = context.getResources();
        this.mDefaultDisplay =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Reports display orientation changes and, additionally, turns by 180 degrees.
     */
    @Override
    public void onOrientationChanged(final int orientation) {

        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        final int newDisplayOrientation =
                DisplayHelper.getDisplayOrientation(mResources, mDefaultDisplay);

        // A NOSENSOR result from DisplayHelper is treated as no reading and leaves the stored
        // orientation unchanged.
        if (newDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
            return;
        }

        if (mDisplayOrientation == newDisplayOrientation) {
            return;
        }

        final int previousDisplayOrientationVal = mDisplayOrientation;

        // The value is stored even when no listener is set, so a change that happens before
        // setListener is never reported later.
        mDisplayOrientation = newDisplayOrientation;
        if (mListener != null) {
            // The change callback always comes before onUpheaval. For example, LANDSCAPE after
            // REVERSE_LANDSCAPE gives both calls, while LANDSCAPE after PORTRAIT gives only the
            // first.
            mListener.onScreenOrientationChanged(newDisplayOrientation);

            boolean isOpposite = false;

            if (newDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                    previousDisplayOrientationVal == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                isOpposite = true;
            } else if (newDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE &&
                    previousDisplayOrientationVal == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                isOpposite = true;
            } else if (newDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                    previousDisplayOrientationVal == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                isOpposite = true;
            } else if (newDisplayOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT &&
                    previousDisplayOrientationVal == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                isOpposite = true;
            }

            if (isOpposite) {
                mListener.onUpheaval();
            }
        }

    }

    public void setListener(OnScreenOrientationListener listener) {
        mListener = listener;
    }

}
