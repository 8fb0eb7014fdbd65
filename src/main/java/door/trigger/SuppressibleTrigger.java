package door.trigger;

import app.framework.DeviceInfo;
import app.sensors.Trigger;

/**
 * This trigger can suppress or resume all door open requests.
 */
public class SuppressibleTrigger extends Trigger {

    /**
     * Starts unsuppressed, so requests pass until suppress() is called.
     */
    private Boolean suppressed = Boolean.FALSE;

    @Override
    public boolean evaluate(DeviceInfo readerDevice) {
        return isAllowed(readerDevice);
    }

    //! @cond

    boolean isAllowed(DeviceInfo device) {
        // The device is ignored; only the suppress/resume state decides.
        return !suppressed;
    }

    //! @endcond

    public void suppress() {
        suppressed = Boolean.TRUE;
    }

    public void resume() {
        suppressed = Boolean.FALSE;
    }
}
