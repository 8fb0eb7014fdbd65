/*
 * Applies the same calibrate-then-compare rule as ShakeToOpenTrigger, but always under the
 * turnstile scenario, whatever the reader's name. Both classes read and write OmcSettings under
 * CounterStore.TURNSTILE_SCENARIO, so whichever class first saves a value sets the reference the
 * other uses.
 */
package door.trigger;

import app.framework.DeviceInfo;
import app.notification.CounterStore;
import app.sensors.Trigger;
import logging2.OmcLog;
import com.brivono.lenel.omc.OmcSettings;
import app.notification.HiddenReaderManager;

/**
 * Opens any doors and turnstiles by shaking the phone.
 */
public class TurnstileShakeTrigger extends Trigger {

    private int minimumRssi = 1;

    /**
     * A reading may fall this far below the saved reference and still open.
     */
    private int rssiMargin = 5;

    private void saveRssi(String key, double rssi) {
        OmcLog.debug("BDPhAABTurnstileShakeTrigger.setScenarioBasedRSSI, key is " + key + "  rssi is + " + rssi);
        // Writes only while the stored value is 0, so the first reading becomes the lasting
        // reference; the int cast truncates toward zero.
        if (getSavedRssi(key) == 0) {
            OmcSettings.saveScenarioBasedShakeRssi(key, (int) rssi);
            OmcLog.debug("BDPhAABTurnstileShakeTrigger.setScenarioBasedRSSI door open rssi saved " + rssi);
        }
    }

    @Override
    public boolean evaluate(DeviceInfo readerDevice) {
        return evaluateDoorOpen(readerDevice);
    }

    boolean evaluateDoorOpen(DeviceInfo selectedDevice) {
        if (HiddenReaderManager.getInstance().isHidden(selectedDevice)) {
            OmcLog.debug("BDPhAABTurnstileShakeTrigger.evaluateDoorOpen, " + selectedDevice.getDeviceName() + " is hidden");
            return false;
        }
        OmcLog.debug("BDPhAABTurnstileShakeTrigger.evaluateDoorOpen selected device " + selectedDevice.getDeviceName());

        // Fixed scenario: every reader, door or turnstile, shares one reference here.
        String scenario = CounterStore.TURNSTILE_SCENARIO;

        saveRssi(scenario, selectedDevice.getLastRssi());

        int savedRssi = getSavedRssi(scenario);
        if (savedRssi != 0) {
            // For example, with saved value -55, readings of -60 or stronger open.
            if (selectedDevice.getLastRssi() >= savedRssi - rssiMargin) {
                OmcLog.debug("BDShakeTrigger.evaluateDoorOpen door open command for " + selectedDevice.getDeviceName() + "  " + selectedDevice.getLastRssi());
                return true;
            }
            else {
                OmcLog.debug("BDShakeTrigger.evaluateDoorOpen cannot open door. Door too far away " + selectedDevice.getDeviceName() + "  " + selectedDevice.getLastRssi() + ". Saved RSSI value " + savedRssi);
                return false;
            }
        }
        return false;
    }

    public int getSavedRssi(String scenario) {
        int val = OmcSettings.getShakeOpenReaderRssi(scenario);
        return val;
    }

}
