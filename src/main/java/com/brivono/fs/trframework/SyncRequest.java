package com.brivono.fs.trframework;

/**
 * One sync with the credential server, run by TRFramework.executeSync. The type says what it moves:
 * Activity uploads the stored door events, beacon and debug logs; Credentials downloads the
 * credentials and keys; Full does both. The result delegate gets null on success or the error.
 */
public final class SyncRequest {

    private final SyncType type;
    private final String triggerReason;
    private TRFramework.ErrorDelegate result;
    private SyncCounter response;
    private long startTime;
    private long endTime;

    public SyncRequest(SyncType type, TRFramework.ErrorDelegate result) {
        this(type, null, result);
    }

    private SyncRequest(SyncType type, String triggerReason, TRFramework.ErrorDelegate result) {
        this.type = type != null ? type : SyncType.TRSyncTypeFull;
        this.triggerReason = triggerReason;
        this.result = result;
    }

    /**
     * A full sync started by the framework itself; the reason names what started it.
     */
    static SyncRequest createAutomatic(String reason) {
        return new SyncRequest(SyncType.TRSyncTypeFull, reason, null);
    }

    public SyncType getType() {
        return type;
    }

    /**
     * Null for a sync the app asked for.
     */
    public String getTriggerReason() {
        return triggerReason;
    }

    public boolean isAutomatic() {
        return triggerReason != null;
    }

    /**
     * False only for an activity sync, which uploads but downloads no credentials.
     */
    public boolean needsCredentials() {
        return type != SyncType.TRSyncTypeActivity;
    }

    /**
     * False only for a credentials sync, which downloads but uploads nothing.
     */
    public boolean needsUpload() {
        return type != SyncType.TRSyncTypeCredentials;
    }

    public TRFramework.ErrorDelegate getResult() {
        return result;
    }

    public void setResult(TRFramework.ErrorDelegate result) {
        this.result = result;
    }

    public SyncCounter getResponse() {
        return response;
    }

    void setResponse(SyncCounter response) {
        this.response = response;
    }

    public long getStartTime() {
        return startTime;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Milliseconds from start to end; 0 while the sync has not ended.
     */
    public long getDuration() {
        return endTime >= startTime && startTime > 0 ? endTime - startTime : 0;
    }
}
