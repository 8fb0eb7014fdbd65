/*
 * Tracks a timed sequence of device steps and reports progress through a PathwayState listener.
 * The Factory builds one step per identifier, each a ComplexTrigger that needs both an RSSI above
 * threshold and an id or name match. startPathway must run first: it resets the step index, starts
 * the clock and reports STARTED. Each evaluate tests only the current step, advancing and
 * reporting TRIGGERED on a pass. The call after the last step reports COMPLETED, and going past
 * durationSeconds reports FAILED; both stop the pathway.
 */
package app.sensors;

import app.framework.AppLogger;
import app.framework.DeviceInfo;
import java.util.ArrayList;
import java.util.Date;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Runs its device triggers in list order. Each must pass within durationSeconds of startPathway,
 * and each evaluate advances at most one step.
 */
public final class PathwayTrigger extends Trigger {
    public ArrayList<Trigger> deviceTriggers;
    public static final PathwayTrigger.Factory factory = new PathwayTrigger.Factory();

    public Date startTime;
    public int durationSeconds;
    public Function1<PathwayState, Unit> listener;
    public boolean running;
    /**
     * Index of the next step to test; it equals deviceTriggers.size() once every step has passed.
     */
    public int pathwayIndex;

    public final ArrayList<Trigger> getDeviceTriggers() {
        return this.deviceTriggers;
    }

    @Override
    public boolean evaluate(DeviceInfo device) {

        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCPathwayTrigger : evaluate() called");
        }

        // Until startPathway runs, this returns false without notifying the listener.
        if (!this.running){
            logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCPathwayTrigger : evaluate() Pathway not running");
            }
            return false;
        }

        // A running pathway with no startTime falls through to the failure branch below.
        if (startTime != null) {
            long currentSeconds = System.currentTimeMillis() / 1000;
            long startSeconds = startTime.getTime() / 1000;
            logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCPathwayTrigger isWithinTimeWindow() index:" + this.pathwayIndex + ", current:" + currentSeconds + ", start:" + startSeconds + ", elapsed:" + (currentSeconds - startSeconds)  + ", duration:" + this.durationSeconds + " ");
            }
            // Seconds are truncated separately before subtracting: a start at 10.9 s and a current
            // time of 40.1 s give 40 - 10 = 30, which still passes a 30-second duration.
            if ((System.currentTimeMillis() / 1000 - startTime.getTime() / 1000)  <= this.durationSeconds){
                int deviceTriggerSize = this.deviceTriggers.size();
                // Only the current step is evaluated. A failing step returns false and leaves the
                // index unchanged, so the same step is tried again on the next call.
                if (deviceTriggerSize > this.pathwayIndex){
                    Trigger trigger = this.deviceTriggers.get(this.pathwayIndex);
                    if (trigger.evaluate(device)){

                        this.pathwayIndex += 1;
                        logger = AppLogger.Companion.getInstance();
                        if (logger != null) {
                            logger.log("MCPathwayTrigger: evaluate() Triggering evaluate " + device.getDevice ().toString());
                        }

                        if (this.listener != null)
                            this.listener.invoke(PathwayState.TRIGGERED);
                        return true;
                    }
                }else {
                    // Reached on the first in-window call after the last step passed, not on that
                    // pass itself; with an empty step list this happens on the first call.
                    this.running = false;
                    this.pathwayIndex = 0;
                    if (this.listener != null)
                        this.listener.invoke(PathwayState.COMPLETED);
                }
                return false;
            }
        }

        logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCPathwayTrigger : evaluate() is not with in time window");
        }
        // A timeout resets the index and stops the pathway, so startPathway must be called again
        // before any further step is tested.
        this.pathwayIndex = 0;
        this.running = false;
        if (this.listener != null)
            this.listener.invoke(PathwayState.FAILED);
        return false;

    }


    /**
     * Starts idle with no steps; the Factory fills deviceTriggers.
     */
    private PathwayTrigger(int threshold, int duration) {
        this.deviceTriggers = new ArrayList();
        this.durationSeconds = duration;
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCPathwayTrigger : init() called");
        }
        this.pathwayIndex = 0;
        this.running = false;
    }

    public final void startPathway() {
        this.pathwayIndex = 0;
        this.running = true;
        this.startTime = new Date();
        if (this.listener != null)
            this.listener.invoke(PathwayState.STARTED);
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCPathwayTrigger : startPathway() called");
        }
    }
    private void setListener(Function1<PathwayState, Unit> listener) {
        this.listener = listener;
    }
    public static final class Factory {

        /**
         * Steps follow the order of deviceIdentifiers. Each element is cast to String, so a
         * non-String element throws ClassCastException. Every step gets its own ComplexTrigger
         * with the default 2000 and 10000 ms limits.
         */
        public final PathwayTrigger create(ArrayList deviceIdentifiers, int threshold, int duration, Function1<PathwayState, Unit> listener) {
            PathwayTrigger pathwayTrigger = new PathwayTrigger(threshold, duration);
            pathwayTrigger.setListener(listener);

            for (Object identifier : deviceIdentifiers){

                RssiThresholdTrigger rssiTrigger = new RssiThresholdTrigger(threshold);
                DeviceIdentifierTrigger identifierTrigger = new DeviceIdentifierTrigger((String) identifier);
                // RSSI comes first, so the identifier check runs only for devices above the
                // threshold.
                ArrayList<Trigger> triggers = CollectionsKt.arrayListOf(rssiTrigger,identifierTrigger);

                ComplexTrigger complexTrigger = new ComplexTrigger(triggers);
                pathwayTrigger.getDeviceTriggers ().add ( complexTrigger );
            }

            return pathwayTrigger;
        }
    }
}
