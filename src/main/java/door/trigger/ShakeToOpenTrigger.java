/*
 * Opens a door or turnstile when the reader's signal is within a margin of a reference strength
 * remembered per scenario. The first evaluation in each scenario, turnstile or default, stores the
 * current RSSI as that reference through OmcSettings. Later evaluations compare against it, so the
 * first shake calibrates the distance.
 */
package door.trigger;

import app.framework.DeviceInfo;
import app.notification.CounterStore;
import app.notification.HiddenReaderManager;
import app.sensors.Trigger;
import logging2.OmcLog;
import com.brivono.lenel.omc.OmcSettings;
import utils.AppUtils;

/**
 * Opens any doors and turnstiles by shaking the phone.
 */
public class ShakeToOpenTrigger extends Trigger {

    public int getSavedRssi(String scenario) {
        int val = OmcSettings.getShakeOpenReaderRssi(scenario);
        return val;
    }

    private int minimumRssi = 1;

    /**
     * Allowed shortfall below the stored reference, in the same integer RSSI units.
     */
    private int rssiMargin = 5;

    private String scenarioFor(DeviceInfo device) {
        if (isTurnstile(device)) {
            return CounterStore.TURNSTILE_SCENARIO;
        }
        return CounterStore.DEFAULT_SCENARIO;
    }

    private Boolean isTurnstile(DeviceInfo device) {
        return AppUtils.isWrappedKey(device.getDeviceName());
    }

    private void saveRssi(String key, double rssi) {
        OmcLog.debug("ShakeToOpenReaderManager.setScenarioBasedRSSI, key is " + key + "  rssi is + " + rssi);
        // Only an unset value, read as 0, is replaced, and the reference is never updated
        // afterwards. The int cast truncates toward zero, so -60.7 is stored as -60.
        if (getSavedRssi(key) == 0) {
            OmcSettings.saveScenarioBasedShakeRssi(key, (int) rssi);
            OmcLog.debug("ShakeToOpenReaderManager.setScenarioBasedRSSI door open rssi saved " + rssi);
        }
    }


    @Override
    public boolean evaluate(DeviceInfo readerDevice) {
        return evaluateDoorOpen(readerDevice);
    }

    boolean evaluateDoorOpen(DeviceInfo selectedDevice) {
        if (HiddenReaderManager.getInstance().isHidden(selectedDevice)) {
            OmcLog.debug("BDShakeTrigger.evaluateDoorOpen, " + selectedDevice.getDeviceName() + " is hidden");
            return false;
        }
        OmcLog.debug("BDShakeTrigger.evaluateDoorOpen selected device " + selectedDevice.getDeviceName());

        String scenario = scenarioFor(selectedDevice);
        OmcLog.debug("BDShakeTrigger.evaluateDoorOpen scenario " + scenario);

        // Saving runs before the read, so on the first shake the comparison is against this same
        // reading and succeeds.
        saveRssi(scenario, selectedDevice.getLastRssi());

        int savedRssi = getSavedRssi(scenario);
        // A reference of 0 means none is stored, and the trigger then refuses.
        if (savedRssi != 0) {
            // For example, with reference -60, a reading of -65 opens and -66 does not.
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
}
