/*
 * Wraps the default proximity sensor and reduces each reading to near or far for a single
 * listener. registerListener stores the listener and subscribes at the normal rate;
 * unregisterListener clears the listener and unsubscribes.
 */
package aljx.android.util.hw.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensor implements SensorEventListener {

    private static final boolean PRINT_LOG = false;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    private OnSensorTriggeredListener mSensorListener;

    public ProximitySensor(Context context) {
        // Get an instance of the sensor service, and use that to get an
        // instance of a particular sensor.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The proximity sensor returns a single value: the distance.
        float proximityVal = event.values[0];
        // A reading counts as near when the distance is below the sensor's maximum range. For
        // example, with a range of 5, a reading of 0 gives true and a reading of 5 gives false.
        float maximumRange = mProximity.getMaximumRange();
        if (mSensorListener != null) {
            mSensorListener.onSensorTriggered(proximityVal < maximumRange);
        }
    }

    public void registerListener(OnSensorTriggeredListener listener) {
        // Replaces any earlier listener, so only one listener receives results.
        mSensorListener = listener;
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterListener() {
        mSensorListener = null;
        mSensorManager.unregisterListener(this);
    }

    public interface OnSensorTriggeredListener {
        void onSensorTriggered(boolean sensorConditionTriggered);
    }
}
