/*
 * Exposes the scan tuning defaults held statically in ScanConfig as getter and setter functions on
 * an AppLogger.Companion receiver. Each getter returns ScanConfig's current default. Each setter
 * first asks the framework singleton whether a device monitor exists, logs a warning under the
 * MCFramework tag if one does, and then stores the value regardless. Because the values are
 * static, a change affects every later scan configuration in the process.
 */
package app.framework;

import android.util.Log;

import com.brivono.fs.trframework.ScanConfig;
import com.brivono.fs.trframework.TRFramework;

/**
 * Static accessors for scan defaults held by ScanConfig. The receiver argument is never used.
 */
public abstract class ScanDefaultsKt {

    public static final float getDefaultOutOfRangeTimeout(
            AppLogger.Companion receiver) {
        return ScanConfig.getDefaultOutOfRangeTimeout();
    }

    public static final float getDefaultRssiAverageParam(
            AppLogger.Companion receiver) {
        return ScanConfig.getDefaultRssiAverageParam();
    }

    public static final int getDefaultRssiFilterLevel(
            AppLogger.Companion receiver) {
        return ScanConfig.getDefaultRssiFilterLevel();
    }

    public static final int getDefaultRssiOutOfRangeFilterLevel(
            AppLogger.Companion receiver) {
        // Reads through getDefaultRssiOutOfRangeFilterLevel2, while the matching setter writes
        // through setDefaultRssiOutOfRangeFilterLevel.
        return ScanConfig.getDefaultRssiOutOfRangeFilterLevel2();
    }

    /**
     * The warning is only logged and the value is still stored. A scan already running (getDeviceMonitor
     * non-null) keeps its old value until it is restarted.
     */
    public static final void setDefaultOutOfRangeTimeout(
            AppLogger.Companion receiver, float value) {
        // The singleton is fetched afresh on each call, so the warning reflects whether a monitor
        // exists at that moment.
        TRFramework framework = TRFramework.getInstance();
        // A null framework from getInstance counts as no active scan, so no warning is logged.
        if ((framework != null ? framework.getDeviceMonitor() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default out of range timeout during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        ScanConfig.setDefaultOutOfRangeTimeout(value);
    }

    public static final void setDefaultRssiAverageParam(
            AppLogger.Companion receiver, float value) {
        TRFramework framework = TRFramework.getInstance();
        // Same active-scan check as setDefaultOutOfRangeTimeout; a null framework or monitor skips
        // the warning.
        if ((framework != null ? framework.getDeviceMonitor() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi average param during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        // Stored unconditionally; the caller gets no signal that a running scan will not use it
        // yet.
        ScanConfig.setDefaultRssiAverageParam(value);
    }

    public static final void setDefaultRssiFilterLevel(
            AppLogger.Companion receiver, int value) {
        TRFramework framework = TRFramework.getInstance();
        // Same active-scan check as the other setters; the warning does not stop the store below.
        if ((framework != null ? framework.getDeviceMonitor() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi filter level during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        ScanConfig.setDefaultRssiFilterLevel(value);
    }

    public static final void setDefaultRssiOutOfRangeFilterLevel(
            AppLogger.Companion receiver, int value) {
        TRFramework framework = TRFramework.getInstance();
        // Same active-scan check; the value below is still written even when the warning is
        // logged.
        if ((framework != null ? framework.getDeviceMonitor() : null) != null) {
            Log.i("MCFramework",
                    "WARNING!!! Setting a value for the default rssi out of range filter level during an active scan is not allowed. The scan must be restarted before this value will be used.");
        }
        ScanConfig.setDefaultRssiOutOfRangeFilterLevel(value);
    }
}
