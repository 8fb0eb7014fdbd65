package app.sensors;

import app.framework.AppLogger;
import app.framework.DeviceInfo;
import kotlin.text.StringsKt;

/**
 * DeviceIdentifierTrigger
 *
 * Trigger to check if the identifier matches the device's id or name, ignoring case.
 *
 */
public final class DeviceIdentifierTrigger extends Trigger {

    public String identifier;

    /**
     * Passes when identifier matches either the device id or the device name, ignoring case. The
     * device name is checked only if the id does not match.
     */
    @Override
    public boolean evaluate(DeviceInfo device) {
        boolean result;
        // Kotlin's case-insensitive equals treats two nulls as equal, so a null identifier matches
        // a device with a null id.
        if (StringsKt.equals ( identifier, device.getDeviceId(), true )) {
            result = true;
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCDeviceIdentifierTrigger : evaluate() returning true deviceSerialNumber same");
            }
        }else if(StringsKt.equals ( identifier, device.getDeviceName(), true )) {
            result = true;
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCDeviceIdentifierTrigger : evaluate() returning false deviceName not same");
            }
        }else
        { result = false;
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCDeviceIdentifierTrigger : evaluate() returning false");
            }
        }

        return result;
    }

    public DeviceIdentifierTrigger(String identifier) {
        this.identifier = identifier;
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCDeviceIdentifierTrigger : init called");
        }
    }
}
