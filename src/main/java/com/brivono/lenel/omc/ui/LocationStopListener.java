package com.brivono.lenel.omc.ui;

/**
 * Told when the one-shot location updates that MainActivity requests should stop.
 */
public interface LocationStopListener {
    void onStopLocationUpdates();
}
