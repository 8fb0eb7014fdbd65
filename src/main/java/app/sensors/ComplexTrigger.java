/*
 * Combines child triggers so a device passes only when every child passes, and limits how often it
 * can pass again. evaluate first rejects an empty child list, then asks
 * shouldFireWithinTimeInterval whether enough time has gone by since the last successful pass,
 * then runs the children in order. Only a full pass records lastFireTime and lastDeviceId, and
 * those two fields decide which window the next check uses.
 */
package app.sensors;

import app.framework.AppLogger;
import app.framework.DeviceInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ComplexTrigger extends Trigger {
    public ArrayList<Trigger> triggers;
    public long timeWindow;
    /**
     * Minimum gap in milliseconds, used instead of timeWindow when the device id matches
     * lastDeviceId, ignoring case.
     */
    public long sameDeviceWindow;
    public Date lastFireTime;
    /**
     * Set only after all children pass; compared ignoring case to choose between the two windows.
     */
    public String lastDeviceId = "";

    @Override
    public boolean evaluate(DeviceInfo device) {
        if (triggers.size() <= 0) {
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCComplexTrigger : evaluate() triggers.size is zero");
            }
            return false;
        }
        // Make sure we haven't fired a trigger too recently
        // Handle the case where the last device was the same or different
        String  deviceId = device.getDeviceId();
        // A null device id throws NullPointerException before any window check or child
        // evaluation.
        if (deviceId == null) {
            Intrinsics.throwNpe();
        }
        if (!this.shouldFireWithinTimeInterval(deviceId)){
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log("MCComplexTrigger : evaluate() shouldFireWithinTimeInterval is false");
            }
            return false;
        }
        // Children run in list order and stop at the first false, so later children are not
        // evaluated on that call.
        for (Trigger trigger: triggers){
            if(!trigger.evaluate(device)) {
                AppLogger logger = AppLogger.Companion.getInstance();
                if (logger != null) {
                    logger.log("MCComplexTrigger : evaluate() trigger false");
                }
                return false;
            }
        }
        // Recording the pass only here, after every child succeeds, means failed attempts never
        // extend the waiting period.
        lastFireTime = new Date();
        String deviceId1 = device.getDeviceId();
        lastDeviceId = deviceId1 != null ? deviceId1 : "";
        return true;
    }
    /**
     * With the default windows, a pass for device A 5 s ago blocks A again (5000 < 10000 ms) but
     * allows device B (5000 >= 2000 ms).
     */
    private boolean shouldFireWithinTimeInterval(String deviceId){
        long timeCheck = this.timeWindow;
        // If this is the same device we last registered, use the same-device time window

        if (StringsKt.equals(deviceId, this.lastDeviceId, true)) {
            timeCheck = this.sameDeviceWindow;
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log(String.format("MCComplexTrigger : shouldFireWithinTimeInterval SAME DEVICE: %s", Arrays.copyOf( new Object[]{ deviceId }, 1 ) ) );
            }
        }

        // We may not have ever fired a trigger
        if (this.lastFireTime == null){
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log(String.format("MCComplexTrigger : shouldFireWithinTimeInterval RETURNING TRUE", Arrays.copyOf( new Object[]{}, 0 )));
            }
            return true; }
        // Check the last time we fired a trigger
        if ((System.currentTimeMillis() - lastFireTime.getTime()) < timeCheck){
            AppLogger logger = AppLogger.Companion.getInstance();
            if (logger != null) {
                logger.log( String.format("MCComplexTrigger : shouldFireWithinTimeInterval Not enough time (%s) has passed", Arrays.copyOf(new Object[]{String.valueOf(timeCheck)}, 1 ) ) );
            }
            return false;
        }
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log(String.format("MCComplexTrigger : shouldFireWithinTimeInterval RETURNING TRUE", Arrays.copyOf( new Object[]{}, 0 )));
        }
        return true;
    }

    public ComplexTrigger(ArrayList<Trigger> triggers, long timeWindow, long sameDeviceWindow) {
        this.triggers = triggers;
        this.timeWindow = timeWindow;
        this.sameDeviceWindow = sameDeviceWindow;
        AppLogger logger = AppLogger.Companion.getInstance();
        if (logger != null) {
            logger.log("MCComplexTrigger : init called");
        }
    }

    public ComplexTrigger(ArrayList<Trigger> triggers) {
        // Defaults to 2000 ms between passes for different devices and 10000 ms for the same
        // device.
        this(triggers, 2000,10000);
    }
}
