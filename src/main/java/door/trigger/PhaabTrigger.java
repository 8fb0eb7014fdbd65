/*
 * Decides whether a reader may open on proximity alone, combining the reader's received signal
 * strength with the motion state kept by MotionDetector.instance. evaluate passes through to
 * evaluate2. evaluate2 rejects the reader when no readers are configured, when it is hidden, or
 * when its name marks a turnstile, and otherwise looks up its threshold entry by numeric id.
 * checkRssiAndMotion then requires the signal to reach that threshold, enforces spacing from
 * earlier opens recorded in DoorScanManager, and applies one of two motion rules. Motion data
 * exists only between startSensing and stopSensing.
 */
package door.trigger;

import android.content.Context;

import app.framework.DeviceInfo;
import app.notification.HiddenReaderManager;
import app.sensors.Trigger;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import logging2.OmcLog;
import utils.AppUtils;

public class PhaabTrigger extends Trigger {

    /**
     * Upper bound, in seconds since MotionDetector's stoppedAt, for isUserStationary to still
     * report true.
     */
    final int maxStationarySeconds = 60;

    private boolean checkRssiAndMotion(DeviceInfo selectedDevice, PhaabReaderManager.ReaderDevice phaabReader) {

        // Covers the fallback in evaluate2 when no entry 0 exists either.
        if (phaabReader == null) {
            return false;
        }

        MotionDetector motionDetector = MotionDetector.instance;

        OmcLog.debug("phaab: " + selectedDevice.getDeviceName() + " device:" + selectedDevice.getLastRssi() + " phaab rssi:" + phaabReader.getRssi()
                + " isPhoneHeldInPortraitMode:" + motionDetector.portraitMode + ", isUserStoppedMoving: " + motionDetector.hasStopped() + ", isUserStoppedMovingAfterWalking: "
                + motionDetector.stoppedRecently() + ", isPhaabGravityEnabled: " + isUserStationary()
        );

        // getLastRssi() is compared with this reader's own threshold; weaker readings never open.
        if (selectedDevice.getLastRssi() >= phaabReader.getRssi()) {
            // The 4-second gap for any door is checked before the 10-second same-door rule; either
            // one blocks the open.
            if (isMinGapViolated(selectedDevice)) {
                return false;
            }
            if (isSameDoorTooSoon(selectedDevice)) {
                return false;
            }

            OMCApplication application = (OMCApplication) CredentialSyncManager.getApplicationContext();

            // Strong thresholds (-75 or higher), or an app in the background, use the stricter
            // rule: the phone must be upright, a stop must be recorded, and the stop must be no
            // more than 60 s ago. For example, threshold -70 takes this branch, while threshold
            // -80 in the foreground needs only a stop within about 5 s.
            if (phaabReader.getRssi() >= -75.0 || application.isInBackground()) {
                OmcLog.debug("BDPhaabTrigger: CHECKING PHAAB IN GRAVITY MODE FOR " + phaabReader.getName());
                return (motionDetector.portraitMode) && motionDetector.hasStopped() && isUserStationary();
            }
            OmcLog.debug("BDPhaabTrigger: CHECKING PHAAB IN isUserStoppedMovingAfterWalking: " + motionDetector.stoppedRecently());
            return motionDetector.stoppedRecently();

        }
        return false;
    }

    /**
     * Must be ten seconds since the last time this same door was opened.
     */
    private boolean isSameDoorTooSoon(DeviceInfo selectedDevice) {
        int minimumSecondsBetweenOpenForSameReader = 10;
        DoorScanManager doorScanManager = DoorScanManager.getInstance();

        // lastDoorSerial is turned into text and compared case-insensitively with the device id.
        // lastTapTime is compared against seconds, so it holds epoch seconds; for example, last
        // tap at 1000 s and now 1008 s gives 8 < 10, so the method returns true.
        if (doorScanManager.lastDoorSerial != null &&
                new String(doorScanManager.lastDoorSerial + "").equalsIgnoreCase(selectedDevice.getDeviceId()) &&
                (System.currentTimeMillis() / 1000) - doorScanManager.lastTapTime < minimumSecondsBetweenOpenForSameReader) {
            OmcLog.debug("BDPhAABTrigger, PhoneBadge: Don't open same door as it should pass " + minimumSecondsBetweenOpenForSameReader + " secs.");
            return true;
        }

        return false;
    }

    private boolean isUserStationary() {
        // With stoppedAt at -1, the elapsed value is about the current epoch seconds, far above
        // 60, so the method returns false.
        int numSecondsUserIsStationary = (int) ((System.currentTimeMillis() - MotionDetector.instance.getStoppedAt()) / 1000L);

        OmcLog.debug("userStoppedMovingAt " + MotionDetector.instance.getStoppedAt() + ", numSecondsUserIsStationary: " + numSecondsUserIsStationary);


        if (numSecondsUserIsStationary > maxStationarySeconds) {
            return false;
        }

        return true;
    }

    //Minimum gap between two successful door opening should be 4 seconds.
    private boolean isMinGapViolated(DeviceInfo selectedDevice) {
        int minimumSecondsBetweenOpen = 4;
        DoorScanManager doorScanManager = DoorScanManager.getInstance();
        // Unlike isSameDoorTooSoon, this applies to any door, but only once some door serial has
        // been recorded.
        if (doorScanManager.lastDoorSerial != null) {
            if ((System.currentTimeMillis() / 1000) - doorScanManager.lastTapTime < minimumSecondsBetweenOpen) {
                OmcLog.debug("BDPhAABTrigger, PhoneBadge: Min gap between successful door open should be atleast " + minimumSecondsBetweenOpen + " seconds.");
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean evaluate(DeviceInfo readerDevice) {
        return evaluate2(readerDevice);
    }

    boolean evaluate2(DeviceInfo selectedDevice) {
        // The "ERROR" logs here mark ordinary rejections, each returning false before the id is
        // parsed.
        if (PhaabReaderManager.getInstance().getReaders().size() == 0) {
            OmcLog.debug("ERROR: BDPhAABTrigger:, PhoneBadge: autoOpenReaders=0. Returning from the method.");
            return false;
        }

        if (HiddenReaderManager.getInstance().isHidden(selectedDevice)) {
            OmcLog.debug("ERROR: BDPhAABTrigger: " + selectedDevice.getDeviceName() + " is hidden");
            return false;
        }

        if (AppUtils.isWrappedKey(selectedDevice.getDeviceName())) {
            OmcLog.debug("ERROR: BDPhAABTrigger: " + selectedDevice.getDeviceName() + " is a turnstile. Phaab not applicable for Turnstiles.");

            return false;
        }

        // Long.parseLong throws NumberFormatException for an id that is not a decimal number, and
        // nothing here catches it.
        final long READER_SERIAL = Long.parseLong(selectedDevice.getDeviceId());
        PhaabReaderManager.ReaderDevice phaabReaderDevice = PhaabReaderManager.getInstance().findReader(READER_SERIAL);

        // Unknown reader: fall back to the reader entry with id 0.
        if (phaabReaderDevice == null) {

            // If entry 0 is missing too, checkRssiAndMotion receives null and returns false.
            PhaabReaderManager.ReaderDevice pRDWithMaxRssi = PhaabReaderManager.getInstance().findReader(0L);
            return checkRssiAndMotion(selectedDevice, pRDWithMaxRssi);
        }

        return checkRssiAndMotion(selectedDevice, phaabReaderDevice);
    }

    public static void startSensing(Context context) {
        // The Context argument is not used; the application context from CredentialSyncManager is
        // passed instead.
        MotionDetector.instance.start(CredentialSyncManager.getApplicationContext());
    }

    public static void stopSensing() {
        MotionDetector.instance.stop();
    }


}
