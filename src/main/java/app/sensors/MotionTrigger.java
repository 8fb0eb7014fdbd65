package app.sensors;

import android.content.Context;
import app.framework.AppLogger;
import app.framework.DeviceInfo;

/**
 * Class MotionTrigger
 *
 * Returns true if a user is walking with their smartphone.
 *
 */
public final class MotionTrigger extends Trigger {
    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static final MotionTrigger.Factory factory = new MotionTrigger.Factory();
    public UserWalkingProvider provider;

    @Override
    public boolean evaluate(DeviceInfo device) {
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            // The logged value comes from a separate call from the one that is returned.
            logger.log("MCMotionTrigger is in Motion " + provider.isInMotion());
        }
        return provider.isInMotion();
    }

    private MotionTrigger(UserWalkingProvider provider) {
        this.provider = provider;
    }

    /**
     * Factory Class MotionTrigger
     *
     * Creates a trigger for motion and returns it
     *
     */
    public static final class Factory {
        public MotionTrigger create(Context context) {
            // Each create builds a new provider for the given context.
            return new MotionTrigger(new UserWalkingProvider(context, UserWalkingProvider.Companion.getWalkingThreshold()));
        }

        private Factory() {
        }
    }
}
