package com.brivono.fs.trframework;

/**
 * What one sync moved: records uploaded to the credential server and credentials stored from it.
 * TrServerClient fills it while a SyncRequest runs; SyncRequest.getResponse gives it to the caller.
 */
public final class SyncCounter {

    int trackingUploaded;
    int beaconsUploaded;
    int debugLogsUploaded;
    boolean credentialsDownloaded;

    public int getTrackingUploaded() {
        return trackingUploaded;
    }

    public int getBeaconsUploaded() {
        return beaconsUploaded;
    }

    public int getDebugLogsUploaded() {
        return debugLogsUploaded;
    }

    public boolean isCredentialsDownloaded() {
        return credentialsDownloaded;
    }

    @Override
    public String toString() {
        return "tracking=" + trackingUploaded + ", beacons=" + beaconsUploaded + ", debugLogs="
                + debugLogsUploaded + ", credentials=" + credentialsDownloaded;
    }
}
