/*
 * Holds the settings for one scan: signal-strength thresholds, timing values, permission
 * filtering, logging mode, platform ScanSettings, and listener and filter callbacks. Instances
 * come only from create(), whose constructor assigns built-in defaults and then overwrites most of
 * them with values stored in the shared TRDatabase when that instance exists. The static
 * setDefault methods write those stored values, so they affect configs created afterwards, and the
 * static getDefault methods read them back with the same built-in fallbacks. Package-private
 * fields such as the sequence and timestamps have no accessors here.
 */
package com.brivono.fs.trframework;

import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;

/**
 * Configuration options used when a new scan operation is started.
 * Defaults are taken from the shared database when it is available.
 */

public final class ScanConfig {

    /**
     * Default logging mode.
     */
    public static final ScanMode DEFAULT_MODE = ScanMode.Off;
    /**
     * Null leaves the include-owner choice unset; the stored database default replaces it when a
     * database exists.
     */
    public static final Boolean DEFAULT_INCLUDE_OWNER = null;

    private ScanListener scanListener;
    private ResultFilter resultFilter;
    /**
     * Package-private with no setters here, so only same-package code can assign these callbacks.
     */
    ScanStartCallback startCallback;
    ScanStopCallback stopCallback;

    private int rssiFilterLevel;
    private int rssiOutOfRangeFilterLevel;
    private float rssiAverageParam;
    private float outOfRangeTimeout;
    private float updateFrequency;
    private float scanRestartWatchdogTimeout;
    private float intentToOpenRssi;
    private float intentToOpenTime;
    private boolean filterByPermission;
    private ScanSettings scanSettings;

    /**
     * The constructor sets only sequence to 0; the time fields start at 0 by Java default.
     */
    long sequence;
    long lastScanTime;
    long lastUpdateTime;
    long startTimeMs;
    long stopTimeMs;

    private Boolean includeOwnerPermissions;

    private ScanMode loggingMode;
    private String tag;

    interface ScanStartCallback {
        void onStart();
    }

    interface ScanStopCallback {
        void onStop();
    }

    /**
     * Private, so create() is the only way to obtain an instance.
     */
    private ScanConfig() {

        this.rssiFilterLevel = -120;
        this.rssiOutOfRangeFilterLevel = -130;
        this.rssiAverageParam = 0.75F;
        this.outOfRangeTimeout = 10.0F;
        this.updateFrequency = 1.0F;
        this.scanRestartWatchdogTimeout = 6.0F;
        this.intentToOpenRssi = -60.0F;
        this.intentToOpenTime = 1.0F;
        this.filterByPermission = true;
        this.loggingMode = DEFAULT_MODE;
        // scanSettings and tag are not loaded from the database and stay null until their setters
        // are called.
        this.scanSettings = null;
        this.sequence = 0;

        this.includeOwnerPermissions = DEFAULT_INCLUDE_OWNER;

        this.tag = null;

        // Stored defaults replace the built-in ones
        TRDatabase db = TRDatabase.sharedInstance();
        // Without a shared database the built-in values above stay in effect.
        if (db != null) {
            this.rssiFilterLevel = db.getDefaultRssiFilterLevel();
            this.rssiOutOfRangeFilterLevel = db.getDefaultRssiOutOfRangeFilterLevel();
            this.rssiAverageParam = db.getDefaultRssiAverageParam();
            this.outOfRangeTimeout = db.getDefaultOutOfRangeTimeout();
            this.updateFrequency = db.getDefaultUpdateFrequency();
            this.scanRestartWatchdogTimeout = db.getDefaultScanRestartWatchdogTimeout();
            this.intentToOpenRssi = db.getDefaultIntentToOpenRssi();
            this.intentToOpenTime = db.getDefaultIntentToOpenTime();
            this.filterByPermission = db.getDefaultFilterByPermission();
            this.loggingMode = db.getBeaconLoggingMode();
            this.includeOwnerPermissions = db.getDefaultIncludeOwnerPermissions();
        }
    }

    /**
     * Persists a new default through the shared database; without one the call does nothing, and
     * configs already created keep their own copied values.
     */
    public static void setDefaultOutOfRangeTimeout(float value) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            db.setDefaultOutOfRangeTimeout(value);
        }
    }

    public static void setDefaultRssiAverageParam(float value) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            db.setDefaultRssiAverageParam(value);
        }
    }

    public static void setDefaultRssiFilterLevel(int value) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            db.setDefaultRssiFilterLevel(value);
        }
    }

    public static void setDefaultRssiOutOfRangeFilterLevel(int value) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            db.setDefaultRssiOutOfRangeFilterLevel(value);
        }
    }

    public static void setDefaultUpdateFrequency(float value) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            db.setDefaultUpdateFreqency(value);
        }
    }

    public static ScanConfig create() {
        ScanConfig returnValue;
        returnValue = new ScanConfig();
        return returnValue;
    }

    /**
     * Falls back to 10.0, the same built-in value the constructor uses.
     */
    public static float getDefaultOutOfRangeTimeout() {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            return db.getDefaultOutOfRangeTimeout();
        }
        return 10.0F;
    }

    public static float getDefaultRssiAverageParam() {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            return db.getDefaultRssiAverageParam();
        }
        return 0.75F;
    }

    public static int getDefaultRssiFilterLevel() {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            return db.getDefaultRssiFilterLevel();
        }
        return -120;
    }

    /**
     * Falls back to -130, the same built-in value the constructor uses.
     */
    public static int getDefaultRssiOutOfRangeFilterLevel2() {
        if (TRDatabase.sharedInstance() != null) {
            return TRDatabase.sharedInstance().getDefaultRssiOutOfRangeFilterLevel();
        }
        return -130;
    }

    public static float getDefaultUpdateFrequency() {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db != null) {
            return db.getDefaultUpdateFrequency();
        }
        return 1.0F;
    }

    public void setScanListener(ScanListener value) {
        this.scanListener = value;
    }

    public void setResultFilter(ResultFilter value) {
        this.resultFilter = value;
    }

    public void setTag(String value) {
        tag = value;
    }

    public void setScanSettings(ScanSettings value) {
        scanSettings = value;
    }

    /**
     * Returns null in every case, as do getResult, getExtraMarker, getExtraMarkerSecond and
     * getOptions.
     */
    RequestMarker getRequest() {
        RequestMarker returnValue;
        returnValue = null;
        return returnValue;
    }

    ResultMarker getResult() {
        ResultMarker returnValue;
        returnValue = null;
        return returnValue;
    }


    public ScanListener getScanListener() {
        return scanListener;
    }

    public ExtraMarker getExtraMarker() {
        ExtraMarker value;
        value = null;
        return value;
    }

    public ExtraMarker getExtraMarkerSecond() {
        ExtraMarker value;
        value = null;
        return value;
    }

    public ResultFilter getResultFilter() {
        return resultFilter;
    }

    public OptionsMarker getOptions() {
        OptionsMarker value;
        value = null;
        return value;
    }

    public float getUpdateFrequency() {
        return updateFrequency;
    }

    public boolean isFilterByPermission() {
        return filterByPermission;
    }

    public Boolean getIncludeOwnerPermissions() {
        return includeOwnerPermissions;
    }

    public float getIntentToOpenRssi() {
        return intentToOpenRssi;
    }

    public float getIntentToOpenTime() {
        return intentToOpenTime;
    }

    public ScanMode getLoggingMode() {
        return loggingMode;
    }

    public float getOutOfRangeTimeout() {
        return outOfRangeTimeout;
    }

    public String getTag() {
        return tag;
    }

    public float getRssiAverageParam() {
        return rssiAverageParam;
    }

    public int getRssiFilterLevel() {
        return rssiFilterLevel;
    }

    public int getRssiOutOfRangeFilterLevel() {
        return rssiOutOfRangeFilterLevel;
    }

    public float getScanRestartWatchdogTimeout() {
        return scanRestartWatchdogTimeout;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    /**
     * Callback interface for scan events; the config only stores it and hands it back through
     * getScanListener.
     */
    public interface ScanListener {

        void onResults(ArrayList results);

        void onResult(boolean closing, FrameworkError error);

        void onScanStarted();

        void onScanStopped();
    }

    /**
     * Predicate given both this config and a device; the config only stores it and hands it back
     * through getResultFilter.
     */
    public interface ResultFilter {
        boolean apply(ScanConfig config, AccessDevice device);
    }

    public interface OptionsMarker {
    }

    interface RequestMarker {
    }

    interface ResultMarker {
    }

    public interface ExtraMarker {
    }
}
