/*
 * Turns Android accelerometer readings into two signals that door triggers poll: whether the phone
 * is held upright, and when the user last switched between moving and standing still.
 * Linear-acceleration events are reduced to a magnitude and gathered into windows of five distinct
 * values. Each full window is judged as motion or rest, which updates the shared movingAt and
 * stoppedAt timestamps. Plain accelerometer events only set portraitMode. start must run before
 * stop, because only start assigns sensorManager, and the single instance keeps its timestamps
 * across stop and start.
 */
package door.trigger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashSet;

/**
 * Generic class to detect motion
 * <p>
 * Start it with {@code MotionDetector.instance.start(context)} and stop it with {@code MotionDetector.instance.stop()}
 */
class MotionDetector implements SensorEventListener {
    static MotionDetector instance = new MotionDetector();

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor linearAccelerometer;

    /**
     * -1 means unset. Each branch of evaluateWindow clears the other timestamp when it sets its
     * own, so the two are never both set.
     */
    private Long movingAt = -1L;
    private Long stoppedAt = -1L;

    /**
     * Because this is a set, a repeated magnitude within a window counts once, and the window
     * fills only after five different values.
     */
    private HashSet magnitudes = new HashSet();
    private int sampleCount = 0;
    /**
     * Counts consecutive motion windows; any stationary window resets it to zero.
     */
    private int motionHits = 0;

    public boolean portraitMode = false;

    private double magnitude(float x, float y, float z) {
        // The square root of a square is the absolute value, so this is |x|+|y|+|z|; for example,
        // (1, -2, 2) gives 5.
        double mag = Math.abs(Math.sqrt(x * x)) + Math.abs(Math.sqrt(y * y)) + Math.abs(Math.sqrt(z * z));
        return mag;
    }

    public boolean hasStopped() {
        return stoppedAt != -1L;
    }

    public boolean stoppedRecently() {
        long now = System.currentTimeMillis();
        // When stoppedAt is -1, the difference is roughly the current time, so the method returns
        // false.
        long diff = now - stoppedAt;

        final int stoppedWithinLastNSeconds = 5;

        // Integer division truncates, so a stop 5999 ms ago still counts; at 6000 ms the quotient
        // is 6 and the check fails.
        if (diff / 1000L <= stoppedWithinLastNSeconds) {
            return true;
        }
        return false;
    }

    void collectSample(SensorEvent sensorEvent) {

        float[] vals = sensorEvent.values;

        float mag = (float) magnitude(vals[0], vals[1], vals[2]);

        magnitudes.add(mag);

        final int sampleWindowSize = 5;

        // A full window is judged and then emptied, so windows never overlap.
        if (magnitudes.size() >= sampleWindowSize) {
            evaluateWindow();
            magnitudes.clear();
        }
    }

    void evaluateWindow() {
        int numMotionHits = 0;

        for (Object o : magnitudes) {
            float val = (Float) o;
            if (val > 3.0) {
                numMotionHits++;
            }
        }

        // if more than one value in the window exhibits motion, the user is probably moving
        if ((numMotionHits - 1) > 0) {
            Log.d("tfrw", "User is in MOTION. numMotionHits=" + motionHits);
            motionHits++;
            // motionHits is incremented first, so movingAt is set only on the second consecutive
            // motion window, and only once until a stationary window clears it.
            if (movingAt == -1L && motionHits > 1) {
                movingAt = System.currentTimeMillis();
                stoppedAt = -1L;
            }
        }
        else {
            Log.d("tfrw", "User is in STATIONARY");
            motionHits = 0;
            // Keeps the first stop time of a still period, so later stationary windows don't push
            // stoppedAt forward.
            if (stoppedAt == -1L) {
                movingAt = -1L;
                stoppedAt = System.currentTimeMillis();
            }
        }
    }

    public void start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        linearAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, linearAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        // portraitMode is cleared so a stale upright reading isn't reported after listening stops;
        // stoppedAt and movingAt are kept.
        portraitMode = false;
    }

    public Long getStoppedAt() {
        return stoppedAt;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Linear acceleration goes to the motion windows; every other event, here only from the
        // plain accelerometer, sets portraitMode.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            collectSample(sensorEvent);
            return;
        }

        float yAcc = sensorEvent.values[SensorManager.DATA_Y];
        // A Y reading above 9.7 m/s² means nearly all of gravity lies along the phone's long axis,
        // that is, the phone is held upright.
        if (yAcc > 9.7F) {
            portraitMode = true;
        }
        else {
            portraitMode = false;
        }
        Log.d("phaab rssi:", "X : " + sensorEvent.values[SensorManager.DATA_X] + ", Y : " + sensorEvent.values[SensorManager.DATA_Y] + ", Z : " + sensorEvent.values[SensorManager.DATA_Z]);
    }
}
