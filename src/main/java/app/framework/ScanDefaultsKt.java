package app.framework;

import android.util.Log;

import com.brivono.fs.trframework.I1_2;
import com.brivono.fs.trframework.l1_2;

/**
 * Static accessors for scan defaults held by l1_2. The receiver argument is never used.
 */
public abstract class ScanDefaultsKt {

    public static final float getDefaultOutOfRangeTimeout(
            AppLogger.Companion receiver) {
        return l1_2.e();
    }

    public static final float getDefaultRssiAverageParam(
            AppLogger.Companion receiver) {
        return l1_2.f();
    }

    public static final int getDefaultRssiFilterLevel(
            AppLogger.Companion receiver) {
        return l1_2.g();
    }

    public static final int getDefaultRssiOutOfRangeFilterLevel(
            AppLogger.Companion receiver) {
        return l1_2.h();
    }

    /**
     * The warning is only logged and the value is still stored. A scan already running (z0
     * non-null) keeps its old value until it is restarted.
     */
    public static final void setDefaultOutOfRangeTimeout(
            AppLogger.Companion receiver, float value) {
        I1_2 framework = I1_2.r1();
        // A null framework from r1 counts as no active scan, so no warning is logged.
        if ((framework != null ? framework.z0() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default out of range timeout during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        l1_2.A(value);
    }

    public static final void setDefaultRssiAverageParam(
            AppLogger.Companion receiver, float value) {
        // Same rule as setDefaultOutOfRangeTimeout: warn during an active scan, then store anyway.
        I1_2 framework = I1_2.r1();
        if ((framework != null ? framework.z0() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi average param during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        l1_2.B(value);
    }

    public static final void setDefaultRssiFilterLevel(
            AppLogger.Companion receiver, int value) {
        // Same rule: warn during an active scan, then store anyway.
        I1_2 framework = I1_2.r1();
        if ((framework != null ? framework.z0() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi filter level during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        l1_2.C(value);
    }

    public static final void setDefaultRssiOutOfRangeFilterLevel(
            AppLogger.Companion receiver, int value) {
        // Same rule: warn during an active scan, then store anyway.
        I1_2 framework = I1_2.r1();
        if ((framework != null ? framework.z0() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi out of range filter level during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        l1_2.D(value);
    }
}
