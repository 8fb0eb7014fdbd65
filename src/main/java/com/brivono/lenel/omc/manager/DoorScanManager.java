/*
 * Keeps one shared picture of the door readers found by the framework's scan and picks which
 * reader is active. startDiscovery builds the trigger groups and hands them, with scanCallback, to
 * the shared session. Each scan result goes through handleScanResult into onNearbyDevicesChanged,
 * which filters, sorts and indexes the readers, posts notifications, updates the shown list and
 * calls selectActiveDevice. The sync methods (loadDoors, syncIfNeeded, forceSync) let scanning
 * start only once a credential sync is settled, and restart discovery after a sync succeeds.
 * Two-factor outcomes go to onTwoFactorResult and showTwoFactorError, and a polling thread clears
 * notification state for readers that stopped being reported. State lives in the one instance from
 * getInstance, in the static selectedDevice, scanHelper and scanError, and in the MainActivity
 * given to setActivity, which may be null.
 */
package com.brivono.lenel.omc.manager;

import dialogs.DialogHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.database.RequestEntry;
import app.device.DeviceTracker;
import app.framework.AppLogger;
import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.framework.ErrorType;
import app.framework.ScanDefaultsKt;
import app.geofence.GeofenceManager;
import app.notification.CounterStore;
import app.notification.FavouriteReaderManager;
import app.notification.MostUsedReaderManager;
import app.notification.NotificationHelper;
import app.notification.RatingPrompt;
import app.readers.InfoBottomSheetDialog;
import app.sensors.ComplexTrigger;
import app.sensors.PhoneShakeProvider;
import app.sensors.PhoneShakeTrigger;
import app.sensors.Trigger;
import app.sensors.UserWalkingProvider;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.UALFrameworkManager;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.PhAABRegisterActivity;

import device.DeviceSecurity;
import door.trigger.PhaabTrigger;
import door.trigger.ShakeToOpenTrigger;
import door.trigger.TurnstileShakeTrigger;
import door.trigger.TurnstileTrigger;

import logging2.OmcLog;

import utils.AppUtils;
import utils.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Acts as a DoorManager delegate, and registers itself again with addDelegate after each open
 * success or failure it hears about.
 */
public class DoorScanManager  implements DoorManager.DoorDelegate {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same lists
     * and flags.
     */
    private static DoorScanManager instance = null;

    /**
     * Built by setActivity with the activity and 5. It stays null until a main screen is set, and
     * onNearbyDevicesChanged posts notifications only while it reports motion.
     */
    private static UserWalkingProvider scanHelper = null;

    /**
     * The latest filtered and sorted scan list. It is cleared and refilled in place on each pass,
     * so the list returned by getNearbyDevices stays current. getNearbyDevicesCopy gives a
     * snapshot.
     */
    private ArrayList nearbyDevices = new ArrayList();
    /**
     * The list the screen shows. It is replaced whole when the pathway is locked or by
     * setMostUsedDevices. Otherwise it is updated slot by slot in onNearbyDevicesChanged.
     */
    private ArrayList displayedDevices = new ArrayList();
    /**
     * Holds the list after out-of-range filtering and before the badge update. It is written on
     * each pass that gets past the background check.
     */
    private ArrayList lastNearby = new ArrayList();

    /**
     * Serial that selectActiveDevice must not pick first, with -1 meaning none. It is cleared once
     * it matches the current selection or once the list becomes empty.
     */
    private long pendingDoorSerial = -1;

    /**
     * Serial to tracker for the latest pass only, rebuilt by indexDevices. getDeviceBySerial reads
     * it.
     */
    private HashMap devicesBySerial = new HashMap();
    /**
     * Device id to the last RSSI seen when opening failed out of range.
     */
    private HashMap outOfRangeFailures = new HashMap();

    /**
     * Reader whose two-factor check failed in the background under the pathway trigger group.
     * Pathway tracking stays stopped until clearPendingTwoFactor sees a success for the same
     * device id.
     */
    private DeviceInfo pendingDevice;

    /**
     * Serial to the last time a favourite reader was reported out of range. An in-range report
     * removes the entry. The polling thread drops entries left untouched for more than 10 seconds
     * and clears that reader's notification state.
     */
    Map lastSeenTimes = new HashMap();
    /**
     * Serials already opened. updateNotifications skips them so no device notification is posted
     * again until the polling thread forgets the serial.
     */
    HashSet<Long> openedSerials = new HashSet<>();
    /**
     * Holds the sessionToken of each pathway already notified, so addPathwayNotification runs once
     * per pathway until reset or the polling thread removes it.
     */
    HashSet<String> pathwayNames = new HashSet<>();
    /**
     * Ids of posted notifications. updateNotifications rebuilds the list from the status bar when
     * an activity is set, then adds each serial it posts for, which blocks duplicates.
     */
    ArrayList notificationIds = new ArrayList();

    long lastUpdateTime = 0;
    int retryCount = 0;
    /**
     * Set by requestDoorOpen. A newer request replaces it, so only the latest caller gets the
     * error.
     */
    private DoorManager.DoorOpenCallback callback;
    final int defaultTimeout = 30;

    /**
     * The active reader, shared statically. selectActiveDevice sets it, onAuthResult points it at
     * the nearby tracker that was triggered, and a failed sync clears it.
     */
    public static DeviceTracker selectedDevice;
    /**
     * The main screen. It is null during sign-in, the alarm and the service, so most UI calls
     * check it first.
     */
    private MainActivity activity;

    /**
     * The current polling thread. A loop whose thread no longer equals this field returns, so
     * replacing the field or setting it to null stops the older loop.
     */
    private Thread timeoutThread;
    /**
     * Set by scan errors. syncIfNeeded clears it and calls restartDiscovery instead of loadDoors.
     */
    private static boolean scanError;
    final int maxAttempts = 3;

    /**
     * Rebuilt on each startDiscovery call and passed both to CredentialSyncManager.setTriggers and
     * to startScan.
     */
    private ArrayList scanFilters = new ArrayList();
    private ComplexTrigger shakeFilter = null;
    private ComplexTrigger phaabFilter = null;
    private ComplexTrigger pathwayFilter = null;
    /**
     * Guards startDiscovery against starting twice. stopDiscovery and the scan's onCancel set it
     * back to false.
     */
    private boolean scanning = false;

    /**
     * Lazy creation with no locking. It relies on being called from one thread at a time.
     */
    public static DoorScanManager getInstance() {
        if (instance == null) {
            instance = new DoorScanManager();
        }

        return instance;
    }

    public final void clearOutOfRange() {
        this.outOfRangeFailures.clear();
    }

    /**
     * Stores the RSSI at the moment of failure. filterOutOfRange drops the reader only while its
     * reported RSSI still equals this value.
     */
    public final void markOutOfRange(String deviceId, Integer lastRssi) {
        this.outOfRangeFailures.put(deviceId, lastRssi);
    }

    public void markOpened(long serial) {
        this.openedSerials.add(serial);
    }

    /**
     * Nulling the field makes the running loop return on its next 5-second wake. It does not
     * interrupt the sleep.
     */
    public void stopTimeoutThread() {
        timeoutThread = null;
    }

    public void markPathwayName(String pathway) {
        this.pathwayNames.add(pathway);
    }

    /**
     * The two checks are independent. With background services on and a scan running, the polling
     * thread starts. With them off, discovery stops. With them on but no scan running, nothing
     * happens.
     */
    public void appWillEnterBackground() {
        OmcLog.debug(getClass(), "appWillEnterBackground", "appWillEnterBackground");
        if (CredentialSyncManager.getSharedFramework().isScanActive() && OmcSettings.isBackgroundServices()) {
            startTimeoutThread();
        }
        if(!OmcSettings.isBackgroundServices()) {
            stopDiscovery();
        }
    }

    public void updateScanButton() {
        // Syncs also run with no main screen set (sign-in screens, the daily alarm, the service).
        if (activity == null) {
            return;
        }
        // selectReader touches views, so the work is posted to the UI thread. The label shows
        // credsync while a sync is needed and scanning otherwise. The onboarding check runs only
        // once a sync time has been recorded, because a zero time means none yet.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CredentialSyncManager.needsSync()) {
                    getActivity(DoorScanManager.this).selectReader(R.string.credsync, null);
                } else {
                    getActivity(DoorScanManager.this).selectReader(R.string.scanning, null);
                }
                if(OmcSettings.getLastCredentialSyncTime() != 0) {
                    getActivity(DoorScanManager.this).checkOnboardingState();
                }
            }
        });
    }

    public void appWillEnterForeground() {
        // Arms the one-time location check that the next non-empty scan result runs in
        // scanCallback.onDevicesFound.
        bgSyncNeeded = true;
        OmcLog.debug(getClass(), "appWillEnterForeground", "appWillEnterForeground");

        OmcLog.debug("Android VERSION SDK_INT : " +
                android.os.Build.VERSION.SDK_INT);
        OmcLog.debug("Android DeviceName : " + getDeviceName());
        // Back in the foreground, so the background notification sweep is no longer needed.
        stopTimeoutThread();
    }

    public void clearPathwayNames() {
        this.pathwayNames.clear();
    }

    /**
     * Empties every reader list but leaves selectedDevice as it is. The callers in the sync error
     * paths clear that themselves.
     */
    public void clearAll() {
        this.displayedDevices.clear();
        this.devicesBySerial.clear();
        this.nearbyDevices.clear();
        this.lastNearby.clear();
        if (activity != null) {
            activity.readerAdapter.notifyDataSetChanged();
        }
    }

    private void indexDevices(ArrayList devices) {
        // Cleared first so readers from an earlier pass are not found. If two trackers share an
        // id, the later one in the list wins.
        this.devicesBySerial.clear();

        for(DeviceTracker tracker : (ArrayList<DeviceTracker>)devices) {
            this.devicesBySerial.put(tracker.getDeviceId(), tracker);
        }

    }

    /**
     * Overload taking a serial. The notification id is the serial narrowed to int. Marking the
     * serial as opened keeps updateNotifications from posting it again.
     */
    public void onDoorOpened(long deviceId) {
        OmcLog.debug(DoorScanManager.class, "doorOpenedSuccessfully", "Door open successful with serial number" + deviceId);
        NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).removeNotification((int) deviceId, null);
        this.notificationIds.remove(deviceId);
        this.openedSerials.add(deviceId);
    }

    /**
     * Despite the name, it picks the in-range device with the largest getTimestamp. The best value
     * starts at 0, so timestamps at or below 0 never win, and ties keep the earlier device. For
     * example, in range 5, out of range 9, in range 7 gives the 7 device. It returns null when
     * nothing qualifies.
     */
    public DeviceTracker findClosestDevice(ArrayList devices) {
        int shortestDistance = 0;
        DeviceTracker closestDevice = null;
        for(DeviceTracker device : (ArrayList<DeviceTracker>)devices) {
            if (device.getTimestamp() > shortestDistance && device.isInRange()) {
                closestDevice = device;
                shortestDistance = (int)device.getTimestamp();
            }
        }
        return closestDevice;
    }

    /**
     * Null or empty input gives null. The timestamp choice comes first. Only when it finds nothing
     * does the strongest RSSI strictly above the minimum sensitivity win. For example, with a
     * threshold of -80 and readings of -85, -70 and -75, the -70 device is picked. If none beats
     * the threshold, the result is null.
     */
    public DeviceTracker pickBestDevice(ArrayList devices) {
        if  (devices == null || devices.size() == 0) {
            return null;
        }
        DeviceTracker closestDevice = findClosestDevice(devices);
        if (closestDevice != null)  {
            return closestDevice;
        }
        int lastRSSI = OmcSettings.getMinSensitivity();
        for(DeviceTracker device : (ArrayList<DeviceTracker>)devices) {
            if (device.getRssi() > lastRSSI) {
                closestDevice = device;
                lastRSSI = device.getRssi();
            }
        }
        return closestDevice;
    }

    /**
     * featureName carries over between callbacks. onAuthResult sets it, and onResult logs one
     * "Door Open" event for it and clears it.
     */
    private AuthCallback scanCallback = new AuthCallback() {
        private String featureName = "";

        @Override
        public void onDevicesFound(ArrayList devices) {
            // The first non-empty result after returning to the foreground checks the last
            // location, and only if location state is stale. The flag is cleared first so this
            // runs once. Results that arrive with no main screen set (the service) skip it.
            if (getActivity(DoorScanManager.this) != null && !getActivity(DoorScanManager.this).locationUpdatesRequested && !devices.isEmpty() && isBgSyncNeeded(DoorScanManager.this)) {
                setBgSyncNeeded(DoorScanManager.this, false);
                GeofenceManager.checkLastLocation(getActivity(DoorScanManager.this));
            }
            int count = devices.size();
            OmcLog.debug(DoorScanManager.class, "onScan()", "listOfMCDevices -> " + count);
            // Every result, empty or not, goes through the shared list handling.
            handleScanResult(DoorScanManager.this ,devices);
        }

        @Override
        public void onCancel() {
            // Clears the re-entry guard so a later startDiscovery can start a scan again.
            setScanning(DoorScanManager.this, false);
            OmcLog.debug(DoorScanManager.class, "onScanStart()","called");
        }

        @Override
        public void onComplete() {
            OmcLog.debug(DoorScanManager.class, "onScanStop()", "called");
        }

        @Override
        public void onError(ErrorState trError) {
            // The door state returns to locked and scanError is set, so the next syncIfNeeded
            // restarts discovery.
            DoorManager.getInstance().setDoorState(DoorManager.DoorState.lockedState);
            setScanError(true);
            OmcLog.debug("onError: scanError");
            if(trError != null) {
                OmcLog.debug("onError: scanError: " + trError.toString());
            }
            if (trError != null && trError.getTrError() != null && getActivity(DoorScanManager.this) != null) {
                getActivity(DoorScanManager.this).showAuthError(trError.getTrError());
            }
            // The null check guards the type lookup for the log line.
            String name = trError == null ? "null" : trError.getType().name();

            OmcLog.error(DoorScanManager.class, "onError() Scan Error", name);
        }

        @Override
        public void onAuthResult(DeviceInfo deviceInfo, Trigger action) {
            DeviceInfo result = deviceInfo;
            String deviceName = deviceInfo.getDeviceName();
            OmcLog.debug(DoorScanManager.class, "onIntentTriggered()", "devicename---->" + deviceName);
            DoorManager.getInstance().setDoorState(DoorManager.DoorState.unLockingState);
            MainActivity main = getActivity(DoorScanManager.this);
            if (main != null) main.onDoorTriggered();
            if (((OMCApplication) CredentialSyncManager.getApplicationContext()).isInForeground()) {
                DeviceSecurity.vibrate();
            }
            // Long.parseLong throws NumberFormatException if the device id is not numeric.
            for (DeviceTracker t : (ArrayList<DeviceTracker>)getNearbyDevices(DoorScanManager.this)) {
                if (t.getDeviceId() == Long.parseLong(result.getDeviceId())) {
                    selectedDevice = t;
                }
            }
            if (main != null) main.selectReader(-1, null);

            if(!action.getExtras().isEmpty()){
                String triggerType = (String)action.getExtras().get("METADATA_TRIGGER");
                if(!TextUtils.isEmpty(triggerType)) {
                    if(triggerType.equalsIgnoreCase("METADATA_SHAKE_TRIGGER")) {
                        setShakeTriggered(DoorScanManager.this, true);
                         // Read before the branch. A count of 0 means turnstile shake has not been
                         // used yet.
                         int triggerCount = CounterStore.getInstance().getCount(CounterStore.TURNSTILE_SHAKE);
                        // Only the first use is logged. A door shake needs a zero door-shake count
                        // and a wrapped key name. A turnstile shake needs a zero turnstile count
                        // and a name that is not a wrapped key. Each branch stores the RSSI for
                        // its scenario.
                        if(CounterStore.getInstance().getCount(CounterStore.DOOR_SHAKE) == 0 && AppUtils.isWrappedKey(deviceInfo.getDeviceName())){
                            EventTracker.logScreen("Shake To Open");
                            featureName = "Shake To Open";
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Feature", featureName);
                            EventTracker.logEventWithParams("Door Open", params, true);
                            OmcSettings.saveScenarioBasedShakeRssi(CounterStore.DOOR_SHAKE, deviceInfo.getLastRssi());
                        }else if(triggerCount == 0 && !AppUtils.isWrappedKey(deviceInfo.getDeviceName())) {
                            EventTracker.logScreen("Turnstile Shake to Open");
                            featureName = "Turnstile Shake to Open";
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Feature", featureName);
                            EventTracker.logEventWithParams("Door Open", params, true);
                            OmcSettings.saveScenarioBasedShakeRssi(CounterStore.TURNSTILE_SHAKE, deviceInfo.getLastRssi());
                        }
                    }else if(triggerType.equalsIgnoreCase("METADATA_PHAAB_TRIGGER")) {
                        // Unlike shake, a phaab trigger is logged on every open.
                        EventTracker.logScreen("Phaab To Open");
                        featureName = "Phaab To Open";
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("Feature", featureName);
                        EventTracker.logEventWithParams("Door Open", params, true);
                    }else if(triggerType.equalsIgnoreCase("METADATA_PATHWAY_TRIGGER")) {
                        // The flag is read in onResult to log the pathway screen.
                        setPathwayTriggered(DoorScanManager.this, true);
                        featureName = "Pathway Door Open";
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("Feature", featureName);
                        EventTracker.logEventWithParams("Door Open", params, true);
                    }
                }
            }
        }

        @Override
        public void onFailure(ErrorState trError) {
            String name = trError == null ? "null" : trError.getType().name();
            OmcLog.debug(DoorScanManager.class, "onCredentialSync() Error", name);
        }

        @Override
        public void onResult(@Nullable DeviceInfo deviceInfo, boolean twoFactor, @Nullable ErrorState trError) {
            lastTapTime = System.currentTimeMillis() / 1000L;
            lastDoorSerial = Long.parseLong(deviceInfo.getDeviceId());
            DoorManager.getInstance().setDoorState(DoorManager.DoorState.unLockedState);
            DeviceSecurity.runDelayed(new Runnable() {
                @Override
                public void run() {
                    DoorManager.getInstance().setDoorState(DoorManager.DoorState.lockedState);                }
            }, 2);
            if (twoFactor) {
                MostUsedReaderManager.getInstance().recordUse(Long.parseLong(deviceInfo.getDeviceId()));
            }
            // Pairs with onAuthResult, so the feature event is logged at most once per trigger.
            if(!TextUtils.isEmpty(featureName)) {
                EventTracker.logEvent("Door Open");
                featureName = "";
            }
            if(isTwoFactorFor(DoorScanManager.this,deviceInfo)) {
                EventTracker.logScreen("2F Door Open");
            }
            if(trError != null) {
                EventTracker.logScreen("Door Open Failed");
            }
            String deviceName = deviceInfo.getDeviceName();
            OmcLog.debug(DoorScanManager.class, "onOpen()", "devicename---->" + deviceName);
            if (isPathwayTriggered(DoorScanManager.this)) {
                EventTracker.logScreen("Pathway Door Open");

            }
        }
    };

    /**
     * The main per-scan pipeline. It drops stale failed readers, updates the foreground service,
     * stops early in the background when background services are off, then builds a log line,
     * sorts, posts notifications and indexes. After that it refills nearbyDevices, updates the
     * shown list and selection, and refreshes widgets and the rating prompt.
     */
    private void onNearbyDevicesChanged(ArrayList devices) {
        // Filtering comes first, so readers that failed out of range count neither toward keeping
        // the service alive nor toward the list.
        devices = this.filterOutOfRange(devices);
        OmcLog.debug(getClass(), "bluediamond","listOfDevices: count" + devices.size());
        if (ForegroundService.isServiceRunning(OmcSettings.getContext())) {
            // The service update happens before the background check below, so a quiet period can
            // still stop the service even when the rest is skipped.
            updateForegroundService(devices.size());
        }
        OMCApplication application = (OMCApplication) CredentialSyncManager.getApplicationContext();
        if (application.hasNoActiveActivities() && !OmcSettings.isBackgroundServices())  {
            logDiscovery("_nearbyDevicesChanged", "App is in background & background services not enabled. Return.");
            return;
        }
        this.lastNearby = devices;
        // The list used from here on may be a different object from lastNearby.
        devices = CredentialSyncManager.updateBadgeList(devices);
        // Builds one log line of the form "name rssi;" for each reader. A reader that throws is
        // skipped. Any logged reader clears noChanges.
        String str = new String();

        for (DeviceTracker tracker : (ArrayList<DeviceTracker>) devices) {
            DeviceInfo device = null;
            try {
                device = tracker.getRepresentativeRecord();
                if (device != null) {
                    str += device.getDeviceName() + " " + device.getLastRssi() + ";";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!str.isEmpty()) {
            OmcLog.debug(str);
            noChanges = false;
        }

        // With a non-zero door-shake count, the readers are first copied into a new list, so the
        // sort below works on that copy.
        if(getTriggerMode() != 0) {
            ArrayList newList = new ArrayList();
            for(DeviceTracker t : (ArrayList<DeviceTracker>)devices) {
                newList.add(t);
            }
            devices = newList;
        }
        // Sorted with AppUtils.DescendingComparator. Notifications, indexing and selection all see
        // this order.
        Collections.sort(devices, new AppUtils.DescendingComparator());

        // Post device notifications while the phone is in motion
        // The motion helper exists only once a main screen was set.
        if(scanHelper != null && scanHelper.isInMotion()) {

            // A copy is passed because updateNotifications walks the list while nearbyDevices is
            // refilled afterwards.
            updateNotifications(new ArrayList(devices));
        }

        // Indexing comes before openDoorFromTwoFactor, so a pending serial can look up readers
        // from this pass through getDeviceBySerial.
        indexDevices(devices);
        if (activity != null && activity.pendingSerial != null) {
            // A two-factor open that waited for readers runs here, after indexing, so
            // getDeviceBySerial can find this pass's trackers.
            activity.openDoorFromTwoFactor();
        }
        // Cleared and refilled rather than replaced, so getNearbyDevices callers keep a valid
        // reference.
        this.nearbyDevices.clear();

        if (!devices.isEmpty()) {
            this.nearbyDevices.addAll(devices);
        }
        // Only favourite readers appear in the status map. It stays empty when there are no
        // favourites.
        HashMap doorStatus = buildDoorStatusMap(new ArrayList(nearbyDevices));
        ArrayList filteredList = new ArrayList(nearbyDevices);
        // Nothing shown changes while a popup is open or no activity is set, and the previous
        // selection is kept.
        if(activity != null && !activity.isPopupShowing()) {
            // When the pathway is locked, the shown list is replaced by the whole new list and the
            // selection is made from it.
            if(activity.isPathwayLocked()) {
                activity.clearBackgroundFlag();
                this.displayedDevices.clear();
                if (!filteredList.isEmpty()) {
                    this.displayedDevices.addAll(filteredList);
                }
                selectActiveDevice(filteredList);
            } else {
                // Otherwise slots keep their order. Each shown reader found in the new list is
                // swapped for its fresh tracker. Readers that are missing are marked missed but
                // stay, and new readers are not added. For example, shown [A,B] with new [B,C]
                // becomes [A,B'], A is marked missed and C is not shown.
                HashMap<Object, DeviceTracker> toDisplay = new HashMap();
                for (DeviceTracker t : (ArrayList<DeviceTracker>) filteredList) {
                    toDisplay.put(t.getDeviceId(), t);
                }
                ArrayList tmpArray = (ArrayList) this.displayedDevices.clone();
                for (int i1 = 0; i1 < tmpArray.size(); i1++) {
                    DeviceTracker t = (DeviceTracker) displayedDevices.get(i1);
                    if (!toDisplay.containsKey(t.getDeviceId())) {
                        t.markMissed();
                    }
                    // The loop runs over the clone's size while writing to the live list, so the
                    // index is checked against the live size.
                    if (displayedDevices.isEmpty() != true && i1 < displayedDevices.size()) {
                        displayedDevices.set(i1, toDisplay.containsKey(t.getDeviceId()) ? toDisplay.get(t.getDeviceId()) : t);
                    }
                }

                this.selectActiveDevice(this.displayedDevices);
            }
        }
        if (((OMCApplication) CredentialSyncManager.getApplicationContext()).isInBackground()) {
            if (selectedDevice != null) {
                if (activity != null) {
                    // The fab is made visible only while the app is in the background and a reader
                    // is selected.
                    activity.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
            }
        }
        if(activity != null) {
            // Shows the scanning label when nothing is selected, and -1 when a reader is selected.
            activity.selectReader(selectedDevice == null ? R.string.scanning : -1, null);
            activity.refreshReaderList();
        }

        // Widgets refresh only when the number of favourite entries changes. A change in a state
        // or name with the same count does not refresh them.
        if(!sameSize(lastNearbyMap,doorStatus)) {
            PathwayManager.getInstance().updateWidgets(CredentialSyncManager.getApplicationContext());
        }
        // Copied so that later passes compare against this pass's map and not the same object.
        lastNearbyMap = new HashMap(doorStatus);

        RequestEntry pathway = PathwayManager.getInstance().getCurrentPathway();
        if(pathway != null ) {
            logDiscovery("nearbyDevicesChanged", "Pathway name: " + pathway.name + ". PathwaySensitivity: " + OmcSettings.getPathwaySensitivity());
        }
        if (OmcSettings.isPhaabEnabled()) {
            boolean onRegisterScreen = application.getCurrentActivity() instanceof PhAABRegisterActivity;
        }
        // The update check runs only when RatingPrompt says a request is due.
        if(RatingPrompt.getInstance().shouldRequest()){
            RatingPrompt.getInstance().checkForUpdate(CredentialSyncManager.getApplicationContext());
        }

    }
    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. A leading non-letter does not use up the word start. For example, "3d
     * phone" becomes "3D Phone". Empty or null input is returned unchanged.
     */
    private static String toTitleCase(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        char[] charArray = input.toCharArray();
        boolean found = true;
        StringBuilder sb = new StringBuilder();

        for (char c : charArray) {
            if (found && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                found = false;
            } else {
                if (Character.isWhitespace(c)) {
                    found = true;
                }
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * When the model starts with the manufacturer (case-sensitive), only the title-cased model is
     * returned. Otherwise the title-cased manufacturer is joined to the raw model. For example,
     * "google" with "Pixel 7" gives "Google Pixel 7". Any exception gives "".
     */
    public static String getDeviceName() {
        try{
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return toTitleCase(model);
            }
            return toTitleCase(manufacturer) + " " + model;
        }catch (Exception e){
            return "";
        }
    }
    /**
     * Maps each favourite reader's id to its state followed by its name. onNearbyDevicesChanged
     * compares only its size with the previous pass.
     */
    private HashMap buildDoorStatusMap(ArrayList devices) {
        int size = FavouriteReaderManager.getInstance().getFavouriteReaders().size();
        if(size == 0) {
            return new HashMap();
        }
        HashMap map = new HashMap();
        for (DeviceTracker t : (ArrayList<DeviceTracker>) devices) {
            if (!FavouriteReaderManager.getInstance().isFavourite(t.getDeviceId())) continue;
            String status = t.getState().toString() + t.getName();
            map.put(t.getDeviceId(),status);
        }

          return map;
    }

    /**
     * Returns the door-shake counter. onNearbyDevicesChanged treats any non-zero value as a reason
     * to copy the list before sorting.
     */
    private int getTriggerMode() {
        return CounterStore.getInstance().getCount(CounterStore.DOOR_SHAKE);
    }

    /**
     * Despite the name, it looks for a BiometricFragment in the activity's fragments. It returns
     * true when one is not hidden or is visible, and showTwoFactorError then skips its dialog.
     */
    private boolean isPathwayFragmentShown(FragmentActivity activity) {
        List<Fragment> onMToolStack = activity.getSupportFragmentManager().getFragments();
        if (onMToolStack != null) {
            for (int i = 0; i < onMToolStack.size(); i++) {
                Fragment fragment = onMToolStack.get(i);

                if (fragment.getClass() == BiometricFragment.class || fragment.getClass().getName().equals("androidx.biometric.BiometricFragment") || fragment instanceof BiometricFragment) {
                    if (!fragment.isHidden() || fragment.isVisible()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean sameSize(HashMap map1, HashMap map2) {
        return map1.size() == map2.size();
    }

    private boolean shakeTriggered = false;
    private boolean pathwayTriggered = false;
    /**
     * Epoch seconds of the last open result. lastDoorSerial is null until one arrives.
     */
    public long lastTapTime = 0L;
    public Long lastDoorSerial = null;

    /**
     * Resets the quiet-period timer that updateForegroundService checks before stopping the
     * service.
     */
    public void updateScanTime() {
        lastScanTime = new Date();
    }

    /**
     * True when more than the given number of seconds have passed since the last updateScanTime().
     */
    public boolean isScanTimedOut(long seconds) {
        // The timeout holds only while the gap is strictly larger than the limit.
        return DeviceSecurity.secondsBetween(new Date(), lastScanTime) >  seconds;
    }

    /**
     * Stops first and then starts with sync set to true, which skips the "scan already on" guard.
     * loadDoors then runs the sync check. Its own startDiscovery(false) call returns early while a
     * scan is active or the scanning flag is set.
     */
    public void restartDiscovery() {
        logDiscovery("restartDiscovery", "ReStarting a scan now");
        stopDiscovery();
        startDiscovery(true);
         loadDoors();
    }
    public void reset() {
        logDiscovery("reset", "reset");
        // resetLists sends an empty list through the pipeline, which clears the shown readers and
        // the selection before the scan stops.
        resetLists();
        stopDiscovery();

        pendingDoorSerial = -1;
    }

    /**
     * Clears the notification bookkeeping and all delivered notifications, then runs an empty scan
     * pass so every list and the selection empty out.
     */
    private void resetLists() {
        notificationIds.clear();
        this.openedSerials.clear();
        this.pathwayNames.clear();
        NotificationHelper notificationHelper = app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext());
        notificationHelper.removeAllDeliveredNotifications(false);
        onNearbyDevicesChanged(new ArrayList());
    }

    /**
     * Only readers from the latest indexed pass are found. Any other serial gives null.
     */
    public DeviceTracker getDeviceBySerial(long serial) {
        return (DeviceTracker) this.devicesBySerial.get(serial);
    }

    /**
     * Keeps the input order and returns a new list, empty when there are no favourites.
     */
    public ArrayList filterFavourites(ArrayList devices) {
        ArrayList result = new ArrayList();
        FavouriteReaderManager fav = FavouriteReaderManager.getInstance();
        for (DeviceTracker t : (ArrayList<DeviceTracker>)devices) {
            if(fav.isFavourite(t.getDeviceId())) {
                result.add(t);
            }
        }
        return result;
    }


    /**
     * Returns the live list. Changes made by callers show up on screen and in the next pass.
     */
    public ArrayList getDisplayedDevices() {
        return  displayedDevices ;
    }

    /**
     * The main screen's most-used list becomes the displayed list the active reader is chosen from.
     */
    public void setMostUsedDevices(ArrayList devices) {
        displayedDevices.clear();
        if (devices != null) {
            displayedDevices.addAll(devices);
        }
    }

    public ArrayList getNearbyDevicesCopy() {
        return (ArrayList<DeviceTracker>)nearbyDevices.clone();
    }

    /**
     * With -1 the input list itself is returned, not a copy. Otherwise a new list without that
     * serial is returned.
     */
    private ArrayList excludeSerial(long serial, ArrayList devices) {
        if (serial == -1) {
            return devices;
        } else {
            ArrayList result = new ArrayList();

            for(DeviceTracker t : (ArrayList<DeviceTracker>)devices) {
                if (t.getDeviceId() != serial) {
                    result.add(t);
                }
            }

            return result;
        }
    }

    /**
     * Order of choice: the current reader if it is still in range; then the best favourite; then
     * the best of all readers, with the pending serial excluded in both; then the pending reader;
     * otherwise null. For example, with pending serial 7 selected and favourite 3 in range, 3 is
     * chosen and the pending serial is cleared. An empty list clears both the selection and the
     * pending serial.
     */
    public void selectActiveDevice(ArrayList devices) {
        if (devices == null || devices.size() == 0 ) {
            selectedDevice = null;
            pendingDoorSerial = -1;
        } else {
            long pendingSerial = pendingDoorSerial;
            DeviceTracker currentDevice = selectedDevice;
            DeviceTracker pendingDoor = null;
            // The pending serial is used up only when it is the current selection. That reader
            // then becomes the last fallback instead of being kept.
            if (pendingSerial != -1 && currentDevice != null && currentDevice.getDeviceId() == pendingSerial) {
                pendingDoorSerial = -1;
                pendingDoor = currentDevice;
                currentDevice = null;
            }

            if (currentDevice != null) {
                for(DeviceTracker d : (ArrayList<DeviceTracker>)devices) {
                    // Replaces the selection with this pass's tracker for the same reader, so the
                    // state is fresh.
                    if (d.getDeviceId() == selectedDevice.getDeviceId() && d.isInRange()) {
                        selectedDevice = d;
                        return;
                    }
                }
            }

            // If the pending serial did not match the selection it stays set, and it is still
            // excluded here.
            ArrayList filtered = excludeSerial(pendingSerial, devices);
            DeviceTracker best = pickBestDevice(filterFavourites(filtered));
            if (best != null && best.isInRange()) {
                selectedDevice = best;
                return;
            }

            best = pickBestDevice(filtered);
            if (best != null && best.isInRange()) {
                selectedDevice = best;
                return;
            }
            if (pendingDoor != null) {
                for(DeviceTracker d : (ArrayList<DeviceTracker>)devices) {
                    if (d.getDeviceId() == pendingDoor.getDeviceId() && d.isInRange()) {
                        selectedDevice = d;
                        return;
                    }
                }
            }
            selectedDevice = null;
        }
    }

    /**
     * Compares device ids as strings, so tracking resumes only for the same reader that failed.
     */
    public void clearPendingTwoFactor(DeviceInfo reader) {
        if (this.pendingDevice != null && this.pendingDevice.getDeviceId().equals(reader.getDeviceId())) {
            PathwayManager.getInstance().activateTracking();
            this.pendingDevice = null;
        }
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
        // A new motion provider is made on every call, even for the same activity.
        scanHelper = new UserWalkingProvider(this.activity, 5);
    }

    public void setPendingDoorSerial(long serial) {
        pendingDoorSerial = serial;
    }

    public void setLastDoorSerial(long serial) {
        lastDoorSerial = serial;
    }

    /**
     * These static helpers give the anonymous callbacks access to instance state and take the
     * instance as a parameter.
     */
    static void logInfo(DoorScanManager obj,String tag, String text) {
        obj.logDiscovery(tag, text);
    }

    static boolean isScanError() {
        return scanError;
    }

    static void setScanError(boolean error) {
        DoorScanManager.scanError = error;
    }

    static void handleScanResult(DoorScanManager instance, ArrayList deviceInfos) {
        instance.onNearbyDevicesChanged(deviceInfos);
    }

    static MainActivity getActivity(DoorScanManager instance) {
        return instance.activity;
    }
    public static ArrayList getNearbyDevices(DoorScanManager instance) {
        return instance.nearbyDevices;
    }
    static Boolean isTwoFactorFor(DoorScanManager instance, DeviceInfo reader) {
        return instance.isTwoFactorDevice(reader);
    }

    static void setScanning(DoorScanManager instance, boolean scanning) {
        instance.scanning = scanning;
    }
    static void setShakeTriggered(DoorScanManager instance, boolean trigger) {
        instance.shakeTriggered = trigger;
    }
    static void setPathwayTriggered(DoorScanManager instance, boolean trigger) {
        instance.pathwayTriggered = trigger;
    }
    static boolean isPathwayTriggered(DoorScanManager instance) {
        return instance.pathwayTriggered;
    }
    static void setBgSyncNeeded(DoorScanManager instance, boolean bg) {
        instance.bgSyncNeeded = bg;
    }
    static boolean isBgSyncNeeded(DoorScanManager instance) {
        return instance.bgSyncNeeded;
    }

    /**
     * Drops a device only while its last RSSI matches the one stored by markOutOfRange. A reader
     * that reports a different last RSSI passes again. clearOutOfRange lets all of them back in.
     */
    private ArrayList filterOutOfRange(ArrayList devices) {
        ArrayList filteredList = new ArrayList();
        Iterator iterator = devices.iterator();

        while(iterator.hasNext()) {
            DeviceInfo deviceInfo = (DeviceInfo)iterator.next();
            Integer lastRssi = (Integer)this.outOfRangeFailures.get(deviceInfo.getDeviceId());
            // containsKey is checked first, so only ids stored by markOutOfRange reach the RSSI
            // comparison.
            if (this.outOfRangeFailures.containsKey(deviceInfo.getDeviceId()) && lastRssi == deviceInfo.getLastRssi()) {
                OmcLog.debug(this.getClass(), "removeOutOfRangeDoorOpenFailDevices", deviceInfo.getDeviceName() + " Device is out-of-range connection failure device. Removing from the near by devices changed list");
            } else {
                filteredList.add(deviceInfo);
            }
        }

        return filteredList;
    }

    private long lastSyncTime = 0;
    private boolean bgSyncNeeded = true;
    boolean noChanges = false;
    /**
     * Stops when both notification settings are off or a pathway is current. For each favourite
     * reader it updates lastSeenTimes. With an activity set and no activity in front, it posts at
     * most one pathway notification per session token and one reader notification per serial not
     * yet notified or opened.
     */
    private void updateNotifications(ArrayList nearby) {
        if(!OmcSettings.isBackgroundNotifications() && !OmcSettings.isNotificationsForPathways()){
            return;
        }
        if(PathwayManager.getInstance().getCurrentPathway() != null){
            return;
        }
        NotificationHelper notificationHelper = null;
        if(activity != null) {
            notificationHelper = app.notification.NotificationHelper.getInstance(activity);
            StatusBarNotification[] statusBarNotifications = notificationHelper.getActiveNotifications2(activity);
            Long nId = null;
            // Rebuilt from the status bar, so notifications dismissed by the user may be posted
            // again.
            notificationIds.clear();
            for(int i = 0; i < statusBarNotifications.length; i++){
                nId = Long.valueOf(statusBarNotifications[i].getId());
                notificationIds.add(nId);
            }
        }

        for (DeviceTracker tracker : (ArrayList<DeviceTracker>)nearby) {
                if (!FavouriteReaderManager.getInstance().isFavourite(tracker.getDeviceId())) continue;
                // Each out-of-range report refreshes the time. The polling thread removes the
                // entry only after more than 10 seconds without one.
                if (!tracker.isInRange()) {
                    lastSeenTimes.put(tracker.getDeviceId(), new Date());
                } else {
                    lastSeenTimes.remove(tracker.getDeviceId());
                }
                if(activity != null) {
                    OMCApplication application = (OMCApplication) activity.getApplicationContext();

                    RequestEntry pathway = PathwayManager.getInstance().getPathwayByIdentifier(tracker.getDeviceId());

                    if(OmcSettings.isNotificationsForPathways() && pathway != null && tracker.isInRange() && !app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).isPathwayNotified(pathway) && !pathwayNames.contains(pathway.sessionToken) && application.hasNoActiveActivities()){
                        app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).addPathwayNotification(pathway);
                        pathwayNames.add(pathway.sessionToken);
                    }

                    if (tracker.isInRange()  && !notificationIds.contains(tracker.getDeviceId()) && !openedSerials.contains(tracker.getDeviceId()) && application.hasNoActiveActivities()) {
                        RequestEntry trackerPathway = PathwayManager.getInstance().getPathwayByIdentifier(tracker.getDeviceId());
                        if(trackerPathway != null){
                            // A reader tied to a pathway gets an alarm notification. Other readers
                            // get a device notification only when background notifications are on.
                            // The serial is recorded in either case.
                            app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).postAlarmNotification(tracker, trackerPathway);

                        }else if (OmcSettings.isBackgroundNotifications()){
                            app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).postDeviceNotification(tracker);
                        }
                        notificationIds.add(tracker.getDeviceId());
                    }
                }
            }
    }

    private HashMap lastNearbyMap = new HashMap();
    Date lastScanTime = new Date();

    private boolean batteryCheckDone = false;
    private long lastCheckTime = 0;

    /**
     * Does nothing while a sync is active. Otherwise it waits for an asynchronous sync check. When
     * no sync is needed, it scans unless this app owns UAL, in which case it locks the framework.
     */
    public void loadDoors() {
        OmcLog.debug(this.getClass(), "loadDoors", "loadDoors Called.");
        if (CredentialSyncManager.needsSync()) {
            OmcLog.debug(this.getClass(), "loadDoors", "isSyncActive - cannot start the scan now, return.");
        } else  {
            CredentialSyncManager.checkSyncBeforeScanning(new CredentialSyncManager.SyncCheckListener() {
                @Override
                public void onSyncChecked(boolean syncNeeded) {
                    if (!syncNeeded) {
                        UALFrameworkManager ualManager = UALFrameworkManager.INSTANCE;
                        if (!ualManager.isUalOwner()) {
                            loadDoorsAndScan();
                        } else {
                            ualManager.lockFramework();
                        }
                    } else {
                        return;
                    }
                }
            });
        }
    }
    /**
     * Shows the scanning label, clears caches and makes sure the foreground service is running. In
     * the background with background services off it stops the scan. Otherwise it starts discovery
     * only if no scan is active.
     */
    public void loadDoorsAndScan() {
        OmcLog.debug(this.getClass(), "loadDoors", "Starting a scan now");
        final AppLogger session = CredentialSyncManager.getSharedFramework();
        if (activity != null) {
            activity.selectReader(R.string.scanning, null);
        }
        CredentialSyncManager.clearCaches();
        Context context = CredentialSyncManager.getApplicationContext();
        if (!ForegroundService.isServiceRunning(context)) {
            ForegroundService.restartIfNeeded(context);
            OmcLog.debug(this.getClass(), "loadDoors", "Starting a FG service");
        }
        if (((OMCApplication)CredentialSyncManager.getApplicationContext()).hasNoActiveActivities() && !OmcSettings.isBackgroundServices()) {
            OmcLog.debug(this.getClass(), "loadDoors", "Starting a scan failed due to background services disabled");
            session.stopScan(null);
        } else if(!session.isScanActive()) {
            OmcLog.debug(this.getClass(), "loadDoors", "Starting a scan succeded");
            startDiscovery(false);
        }
    }
    public void loadDoorsIfNeeded() {
        OmcLog.debug(DoorScanManager.class, "loadDoorsIfNeeded", "loadDoorsIfNeeded");
        final AppLogger session = CredentialSyncManager.getSharedFramework();
        // A missing session means nothing is loaded.
        if(session != null && !session.isScanActive()) {
           loadDoors();
        }
    }

    private void logDiscovery(String tag, String text) {
        OmcLog.debug(getClass(), tag,text);
    }

    /**
     * With a sync active, it only shows the credsync label. Otherwise an asynchronous check
     * decides between running a sync and going on to scanning. Both paths then start the
     * foreground work and resume any pending two-factor open.
     */
    public void syncIfNeeded() {
        if (CredentialSyncManager.needsSync()) {
            if (activity != null) {
                activity.selectReader(R.string.credsync, null);
            }

            OmcLog.debug(this.getClass(), "syncIfNeeded", "There is an active sync!");
        } else {
            OmcLog.debug(this.getClass(), "syncIfNeeded", "Checking if a sync is needed");
            CredentialSyncManager.checkSyncBeforeScanning(new CredentialSyncManager.SyncCheckListener() {
                @Override
                public void onSyncChecked(boolean syncNeeded) {
                    if (syncNeeded) {
                            OmcLog.debug(this.getClass(), "syncIfNeeded", "Doing a sync");
                        if (getActivity(DoorScanManager.this) != null) {
                            getActivity(DoorScanManager.this).selectReader(R.string.credsync, null);
                        }

                            // The outcome arrives in onError: a null error means success and a
                            // non-null one means failure. The other callbacks do nothing here.
                            CredentialSyncManager.performSync(false, new AuthCallback() {
                                @Override
                                public void onFailure(ErrorState trError) {
                                    OmcLog.debug(this.getClass(), "credential sync completed", "Sync complete, Starting a scan");
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(ErrorState errorState) {
                                    FrameworkError error = errorState == null ? null : errorState.getTrError();
                                    OmcLog.debug(DoorScanManager.class,"syncIfNeeded", "Sync complete, error: " + (error != null ? error.toString() : "null"));
                                    try {
                                        if (InfoBottomSheetDialog.currentInstance != null) {
                                            InfoBottomSheetDialog.currentInstance.dismiss();
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    // Success order: front gate setup, sync time, onboarding
                                    // check, badges when no preferred permission is stored (0),
                                    // restart discovery, then the foreground scan and, when one
                                    // is pending, a retry of authorization.
                                    if (error == null) {
                                        // On success the front gate setup runs before the sync
                                        // time is stored, and the time is stored before the
                                        // onboarding check.
                                        FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext()).start();
                                        OmcSettings.setLastCredentialSyncTime(System.currentTimeMillis());
                                        boolean isOnboarding = OmcSettings.isOnboardWelcomeServiceEnabled();
                                        if (!isOnboarding && getActivity(DoorScanManager.this) != null) {
                                            getActivity(DoorScanManager.this).checkOnboardingState();
                                        }


                                            OmcLog.debug(this.getClass(), "syncIfNeeded", "Sync complete, Starting a scan");
                                        // A preferred permission id of 0 means none is stored yet,
                                        // so badges are loaded to set one.
                                        if (OmcSettings.getPreferredPermissionId() == 0) {
                                            loadBadgesAndPrefs(DoorScanManager.this);
                                        }
                                        restartDiscovery();
                                        if (getActivity(DoorScanManager.this) != null) {
                                            getActivity(DoorScanManager.this).startForegroundAndCheckUpdate();
                                            if (getActivity(DoorScanManager.this).pendingSerial != null) {
                                                getActivity(DoorScanManager.this).openDoorFromTwoFactor();
                                            }
                                        }
                                    } else {
                                        // On failure the scan stops, the lists and selection are
                                        // cleared, and the error is shown. A notification is
                                        // posted only in the background with background services
                                        // on and a network connection.
                                        AppLogger session = CredentialSyncManager.getSharedFramework();

                                        session.stopScan(null);
                                        DoorScanManager.getInstance().clearAll();
                                        selectedDevice = null;
                                        OMCApplication application = (OMCApplication) CredentialSyncManager.getApplicationContext();
                                        if (application != null && application.hasNoActiveActivities() && OmcSettings.isBackgroundServices()) {
                                            if (AppUtils.isNetworkConnected(CredentialSyncManager.getApplicationContext())) {
                                                app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).postSimpleNotification(application.getResources().getString(R.string.notification_credential), application.getResources().getString(R.string.sync_load_error_msg));
                                            }
                                        }

                                        if (getActivity(DoorScanManager.this) != null) {
                                            getActivity(DoorScanManager.this).selectReader(-1, error);
                                        }
                                    }

                                }

                                @Override
                                public void onResult(@Nullable DeviceInfo deviceInfo, boolean twoFactor, @Nullable ErrorState trError) {

                                }

                                @Override
                                public void onAuthResult(DeviceInfo deviceInfo, Trigger action) {

                                }

                                @Override
                                public void onDevicesFound(ArrayList devices) {

                                }
                            });

                    } else {
                            OmcLog.debug(this.getClass(), "syncIfNeeded", "no sync needed, scanning");
                        // A scan error seen earlier forces a full restart instead of the normal
                        // load.
                        if (DoorScanManager.isScanError()) {
                            DoorScanManager.setScanError(false);
                             restartDiscovery();
                        } else {
                            loadDoors();
                        }
                        if (getActivity(DoorScanManager.this) != null) {
                            getActivity(DoorScanManager.this).startForegroundAndCheckUpdate();
                            if (getActivity(DoorScanManager.this).pendingSerial != null) {
                                getActivity(DoorScanManager.this).openDoorFromTwoFactor();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Runs the same success and failure handling as syncIfNeeded, with performSync(true) and no
     * check first. On success it calls openDoorFromTwoFactor whenever an activity is set, without
     * checking pendingSerial.
     */
    public void forceSync() {
        OmcLog.debug(this.getClass(), "syncIfNeeded", "Doing a sync");
        if (activity != null) {
            activity.selectReader(R.string.credsync, null);
        }
        CredentialSyncManager.performSync(true, new AuthCallback() {
            @Override
            public void onFailure(ErrorState trError) {
                OmcLog.debug(this.getClass(), "credential sync completed", "Sync complete, Starting a scan");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ErrorState errorState) {
                // A null errorState or a null inner error both count as success.
                FrameworkError error = errorState == null ? null : errorState.getTrError();
                OmcLog.debug(DoorScanManager.class,"syncIfNeeded", "Sync complete, error: " + (error != null ? error.toString() : "null"));
                try {
                    if (InfoBottomSheetDialog.currentInstance != null) {
                        InfoBottomSheetDialog.currentInstance.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (error == null) {
                    FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext()).start();
                    OmcSettings.setLastCredentialSyncTime(System.currentTimeMillis());
                    boolean isOnboarding = OmcSettings.isOnboardWelcomeServiceEnabled();
                    if (!isOnboarding && getActivity(DoorScanManager.this) != null) {
                        getActivity(DoorScanManager.this).checkOnboardingState();
                    }
                    OmcLog.debug(this.getClass(), "syncIfNeeded", "Sync complete, Starting a scan");
                    if (OmcSettings.getPreferredPermissionId() == 0) {
                        loadBadgesAndPrefs(DoorScanManager.this);
                    }
                    restartDiscovery();
                    if (getActivity(DoorScanManager.this) != null) {
                        getActivity(DoorScanManager.this).startForegroundAndCheckUpdate();
                        getActivity(DoorScanManager.this).openDoorFromTwoFactor();
                    }
                } else {
                    AppLogger session = CredentialSyncManager.getSharedFramework();

                    session.stopScan(null);
                    DoorScanManager.getInstance().clearAll();
                    selectedDevice = null;
                    OMCApplication application = (OMCApplication) CredentialSyncManager.getApplicationContext();
                    if (application != null && application.hasNoActiveActivities() && OmcSettings.isBackgroundServices()) {
                        if (AppUtils.isNetworkConnected(CredentialSyncManager.getApplicationContext())) {
                            app.notification.NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext()).postSimpleNotification(application.getResources().getString(R.string.notification_credential), application.getResources().getString(R.string.sync_load_error_msg));
                        }
                    }

                    if (getActivity(DoorScanManager.this) != null) {
                        getActivity(DoorScanManager.this).selectReader(-1, error);
                    }
                }
            }

            @Override
            public void onResult(@Nullable DeviceInfo deviceInfo, boolean twoFactor, @Nullable ErrorState trError) {

            }

            @Override
            public void onAuthResult(DeviceInfo deviceInfo, Trigger action) {

            }

            @Override
            public void onDevicesFound(ArrayList devices) {

            }
        });
    }

    /**
     * Static entry point used by the sync callbacks.
     */
    static void loadBadgesAndPrefs(DoorScanManager doorsManager) {
        doorsManager.loadBadges();
    }

    /**
     * Stores the first badge's permission id and owner name, then initialises UAL. An empty list
     * stores nothing, so the id stays 0 and the next successful sync tries again.
     */
    private void loadBadges() {
        CredentialSyncManager.loadBadgeList(new CredentialSyncManager.BadgeListListener() {
            @Override
            public void onBadgeListReady(ArrayList badges) {
                if (badges.size() == 0) {
                    DoorScanManager.logInfo(DoorScanManager.this, "loadBadges", "badges size = 0. Returning.");
                    return;
                }

                OmcSettings.setPreferredPermissionId(((app.device.DeviceInfo) badges.get(0)).getScanResult().getPermissionId());
                OmcSettings.setPreferredPermissionOwnerName(((app.device.DeviceInfo) badges.get(0)).getScanResult().getOwnerName());
                UALFrameworkManager.INSTANCE.initUal();
                DoorScanManager.logInfo(DoorScanManager.this, "loadBadges", "PreferredPermissionId Set. " + OmcSettings.getPreferredPermissionId());
            }
        });
    }


    /**
     * With readers present, the quiet timer resets. With none, and a user that is not a geofence
     * key, the service is stopped once no reader has been seen for more than
     * ForegroundService.interval seconds. The timer then resets. For example, with an interval of
     * 60 and the last sighting 70 seconds ago, the service stops.
     */
    private void updateForegroundService(int deviceCount) {
        if (deviceCount == 0) {
            boolean notGeofenceKey = !OmcSettings.isUserGeofenceKey();
            if (isScanTimedOut(ForegroundService.interval) && notGeofenceKey) {
                final Context context = OmcSettings.getContext();
                if (ForegroundService.isServiceRunning(context)) {
                    ForegroundService.markStopping();
                    Intent intent = new Intent(context, ForegroundService.class);
                    context.stopService(intent);
                    updateScanTime();
                    OmcLog.debug(DoorScanManager.class, "stopForeGroundServiceIfBLENotDetectedForAWhile", "STOP FG Service. NO BLE Detected for " + ForegroundService.interval);
                }
            }
        } else {
            updateScanTime();
        }
    }

    /**
     * Does nothing when a scan is already active and sync is false, or when the scanning flag is
     * set. Otherwise it builds the trigger list. The running pathway's group comes first, then
     * either a shake group or a phaab group plus a turnstile group. It registers the callbacks and
     * starts the scan with that list.
     */
    public void startDiscovery(boolean sync) {

        logDiscovery("startDiscovery", "startDiscovery");
        final AppLogger session = CredentialSyncManager.getSharedFramework();
        if (session.isScanActive() && !(sync)) {
            OmcLog.debug(this.getClass(), "startDiscovery", "BLE Scan is already ON (So not starting the Scan again).");
            return;
        }

        if (scanning) {
            return;
        }

        scanning = true;
        scanFilters.clear();
        // The shake detection timings are set before any shake trigger is created below.
        PhoneShakeProvider.Companion.setDetectionWindowMillis(1000L);
        PhoneShakeProvider.Companion.setShakeEndDurationMillis(0L);
        PhoneShakeProvider.Companion.setValidityDurationMillis(1000L);


        if (PathwayManager.getInstance().hasRunningPathway()) {
            scanFilters.add(PathwayManager.getInstance().triggerGroup);
        }

        if (OmcSettings.isShakeToOpenDoorFunctionality()){
            OmcLog.debug("startDiscovery, shake enabled");

            ScanDefaultsKt.setDefaultRssiAverageParam(AppLogger.Companion, 0.0f);
            PhoneShakeTrigger shakeTrigger = PhoneShakeTrigger.factory.create(CredentialSyncManager.getApplicationContext());
            ShakeToOpenTrigger shakToOpenTrigger = new ShakeToOpenTrigger();
            ArrayList shakTriggers = new ArrayList();
            shakTriggers.add(shakeTrigger);
            shakTriggers.add(shakToOpenTrigger);
            // Groups the phone shake with the shake-to-open trigger. The group object is kept in
            // shakeFilter.
            shakeFilter = new ComplexTrigger(shakTriggers, 0 , 3);

        scanFilters.add(shakeFilter);

        }else{
            OmcLog.debug("startDiscovery, phaab enabled");

            ArrayList<PhaabReaderManager.ReaderDevice> readerDevices = PhaabReaderManager.getInstance().getReaders();
            for(PhaabReaderManager.ReaderDevice readerDevice: readerDevices){
                OmcLog.debug(String.format("Phaab registered reader name: %s serial number: %s, rssi: %s", readerDevice.getName(), readerDevice.getSerialNumber(), readerDevice.getRssi()));
            }
            ScanDefaultsKt.setDefaultRssiAverageParam(AppLogger.Companion, 0.0f);
            PhaabTrigger PhaabTrigger = new PhaabTrigger();
            ArrayList PhaabTiggers = new ArrayList();
            PhaabTiggers.add(PhaabTrigger);

            phaabFilter = new ComplexTrigger(PhaabTiggers);

            // Turnstile, phone shake and turnstile-shake triggers form one group. Phaab sensing
            // starts with the current activity, which may be null.
            TurnstileTrigger turnstileTrigger = new TurnstileTrigger();
            PhoneShakeTrigger shakeTrigger = PhoneShakeTrigger.factory.create(CredentialSyncManager.getApplicationContext());
            TurnstileShakeTrigger turnstileShake = new TurnstileShakeTrigger();
            ArrayList pathwyTriggers = new ArrayList();
            pathwyTriggers.add(turnstileTrigger);
            pathwyTriggers.add(shakeTrigger);
            pathwyTriggers.add(turnstileShake);
            pathwayFilter = new ComplexTrigger(pathwyTriggers, 0 , 3);
            scanFilters.add(phaabFilter);
            scanFilters.add(pathwayFilter);
            PhaabTrigger.startSensing(activity);
        }


        // The callbacks are set before startScan so the first results and two-factor checks reach
        // this instance.
        session.setScanCallback(scanCallback);
        session.setTwoFactorResultHandler( (deviceInfo, twoFactor, status, error) -> {
            return onTwoFactorResult((DeviceInfo) deviceInfo, (Trigger) twoFactor, (Boolean) status, (Error) error);
        });
        session.setTwoFactorCheck( (deviceInfo) -> {
            return checkTwoFactor((DeviceInfo) deviceInfo);
        });
        CredentialSyncManager.setTriggers(scanFilters);
        session.startScan(scanFilters, new Function0() {
            @Override

            public Unit invoke() {
                return null;
            }
        });
    }
    /**
     * On success the pending pathway device is cleared. On failure the device and its trigger are
     * packed for showTwoFactorError. The Unit result is null.
     */
    private Unit onTwoFactorResult(DeviceInfo device, Trigger twoFactor, Boolean status, Error error ) {
        if(status) {
            clearPendingTwoFactor(device);
            logDiscovery("DoorsManager.startDiscovery  two factor auth success on device", device.getDeviceName() + device.getDeviceId());
        } else {
            PendingDoorOpen pending = new PendingDoorOpen();
            pending.device = device;
            pending.params = twoFactor;
            showTwoFactorError(error,pending);
        }
        return null;
    }

    private Boolean checkTwoFactor(DeviceInfo device) {
        return isTwoFactorDevice(device);
    }
    /**
     * Only a non-null reader whose device name both begins and ends with "yy" counts as
     * two-factor. "yy" alone matches, because the prefix and suffix overlap.
     */
    private Boolean isTwoFactorDevice(DeviceInfo info) {
        if (info != null && info.getDeviceName().startsWith("yy") && info.getDeviceName().endsWith("yy")) {
            return true;
        }
        return false;
    }
    /**
     * Opens the door through DoorManager only when the two-factor open succeeded. The error is not
     * used.
     */
    private static Unit resetDoorState(Boolean status, Error error) {

            if(status) {

                    DoorManager.getInstance().openDoor();
            }

        return null;
    }

    /**
     * Chooses by comparing the error message with ErrorType names. Passcode not set shows a dialog
     * whose positive button opens the system new-password screen. Canceled and unknown errors show
     * the same message. A background-state failure posts a notification and pauses pathway
     * tracking when the pathway group fired.
     */
    public void showTwoFactorError(Error error, PendingDoorOpen pending) {
        String title = CredentialSyncManager.getApplicationContext().getString(2131821143);
        if (error.getMessage().equals(ErrorType.TwoFactorAuthPasscodeNotSet.toString())) {
            String message = CredentialSyncManager.getActivity().getString(2131821055);
            DialogHelper.showDialog(CredentialSyncManager.getActivity(), title, message, CredentialSyncManager.getActivity().getString(2131820806),
                    CredentialSyncManager.getActivity().getString(2131820961), new DialogHelper.ButtonCallback() {
                @Override
                public void onButtonClicked(DialogHelper.ButtonType button) {
                    if (button == DialogHelper.ButtonType.Positive) {
                        Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                        CredentialSyncManager.getActivity().startActivity(intent);
                    }
                }
            });
            return;
        }
        String message;
        if (error.getMessage().equals(ErrorType.TwoFactorAuthFailed.toString())) {
            message = CredentialSyncManager.getActivity().getString(2131821147);
        } else {
            if (error.getMessage().equals(ErrorType.TwoFactorAuthCanceled.toString())) {
                String canceledMessage = CredentialSyncManager.getActivity().getString(2131821146);
                DialogHelper.showDialog(CredentialSyncManager.getActivity(), title, canceledMessage, CredentialSyncManager.getActivity().getString(2131820986),
                        null, null);
                return;
            }
            if (error.getMessage().equals(ErrorType.TwoFactorAuthUnknownError.toString())) {
                String unknownMessage = CredentialSyncManager.getActivity().getString(2131821146);
                DialogHelper.showDialog(CredentialSyncManager.getActivity(), title, unknownMessage, CredentialSyncManager.getActivity().getString(2131820986),
                        null, null);
                return;
            }
            if (error.getMessage().equals(ErrorType.TwoFactorAuthFailedWithBackgroundState.toString())) {
                // Compared by identity, so only the very group object given to the scan counts as
                // a pathway trigger.
                if (pending.params == PathwayManager.getInstance().triggerGroup) {
                    pendingDevice = pending.device;
                    PathwayManager.getInstance().stopTracking();
                }
                if (pending.device != null) {
                    NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext())
                            .postTwoFactorNotification(CredentialSyncManager.getApplicationContext().getString(2131821066),
                            CredentialSyncManager.getApplicationContext().getString(2131820818) + " " + pending.device.getDeviceName(), "twoFactorAuh", pending.device.getDeviceId());
                }
                return;
            }
            message = "";
        }
        // A plain failure or an unmatched error uses the same dialog. The unmatched case has an
        // empty message. The dialog is skipped while the biometric prompt's fragment is showing.
        if (!isPathwayFragmentShown(CredentialSyncManager.getActivity())) {
            DialogHelper.showDialog(CredentialSyncManager.getActivity(), title, message, CredentialSyncManager.getActivity().getString(2131820986), null,
                    null);
        }
    }

    /**
     * Keeps the callback in a field, so only the latest request is told of errors. Error delivery
     * goes through the main activity's UI thread, so an activity must be set. A two-factor result
     * counts as a most-used reader.
     */
    public void requestDoorOpen(DeviceInfo reader, DoorManager.DoorOpenCallback doorOpenCallback) {
        this.callback = doorOpenCallback;
        CredentialSyncManager.openDoor(reader, new AuthCallback() {
            @Override
            public void onAuthResult(DeviceInfo deviceInfo, Trigger action) {

            }

            @Override
            public void onError(ErrorState errorState) {
                getActivity(DoorScanManager.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DoorScanManager.this.callback.onComplete(errorState);
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure(ErrorState trError) {
                Log.e("onCredentialSync", "called");
            }

            @Override
            public void onResult(@Nullable DeviceInfo deviceInfo, boolean twoFactor, @Nullable ErrorState trError) {
                if (twoFactor) {
                    MostUsedReaderManager.getInstance().recordUse(Long.parseLong(deviceInfo.getDeviceId()));
                }
            }

            @Override
            public void onDevicesFound(ArrayList devices) {

            }
        });
    }

    /**
     * Does nothing while the door is cancelling. After setupDevice, a call while unlocking cancels
     * the open. Otherwise a two-factor reader opens through the framework, with resetDoorState
     * finishing the open, and any other reader opens directly.
     */
    public void openDoor(DeviceInfo reader, boolean twoFactor) {
            OmcLog.debug(DoorScanManager.class, "OpenDoor_Flow", reader.getDeviceName() + " opening door.");
            final DoorManager doorManager = DoorManager.getInstance();
            if(doorManager.getDoorState() == DoorManager.DoorState.cancellingState) {
                OmcLog.debug(DoorScanManager.class, "OpenDoor_Flow", reader.getDeviceName() + "door state is cancelling open door.");
                return;
            }
            doorManager.setupDevice(reader);
        if (doorManager.getDoorState() == DoorManager.DoorState.unLockingState) {
            doorManager.cancelDoorOpen();
            OmcLog.debug(DoorScanManager.class, "OpenDoor_Flow", reader.getDeviceName() + " cancelling open door.");
        } else {
            if (twoFactor) {
                OmcLog.debug(this.getClass(), "OpenDoor_Flow", "2 factor enabled -> open the door " + reader.getDeviceId());
                CredentialSyncManager.getSharedFramework().openDoorWithTwoFactor(reader, new Trigger(), (status,error) -> {
                    return resetDoorState((Boolean) status, (Error)error);
                });
            } else {
                        doorManager.openDoor();
            }
        }
    }

    public void startTimeoutThread() {
        (timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000L);
                        // stop once this thread has been replaced or cleared
                        if (timeoutThread != Thread.currentThread()) {
                            return;
                        }
                        // Each sweep is posted to the activity's UI thread, and is skipped while no
                        // activity is set.
                        if (getActivity(DoorScanManager.this) == null) {
                            continue;
                        }
                        getActivity(DoorScanManager.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // forget devices that have been out of range for more than 10 seconds
                                Iterator iterator = lastSeenTimes.keySet().iterator();
                                while (iterator.hasNext()) {
                                    Long serial = (Long) iterator.next();
                                    long deviceId = serial;
                                    // Clears the delivered notification, the notification and
                                    // opened records, and the pathway token, so the reader can
                                    // notify again when it returns.
                                    if (DeviceSecurity.secondsBetween(new Date(), (Date) lastSeenTimes.get(serial)) > 10) {
                                        NotificationHelper.getInstance(getActivity(DoorScanManager.this)).removeDeliveredNotifications(deviceId);
                                        notificationIds.remove(serial);
                                        openedSerials.remove(serial);
                                        RequestEntry pathway = PathwayManager.getInstance().getPathwayByIdentifier(deviceId);
                                        if (pathway != null) {
                                            pathwayNames.remove(pathway.sessionToken);
                                        }
                                        iterator.remove();
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // keep polling when interrupted
                    }
                }
            }
        })).start();
    }

    /**
     * Stops the scan and phaab sensing and clears the scanning flag only when a session exists. It
     * then empties the shown list. Exceptions are printed and logged, not rethrown.
     */
    public void stopDiscovery() {
        try {
            AppLogger session = CredentialSyncManager.getSharedFramework();
            if (session != null) {
                OmcLog.debug(getClass(), "stopDiscovery", "Stop ongoing scan");
                session.stopScan(null);
                PhaabTrigger.stopSensing();
                scanning = false;
            }
            displayedDevices.clear();
            activity.refreshReaderList();
        } catch (Exception e) {
            e.printStackTrace();
            OmcLog.debug(getClass(), "stopDiscovery", "Exception: " + e.toString());
        }
    }

    @Override
    public void onDoorOpened(DeviceInfo reader) {
        lastTapTime = System.currentTimeMillis() / 1000L;
        lastDoorSerial = reader != null ? Long.parseLong(reader.getDeviceId()) : 0L;
        loadDoorsIfNeeded();
        DoorManager.getInstance().addDelegate(getInstance());
    }

    @Override
    public void onDoorOpenFailed(FrameworkError error, DeviceInfo reader) {
        // Like a success, a failure reloads if idle and registers again. No error details are
        // used.
        loadDoorsIfNeeded();
        DoorManager.getInstance().addDelegate(getInstance());
        logDiscovery("", "");
    }

    /**
     * The door-state callbacks from here down are empty. This class reacts only to open outcomes.
     */
    @Override
    public void onUnlocking() {
    }

    @Override
    public void onUnlocked() {
    }

    @Override
    public void onCancelling() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onCancelComplete(DeviceInfo reader) {
    }

    /**
     * Carries a failed two-factor device and the trigger group that fired it into
     * showTwoFactorError.
     */
    public static class PendingDoorOpen {
        public Trigger params = null;
        public DeviceInfo device = null;
    }


}
