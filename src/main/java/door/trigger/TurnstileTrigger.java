package door.trigger;

import app.framework.DeviceInfo;
import app.sensors.Trigger;
import logging2.OmcLog;
import utils.AppUtils;

public class TurnstileTrigger extends Trigger {

    /**
     * Passes only readers whose device name AppUtils.isWrappedKey accepts; both branches only
     * log, and the result is that check.
     */
    @Override
    public boolean evaluate(DeviceInfo readerDevice) {

        boolean isTurnstileReader = AppUtils.isWrappedKey(readerDevice.getDeviceName());

        if (isTurnstileReader) {
            OmcLog.debug("BDTurnstileTrigger.evaluate, It'a turnstile reader. Selected device " + readerDevice.getDeviceName());
        }
        else {
            OmcLog.debug("BDTurnstileTrigger.evaluate, It's not a turnstile reader. Selected device " + readerDevice.getDeviceName());
        }

        return isTurnstileReader;
    }
}
