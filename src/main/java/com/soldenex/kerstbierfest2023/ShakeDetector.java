/*
 * Turns raw accelerometer readings into a running shake count for one listener. Each reading is
 * scaled to g and tested against the threshold. It is then checked against the time of the last
 * counted shake, which, with the count, is all the state kept between events. Events are ignored
 * until a listener is set.
 */
package com.soldenex.kerstbierfest2023;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes: a g-force past SHAKE_THRESHOLD_GRAVITY is a shake.
 * Shakes closer together than SHAKE_SLOP_TIME_MS count once; after SHAKE_COUNT_RESET_TIME_MS
 * without one, the count starts again.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Without a listener, readings are dropped and neither the timestamp nor the count
        // changes.
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // About 1 at rest, whatever the phone's position.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // Example: a reading of (0, 0, 29.4) m/s² is about 3.0 g, above 2.7, so it counts; a phone
        // at rest, near 1 g, never does.
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Within 500 ms of the last counted shake the event is ignored and the timestamp is
            // not moved, so steady shaking counts at most once every 500 ms.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            // A gap of more than 3000 ms restarts counting: shakes at t, t+600 ms and t+4000 ms
            // report 1, 2 and then 1 again.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
