/*
 * Ignores the device and reports whether the phone is stationary, as given by a
 * StationaryProvider. The constructor is private, so instances come from the shared factory. The
 * factory builds the provider from a Context and the provider's shared stationary threshold.
 */
package app.sensors;

import android.content.Context;
import app.framework.AppLogger;
import app.framework.DeviceInfo;

/**
 * Class StationaryTrigger
 *
 * Returns true if the device is stationary.
 *
 */
public final class StationaryTrigger extends Trigger {
    public static final StationaryTrigger.Factory factory = new StationaryTrigger.Factory();

    public StationaryProvider provider;

    @Override
    public boolean evaluate(DeviceInfo device) {
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCStationaryTrigger : evaluate() stationaryProvider.isStationary() = "+provider.isStationary());
        }
        // The result comes from a second isStationary() call, not the one that was logged.
        return provider.isStationary();
    }

    private StationaryTrigger(StationaryProvider provider) {
        this.provider = provider;
    }

    /**
     * Factory Class StationaryTrigger
     *
     * Creates a trigger for stationary state and returns it
     *
     */
    public static final class Factory {
        public StationaryTrigger create(Context context) {
            return new StationaryTrigger(new StationaryProvider(context, StationaryProvider.Companion.getStationaryThreshold()));
        }

        private Factory() {
        }
    }
}
