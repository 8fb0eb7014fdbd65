/*
 * Passes a device whose last reported RSSI is strictly above threshold; a missing RSSI fails.
 */
package app.sensors;

import app.framework.AppLogger;
import app.framework.DeviceInfo;

/**
 * RssiThresholdTrigger
 *
 * Trigger against RSSI
 *
 */
public final class RssiThresholdTrigger extends Trigger {
    public int threshold=-65;
    @Override
    public boolean evaluate(DeviceInfo device) {
        Integer rssi = device.getLastRssi ();
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log ( "MCRSSIThresholdTrigger: "+device.getDeviceName () +" " + device.getLastRssi () + " Registered RSSI: " + threshold
            );
        }

        // With threshold -65, a reading of -60 passes, while -65 and null fail.
        return rssi != null && rssi > threshold;
    }

    public RssiThresholdTrigger(int threshold) {
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCRSSIThresholdTrigger : init called");
        }
        this.threshold = threshold;
    }


}
