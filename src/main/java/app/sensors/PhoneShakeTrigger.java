package app.sensors;

import android.content.Context;
import app.framework.AppLogger;
import app.framework.DeviceInfo;

/**
 * PhoneShakeTrigger
 *
 * Returns true if a smartphone is being shaken.
 *
 */
public final class PhoneShakeTrigger extends Trigger {

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static final PhoneShakeTrigger.Factory factory = new PhoneShakeTrigger.Factory();
    public PhoneShakeProvider provider;

    /**
     * @param device Class DeviceInfo
     * @return true or false
     */
    @Override
    public boolean evaluate(DeviceInfo device) {

        // The device argument is ignored. The provider is queried once for the log and again for
        // the return value, so the two may differ.
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCPhoneShakeProvider : evaluate() isShakeDetected = "+provider.isPhoneShakeDetected());
        }
        return provider.isPhoneShakeDetected();
    }


    private PhoneShakeTrigger(PhoneShakeProvider provider) {
        this.provider = provider;
    }

    /**
     * Factory Class PhoneShakeTrigger
     *
     * Creates a trigger for phone shakes and returns it
     *
     */
    public static final class Factory {
        public PhoneShakeTrigger create(Context context) {
            // Each create builds a new provider for the given context.
            return new PhoneShakeTrigger(new PhoneShakeProvider(context));
        }

        private Factory() {
        }
    }
}
