/*
 * Dims the screen and disables a chosen view while something is close to the proximity sensor. A
 * near reading sets a flag, notifies an optional external listener and schedules the dim one
 * second later on the main thread. A far reading cancels the dim and restores full brightness at
 * once. The window and view come from a WindowSource; without one, only the flag and the listener
 * calls happen.
 */
package aljx.android.util.hw.sensors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ProximityScreenLockHelper {

    private static final boolean PRINT_LOG = false;

    /**
     * Milliseconds between a near reading and the dim; a far reading within this time cancels the
     * dim.
     */
    private static final int PROXIMITY_SENSOR_DELAY = 1000;

    /**
     * Static, so every instance posts to one main-thread handler. removeCallbacks matches by
     * Runnable, so each instance cancels only its own pending task.
     */
    private static final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mEnoughProximity = new AtomicBoolean();
    private final ProximitySensor mProximitySensor;
    private final AtomicReference<WindowSource> mWindowSource = new AtomicReference<WindowSource>();
    private final AtomicReference<ProximitySensor.OnSensorTriggeredListener> mExternalListener =
            new AtomicReference<ProximitySensor.OnSensorTriggeredListener>();

    public ProximityScreenLockHelper(Context context) {
        mProximitySensor = new ProximitySensor(context);
    }

    public void listenProximity(boolean isListen) {
        if (isListen) {
            mProximitySensor.registerListener(mOnSensorTriggeredListener);
        } else {
            mProximitySensor.unregisterListener();
            // Stopping listening cancels a pending dim, restores full brightness and re-enables
            // the locked view.
            mUiHandler.removeCallbacks(offScreenRunnable);
            offScreen(false);
        }

    }

    /**
     * Use to detect need screen lock or unlock
     */
    public boolean isNeedScreenLock() {
        return mEnoughProximity.get();
    }

    private final ProximitySensor.OnSensorTriggeredListener mOnSensorTriggeredListener =
            new ProximitySensor.OnSensorTriggeredListener() {

        @Override
        public void onSensorTriggered(boolean sensorConditionTriggered) {
            mUiHandler.removeCallbacks(offScreenRunnable);
            mEnoughProximity.set(sensorConditionTriggered);
            try {
                // A null external listener, or any exception the listener throws, is ignored, so
                // the flag update and dimming still proceed.
                mExternalListener.get().onSensorTriggered(sensorConditionTriggered);
            } catch (Exception e) {
            }
            if (sensorConditionTriggered) {
                // Any pending dim was removed above, so repeated near readings restart the
                // one-second wait.
                mUiHandler.postDelayed(offScreenRunnable, PROXIMITY_SENSOR_DELAY);
            } else {
                offScreen(false);
            }
        }
    };

    private void offScreen(boolean isOff) {
        WindowSource windowSource = mWindowSource.get();
        if (windowSource != null) {
            Window window = windowSource.getScreenWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            View viewForLock = windowSource.getViewForLock();
            if (isOff) {
                // Window brightness drops to 0.01 and the view is disabled.
                params.screenBrightness = 0.01f;
                viewForLock.setEnabled(false);
            } else {
                // Restores the full brightness override, not whatever level the window had before
                // dimming.
                params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                viewForLock.setEnabled(true);
            }
            window.setAttributes(params);
        }
    }

    private final Runnable offScreenRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag is checked again here, so a dim never fires after it has turned false.
            if (mEnoughProximity.get()) {
                offScreen(true);
            }
        }
    };

    public void setWindowSource(WindowSource windowSource) {
        mWindowSource.set(windowSource);
    }

    public void setProximityListener(ProximitySensor.OnSensorTriggeredListener listener) {
        mExternalListener.set(listener);
    }

    public interface WindowSource {

        Window getScreenWindow();

        View getViewForLock();
    }

}
