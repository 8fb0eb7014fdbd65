package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Runs device discovery scans, aggregates the scan results and notifies the discovery listeners.
 */
class DeviceScanner implements BluetoothScanner.DeviceListener, BluetoothStateReceiver.BluetoothStateListener, AppStateTracker.AppStateListener {

    final BluetoothScanner        scanner;

    private final Context                  context;

    /**
     * In milliseconds; replaced from the session in startDiscovery.
     */
    private long        updateIntervalMs        = 1000L;
    private long        scanRestartIntervalMs   = 500L;
    /**
     * In seconds, not milliseconds.
     */
    private float       maxTimeSinceUpdate      = 10.0F;
    private int         rssiThreshold           = -120;
    private long        lastUpdateTime;
    private long        lastDiscoveryUpdate     = 0;
    private long        lastScanStartMs         = 0;
    private long        lastBeaconMs            = 0;
    private long        discoveryStartMs        = 0;
    private boolean     discoveryFlag;
    private long        lastDeviceCount;
    private boolean     includeOtherIds = false;
    private long        discoveryTimeoutSeconds = 0;
    private boolean     passiveScanEnabled = false;
    /**
     * Start of the 30 second window executeScan uses to count scan starts.
     */
    private long        scanCountWindowStart = 0;
    private int         scanCheckCount = 0;
    private ScanMode    beaconLoggingMode = ScanMode.Off;
    private boolean     beaconLogging = false;

    private String      scanId = "";
    private String      appName = "";
    private String      sessionTag = "";
    private String      deviceTag = "";

    /**
     * Nearby devices keyed by serial number as a long.
     */
    private final LongSparseArray<AccessDevice>               devicesByKey            = new LongSparseArray<AccessDevice>();
    /**
     * Permission records per beacon timestamp; cleared together with the other caches.
     */
    private final LongSparseArray<ArrayList<TrCookieRecord>>  listCache               = new LongSparseArray<>();
    private final LongSparseArray<Boolean>                    authorizedCache         = new LongSparseArray<>();
    /**
     * System auth lookups per system code, including false results.
     */
    private final LongSparseArray<Boolean>                    systemAuthCache         = new LongSparseArray<>();
    /**
     * Owner system codes per module serial. This survives startDiscovery and is only cleared in
     * reloadCredentials.
     */
    private final LongSparseArray<Long>                       ownerSystemCodeCache    = new LongSparseArray<>();

    private UUID[]              scanUuids = null;
    private ScanSettings        scanSettings = null;
    private ArrayList           scanFilters = null;

    private ConnectionConfig    sessionOptions;

    private ScanConfig        discoverySession;

    /**
     * Serials excluded from quick connect.
     */
    private final ArrayList<String>           interruptedDevices      = new ArrayList<String>();
    /**
     * Beacon names already logged in First mode.
     */
    private final ArrayList<String>           pendingNames            = new ArrayList<String>();

    /**
     * These static accessors let the inner CredentialFilter reach private state of its enclosing
     * scanner.
     */
    static boolean getDiscoveryFlag(DeviceScanner scanner) {
        return scanner.discoveryFlag;
    }

    static Long lookupOwnerCode(DeviceScanner scanner, long serialNumber) {
        return scanner.lookupSystemCode(serialNumber);
    }

    static void logStatic(String method, String message, Object [] params) {
        log(method, message, params);
    }

    static boolean hasCredential(DeviceScanner scanner, AdvertisementFrame beacon) {
        return scanner.isAuthorizedDevice(beacon);
    }

    static boolean hasSystemAuthCookie(DeviceScanner scanner, long serial) {
        return scanner.checkSystemAuth(serial);
    }

    static void handleBeacon(DeviceScanner scanner, AdvertisementFrame frame) {
        scanner.logBeaconIfNeeded(frame);
    }

    DeviceScanner(Context context, BluetoothStateReceiver bluetoothReceiver) {
        this.context = context;
        this.scanner = new BluetoothScanner(context);

        // hook device and bluetooth radio state listeners
        bluetoothReceiver.addListener(this);
        AppStateTracker.addStateListener(this);
    }

    void startDiscovery(ScanConfig session, ConnectionConfig options) {

        // reject discovery prior to API init
        if (!TRDatabase.sharedInstance().hasAuthorizedWithServer()) {
            // Rejected with a closing error before any state changes.
            notifyDiscoveryError(session, true, new FrameworkError(TrErrorCode.TRFrameworkErrorApiNotInitialized));
            return;
        }

        FrameworkError error = checkBluetoothError();
        if (error != null) {
            notifyDiscoveryError(session, true, error);
            return;
        }

        boolean forceLegacy = TRFramework.isSyncRequested();
        error = FrameworkError.checkBluetoothPermissions(this.context, forceLegacy);
        // A permission error is reported as non-closing, and discovery still continues.
        if (error != null) {
            notifyDiscoveryError(session, false, error);
        }

        // A different running session is ended with a closing cancellation error before the new
        // one replaces it. Restarting the same session sends nothing.
        if (discoverySession != null && discoverySession != session) {
            // always close other running sessions
            notifyDiscoveryError(discoverySession, true, new FrameworkError(TrErrorCode.TRFrameworkErrorDiscoveryCancelled));
        }

        // save the current session
        this.discoverySession = session;
        this.sessionOptions   = options;

        // update timing
        this.updateIntervalMs        = (long) (discoverySession.getUpdateFrequency() * 1000);
        // Session values are in seconds and are truncated to whole milliseconds. An update
        // frequency of 1.5 gives 1500 ms, and a watchdog timeout of 0.0005 gives 0 ms.
        this.scanRestartIntervalMs   = (long) (discoverySession.getScanRestartWatchdogTimeout() * 1000);
        // Kept in seconds to match getSecondsSinceUpdate.
        this.maxTimeSinceUpdate      = (discoverySession.getOutOfRangeTimeout());
        this.rssiThreshold           = (discoverySession.getRssiOutOfRangeFilterLevel());

        // allow the permission overrides
        if (discoverySession.getIncludeOwnerPermissions() != null) {
            this.includeOtherIds = discoverySession.getIncludeOwnerPermissions();
        } else {
            // fall back to the cookie cache setting
            this.includeOtherIds = CookieCache.getInstance().isPinCodeReleaseShackleEnabled();
        }
        // Kept in seconds; startNoDeviceTimer multiplies it by 1000.
        this.discoveryTimeoutSeconds = discoverySession.sequence;

        // copy local beacon logger params
        this.beaconLoggingMode = discoverySession.getLoggingMode();
        this.beaconLogging = TRFramework.supportsFeatureStatic(TaskType.BeaconLogging);
        // A new scan id per discovery ties logged beacon records to this run. These values are
        // stamped on every BeaconRecord written by logBeaconIfNeeded.
        this.scanId = DataConverter.randomUuid();
        this.appName = TRFramework.VERSION;
        this.sessionTag = DeviceInfo.getOsVersion();
        this.deviceTag = DeviceInfo.getDeviceModel();

        // rebuild scan filters
        this.scanFilters = this.buildFilters();
        // Filters, settings and UUIDs read discoverySession, so they must be built after it is
        // assigned above. RssiFilter captures this session's filter level.
        this.scanSettings = this.getScanSettings();
        this.scanUuids = this.getScanUuids();

        // allow passive scanning option
        this.passiveScanEnabled = forceLegacy;

        // clean up any old state
        this.discoveryStartMs = System.currentTimeMillis();
        if (this.discoverySession != null) {
            this.discoverySession.startTimeMs = lastScanStartMs;
        }
        // Per-session caches are reset so that results from an earlier session are not reused.
        // ownerSystemCodeCache is kept and only reloadCredentials clears it.
        this.devicesByKey.clear();
        this.authorizedCache.clear();
        this.systemAuthCache.clear();
        this.listCache.clear();
        this.interruptedDevices.clear();
        // CredentialFilter reads this through getDiscoveryFlag on every beacon.
        this.discoveryFlag = discoverySession.isFilterByPermission();
        // cleanup more beacon state
        this.discoverySession.startTimeMs = System.currentTimeMillis();
        // Resets First-mode beacon logging so each name is logged once per discovery.
        this.pendingNames.clear();

        // hook TR framework
        this.scanner.setRunning(true);

        // log framework telemetry
        log("startDiscovery", String.format(Locale.US, "Scan Started, OutOfRangeTimeout: %f, UpdateFrequency: %f, RSSI Filter: %d, RSSI Avg Param: %f, ScanId: %s, BeaconLoggingMode: %s", session.getOutOfRangeTimeout(), session.getUpdateFrequency(), session.getRssiFilterLevel(), session.getRssiAverageParam(), this.scanId, this.beaconLoggingMode));

        // try to resume any paused sessions
        reconnectSessions();

        // kick off scanning
        executeScan("startDiscovery");

        // start the update timer
        startUpdateTimer();

        // notify discovery started
        notifyDiscoveryStarted(this.discoverySession);

        // start the scan interval timer
        this.scheduleBeaconCheck();

        // start discovery timeout timer if any
        startNoDeviceTimer();
    }

    void onSessionStarted(final BrokerSession session) {
        // RSSI is polled at the discovery update interval.
        session.requestSessionInfo(context, this.updateIntervalMs, peripheral -> onRssiPollTick(session, peripheral));
    }

    void pauseDiscovery() {
        log("pauseDiscovery", "Pausing discovery");
        // The session and device list are kept so resumeDiscovery can restart scanning. The
        // no-device timer keeps running.
        if (discoverySession != null) {
            // stop all active connections
            stopAllSessions();

            // cancel timer
            cancelUpdateTimer();
            cancelRestartTimer();
            cancelPassiveSwitchTimer();

            // stop scanning
            scanner.stopScanning();

            // notify caller
            notifyDiscoveryPaused(discoverySession);
        }
    }

    void onSessionEnded(final BrokerSession session, SessionRecord result) {

        session.disposeTransport();

        FrameworkError error = FrameworkError.fromSessionResult(result);
        // Errors only act when the session is linked to a device. A null error leaves state
        // unchanged.
        if (error != null && session.getDeviceLink() != null) {

            final AccessDevice device = session.getDeviceLink();

            // a bluetooth error removes the device from discovery
            switch (error.getErrorCode()) {

                case TRFrameworkErrorDeviceConnectionFailure:
                case TRFrameworkErrorBTLEDisconnected:
                case TRFrameworkErrorDeviceCommunicationFailure:

                    // Bluetooth failures drop the device entirely. It comes back only when a later
                    // beacon is accepted as a new device.
                    Logger.logError(this.getClass(), "handleSessionEnded", "Session ended with bluetooth error for broker: " + device.getSerialNumber());

                    // remove device altogether from discovery
                    devicesByKey.remove(device.getSerialNumberAsLong());
                break;

                default:

                    // Other errors keep the device but block quick connect for it until
                    // onSessionInterrupted or resetDevice removes the serial. ArrayList
                    // allows duplicates and remove drops a single entry, so each add needs its own
                    // removal.
                    String serial = device.getSerialNumber();
                    if (serial != null) {
                        interruptedDevices.add(serial);
                    }

                    break;
            }
        }
    }

    void reloadCredentials() {

        try {

            if (discoverySession != null) {

                // flush all caches
                authorizedCache.clear();
                systemAuthCache.clear();
                listCache.clear();
                // Caches are flushed before the device loop so isAuthorizedDevice rereads the
                // current credentials.
                this.scanner.resetScanner();

                // clear cache for owner permissions
                this.ownerSystemCodeCache.clear();

                // for each device, check the access code and remove unauthorized ones
                boolean changed = false;
                final ArrayList<Long> removed = new ArrayList<>();
                // Removals are collected here and applied after the loop, because removing by key
                // while indexing would shift valueAt positions and skip entries.
                for (int index = 0; index < devicesByKey.size(); index ++) {
                    final AccessDevice device = devicesByKey.valueAt(index);
                    if (null != device && !isAuthorizedDevice(device.getPeripheral())) {

                        // mark for removal
                        removed.add(device.getSerialNumberAsLong());

                        // remove credential record
                        if (device.getPeripheral() != null) {
                            scanner.forgetDevice(device.getPeripheral().getMacAddress());
                        }

                        // remove session records if open
                        closeAuthenticatedSessions(device.getSerialNumber());

                        // update flag
                        changed = true;
                    }
                }

                for (Long serial : removed) {
                    devicesByKey.remove(serial);
                }
                if (changed) {
                    // A null list reaches listeners as an empty list.
                    notifyDeviceListChanged(discoverySession, null);
                }
            }

        } catch (Exception e) {
            logException("reloadCredentialsFromDb", e);
        }
    }

    void resumeDiscovery() {

        log("resumeDiscovery", "Resuming discovery");
        if (discoverySession != null) {

            // try to reconnect to any paused sessions
            reconnectSessions();

            // trigger a scan now
            executeScan("resumeDiscovery");

            // restart update timer
            startUpdateTimer();

            // notify discovery resumed
            notifyDiscoveryResumed(discoverySession);

            // start the scan watchdog
            this.scheduleBeaconCheck();
        }
    }

    void stopDiscovery() {

        log("stopDiscovery","Stopping discovery");

        // stop all active sessions
        stopAllSessions();

        // cancel timers
        cancelUpdateTimer();
        cancelRestartTimer();

        // cancel noDeviceFound Timer
        cancelNoDeviceTimer();

        cancelPassiveSwitchTimer();

        // stamp stop time on discovery session
        if (this.discoverySession != null) {
            this.discoverySession.stopTimeMs = System.currentTimeMillis();
        }

        // save for callback
        ScanConfig closing = discoverySession;
        // Cleared before stopScanning and the callback so that pending restart and update handlers
        // see no session and return early.
        discoverySession = null;

        // hook TR framework
        this.scanner.stopScanning();

        // notify listeners
        notifyDiscoveryEnded(closing);
    }

    private ArrayList filterDevices(ScanConfig session, ArrayList<AccessDevice> rawDevices) {

        // final output
        final ArrayList<AccessDevice> filtered = new ArrayList<>();

        // A device with N permission records yields N entries. A device with none is kept only
        // when not filtering by permission.
        for (AccessDevice device : rawDevices) {

            // look up the permissions for this device
            ArrayList<TrCookieRecord> permissions = loadDevicesFor(device.getPeripheral());

            // check for tracking code
            PendingTracking tracking = PendingTracking.lookup(device);
            if (tracking != null) {
                device.encodedSummary = tracking.trackingCode;
            } else {
                // Cleared when no tracking entry exists so a stale code is not carried into the
                // next update.
                device.encodedSummary = null;
            }

            // Expand multiple permissions into unique copies
            if (permissions != null && permissions.size() > 0) {

                // determine what kind of permission this device has
                boolean ownerLevel = false;
                boolean keyLevel = false;
                // Flags are computed over all permissions first, so every copy gets the same
                // setHasKdp and setHasKop values.
                for (TrCookieRecord permission : permissions) {
                    if (permission.isDeviceKeyType()) {
                        ownerLevel = true;
                    }
                    if (permission.isAccessTypeKey()) {
                        keyLevel = true;
                    }
                }

                // copy for each permission credential
                for (TrCookieRecord permission : permissions) {

                    // we have a match, create a copy with permission info
                    AccessDevice copy = new AccessDevice();
                    AdvertisementFrame peripheral = device.getPeripheral();
                    copy.updateFromResponse(peripheral, permission, session);
                    copy.updateFrom(device);
                    copy.setHasKdp(ownerLevel);
                    copy.setHasKop(keyLevel);
                    filtered.add(copy);
                }

            } else if (!session.isFilterByPermission()) {
                // no permission filtering, keep the device as is
                filtered.add(device);
            }
        }

        return filtered;
    }

    /**
     * Sorts the devices by RSSI and expands them per permission.
     * @param session the discovery session
     */
    private ArrayList sortAndFilter(ScanConfig session, ArrayList<AccessDevice> devices) {
        // Sorts the caller's list in place before the per-permission expansion.
        devices.sort(AccessDevice.rssiComparator(false));
        return filterDevices(session, devices);
    }

    private ArrayList buildFilters() {
        ArrayList filters = new ArrayList();
        // RssiFilter is added only when there is a session; CredentialFilter is always present.
        if (discoverySession != null) {
            filters.add(new RssiFilter(discoverySession));
        }
        filters.add(new CredentialFilter());
        return filters;
    }

    private ScanSettings getScanSettings() {
        if (this.discoverySession != null) {
            return this.discoverySession.getScanSettings();
        }
        return null;
    }

    private UUID[] getScanUuids() {
        if (this.discoverySession != null) {
            // Scans are limited to the FEA7 service UUID. Without a session this returns null.
            return new UUID[]{
                    ServiceUuids.FEA7_SERVICE_UUID
            };
        }
        return null;
    }

    @Override
    public void onIdleModeChanged(boolean isActive) {
    }

    private void executeScan(String method) {
        // record the scan start time
        this.lastScanStartMs = System.currentTimeMillis();

        log("executeScan", "Start Scanning Now from: " + method);

        // log count for diagnostics
        if (scanCheckCount == 0) {
            scanCountWindowStart = System.currentTimeMillis();
            scanCheckCount = 1;
        } else {
            // reset detection window if 30 sec has passed since first count
            long scanCountTimeDiff = System.currentTimeMillis() - scanCountWindowStart;
            // A start within 30000 ms of the window start adds to the count. A later start opens a
            // new window with a count of one.
            if (scanCountTimeDiff < 30 * 1000) {
                scanCheckCount ++;
            } else {
                // start counting again
                scanCountWindowStart = System.currentTimeMillis();
                scanCheckCount = 1;
            }
        }
        logDebug("executeScan", "ScanCheckCount: " + scanCheckCount + ", ScanCheckStartTime: " + DateUtils.formatIso8601(scanCountWindowStart));

        // The fifth scan start inside one 30 second window trips this guard. The restart then
        // waits until the window ends plus one second: a window opened at 10000 ms and checked at
        // 22000 ms gives 10000 + 30000 - 22000 + 1000 = 19000 ms.
        if (scanCheckCount >= 5) {

            logDebug("executeScan", "WARNING - System is not scanning!!!");

            long start = scanCountWindowStart;
            long timePassed30Sec = start + (30 * 1000);
            long resumeScanDelay = (timePassed30Sec - System.currentTimeMillis()) + 1000;

            FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorScanningTooFrequently);
            error.setSuggestion("Scanning too frequently, scan will automatically resume in " + resumeScanDelay + " milliseconds.");

            // Reported as non-closing, so discovery stays set up and the restart timer resumes it.
            // Passing true below schedules the restart even while the scanner reports it is
            // scanning.
            notifyDiscoveryError(this.discoverySession, false, error);

            // resume scanning after the watchdog period passes
            scheduleScanRestart(resumeScanDelay, true);
            return;
        }

        // start active or passive scanning
        startScanning();
    }

    /**
     * Notify listeners on the scan results.
     */
    private synchronized void handleDiscoveryUpdate() {

        // ignore local errors
        try {

            // skip the update if the timer fires too often
            long timeSinceLast = timeSinceLastUpdate();
            // Ticks arriving sooner than updateIntervalMs after lastDiscoveryUpdate are dropped.
            if (timeSinceLast < this.updateIntervalMs) {
                logDebug("handleDiscoveryUpdateTimer", "Discovery update timer is firing too often! Frequency is " + this.updateIntervalMs + ", and time since last fire was " + timeSinceLast);
                return;
            }

            if (discoverySession != null) {

                logDebug("handleDiscoveryUpdateTimer", "Time: " + DateUtils.formatTime(System.currentTimeMillis()));

                // check for bluetooth state errors
                FrameworkError error = checkBluetoothError();

                // A bluetooth error ends discovery entirely, and a closing error is sent first.
                if (error != null) {
                    // stop scanning and notify the API
                    logDebug("handleDiscoveryUpdateTimer", "Bluetooth error, stopping scan");
                    notifyDiscoveryError(discoverySession, true, error);
                    stopDiscovery();
                    return;
                }

                // update and send out discovery results
                boolean changes = false;
                StringBuilder result = new StringBuilder("\n\n ***** Discovery Update Timer ***** ");
                ArrayList<AccessDevice> inrange = new ArrayList<>();

                long scanTime = System.currentTimeMillis() - discoveryStartMs;
                result.append(String.format(Locale.US, "\n Last Update: %s, Scan Duration: %s", DateUtils.formatTime(lastUpdateTime), DateUtils.formatDuration(scanTime, false)));

                for (int index = 0; index < devicesByKey.size(); index++) {

                    // get the current device
                    AccessDevice nearby = devicesByKey.valueAt(index);

                    // determine if device has disconnected and shouldn't be visible in discovery
                    float interval = nearby.getSecondsSinceUpdate();

                    // determine if we timed out relative to last update
                    Peripheral.ConnectionStatus conn = Peripheral.ConnectionStatus.Disconnected;
                    if (nearby.getPeripheral() != null) {
                        conn = nearby.getPeripheral().getConnectionStatus(context);
                    }
                    // A device times out only when it is disconnected and its last update is older
                    // than maxTimeSinceUpdate seconds. A connected device stays listed however old
                    // its beacon is.
                    boolean timedOut = conn == Peripheral.ConnectionStatus.Disconnected && interval > this.maxTimeSinceUpdate;

                    // also check against RSSI filter
                    boolean rssiOutOfRange = nearby.getRssiOrMinValue() < this.rssiThreshold;

                    result.append(String.format(Locale.US, "\n %s, rssi: %d, %s, timeSinceUpdate: %.2f, outOfRange: %d, rssiBelowThreshold: %d, DoorOpen: %d, DoorUnlocked: %d, PrivacyBolt: %d, RTC Reset Required: %d",
                            nearby.getSerialNumber(),
                            nearby.getRssiOrMinValue(),
                            conn.toString(),
                            interval, timedOut ? 1 : 0,
                            rssiOutOfRange ? 1 : 0,
                            nearby.isDoorOpen() ? 1 : 0,
                            nearby.isDoorUnlocked() ? 1 : 0,
                            nearby.isDeadbolt() ? 1 : 0,
                            nearby.isRtcResetRequired() ? 1 : 0));

                    // stale connections are ignored, out of range ignored
                    if (!timedOut && !rssiOutOfRange) {
                        inrange.add(nearby);
                    }

                    // determine if anything has changed in the UI
                    if (timedOut || rssiOutOfRange || nearby.getLastUpdatedMillis() > lastUpdateTime ) {
                        changes = true;
                    }

                }   // end devices loop

                // check for out of range or new devices
                if (this.lastDeviceCount != inrange.size()) {
                    changes = true;
                    logDebug("handleDiscoveryUpdateTimer", "Device count changed from last update, triggering notify to UI");
                }

                result.append(String.format(Locale.US, "\n %sChanges since last update", changes ? "" : "No "));
                logDebug("handleDiscoveryUpdateTimer", "\n\n" + result.toString() + "\n\n");

                if (changes) {
                    // new inventory status at this time
                    this.lastUpdateTime     = System.currentTimeMillis();
                    this.lastDeviceCount    = inrange.size();

                    // inrange is sorted in place and expanded per permission before listeners get
                    // it.
                    notifyDeviceListChanged(discoverySession, inrange);
                }
            }

        } catch (Exception e) {
            logException("handleDiscoveryUpdateTimer", e);
        }
    }

    private ArrayList<TrCookieRecord> loadDevicesFor(AdvertisementFrame frame) {
        if (frame == null) {
            return null;
        }

        // pre loaded devices for this module key doesn't change, use cache
        long lookupSerial = frame.getTimestamp();
        final long targetSerial = frame.getSequence();
        ArrayList<TrCookieRecord> permissions = listCache.get(lookupSerial);
        if (permissions != null) {
            return permissions;
        }

        // keep locally, a device can have both at the same time
        permissions = new ArrayList<>();

        // must first match the key ID (timestamp) that was broadcasted
        ArrayList<TrCookieRecord> ownerDeviceLevel;
        // Eight-mode beacons read the protobuf cookie store and others read the legacy store. Both
        // lookups use the same key.
        if (frame.supportsEightMode()) {
            ownerDeviceLevel = CookieCache.getInstance().getProtobufKeyDevicePermissionCookies(lookupSerial);
        } else {
            ownerDeviceLevel = CookieCache.getInstance().getLegacyKeyDevicePermissionCookies(lookupSerial);
        }
        if (ownerDeviceLevel != null) {
            permissions.addAll(ownerDeviceLevel);
        }

        // Owner-level records are added only when includeOtherIds is set, either from the session
        // override or from the cookie cache setting.
        if (includeOtherIds) {
            // now add any owner permission records matching the sequence from the broadcast
            ArrayList<TrCookieRecord> ownerKeyLevel;
            if (frame.supportsEightMode()) {
                ownerKeyLevel = CookieCache.getInstance().getProtobufKeyOwnerPermissionCookies(targetSerial);
            } else {
                ownerKeyLevel = CookieCache.getInstance().getLegacyKeyOwnerPermissionCookies(targetSerial);
            }
            if (ownerKeyLevel != null) {
                permissions.addAll(ownerKeyLevel);
            }
        }

        // save in cache for later
        listCache.put(lookupSerial, permissions);
        // An empty list is cached too, so a device with no permissions is not looked up again
        // until the caches are cleared.
        return permissions;
    }

    private boolean isAuthorizedDevice(AdvertisementFrame frame) {
        if (frame == null) {
            return false;
        }

        // check the cache first
        boolean authorized = false;
        long lookupSerial = frame.getTimestamp();
        // False results are cached as well. reloadCredentials and startDiscovery clear this cache
        // so that newly added credentials take effect.
        Boolean cached = authorizedCache.get(lookupSerial);
        if (null != cached) {
            return cached;
        }

        // check if have deviceLevel level keys
        ArrayList<TrCookieRecord> cookies = loadDevicesFor(frame);
        if (cookies != null && cookies.size() > 0) {

            // we have a match
            authorized = true;
        }

        // save for next run
        authorizedCache.put(lookupSerial, authorized);

        // return result
        return authorized;
    }

    private boolean checkSystemAuth(long systemCode) {
        Boolean authorized = systemAuthCache.get(systemCode);
        if (authorized == null) {
            authorized = TRDatabase.sharedInstance().hasSystemAuthCookie(systemCode);
            systemAuthCache.put(systemCode, authorized);
        }
        return authorized;
    }

    private void scheduleScan(long delay) {
        scheduleScanRestart(delay, false);
    }

    private void startUpdateTimer() {

        // stop previous timer if any
        cancelUpdateTimer();

        // reset the update timer for watchdog
        lastDiscoveryUpdate  = 0;
        // Cancelled first so only one repeating update timer exists. Resetting lastDiscoveryUpdate
        // keeps the first tick from being skipped by the interval guard.
        new ScanTimer(TR_DISCOVERY_UPDATE_TIMER, this.updateIntervalMs, true, null, this::onUpdateTimer).start();
    }

    private void startNoDeviceTimer() {
        // A 30 second session timeout fires after 30000 ms. Any non-empty device notification
        // cancels it.
        ScanTimer.schedule(TR_NO_DEVICE_FOUND_TIMER, this.discoveryTimeoutSeconds * 1000L, null, this::onNoDeviceFoundTimer );
    }

    private void startPassiveSwitchTimer() {
        // Started when the app moves to the background and cancelled when it returns to the
        // foreground.
        ScanTimer.schedule(TR_PASSIVE_SCAN_SWITCH_TIMER, 30000, null, this::onPassiveSwitchTimer);
    }

    private void cancelNoDeviceTimer() {
        ScanTimer.cancel(TR_NO_DEVICE_FOUND_TIMER);
    }

    private void cancelRestartTimer() {
        ScanTimer.cancel(TR_SCAN_RESTART_TIMER_ID);
    }

    private void cancelPassiveSwitchTimer() {
        ScanTimer.cancel(TR_PASSIVE_SCAN_SWITCH_TIMER);
    }

    private void cancelUpdateTimer() {
        ScanTimer.cancel(TR_DISCOVERY_UPDATE_TIMER);
    }

    private boolean shouldQuickConnect(final AccessDevice access) {

        if (this.discoverySession != null && !interruptedDevices.contains(access.getSerialNumber())) {
            // check if we should do a quick connect
            final ScanConfig.ResultFilter filter = this.discoverySession.getResultFilter();
            if (null != filter) {
                return filter.apply(this.discoverySession, access);
            }
        }
        return false;
    }

    private boolean shouldQuickAuth(final AccessDevice access) {

        if (this.discoverySession != null && !interruptedDevices.contains(access.getSerialNumber())) {
            this.discoverySession.getOptions();
        }
        return false;
    }

    private void processQuickConnect(ArrayList sortedList) {

        if (this.sessionOptions != null) {

            for (Object objAccess : sortedList) {

                // should we automatically create a session for this device now?
                final AccessDevice access = (AccessDevice) objAccess;
                // Devices whose serial is in interruptedDevices, and sessions without a result
                // filter, never quick connect.
                if (this.shouldQuickConnect(access)) {

                    // allow UI or result filter to provide auth code
                    final String code = this.getSessionPin();
                    // The pin comes from the session tag; without one the device is skipped.
                    if (code != null) {

                        // Options are copied per device so each request carries its own listeners.
                        final ConnectionConfig options = this.sessionOptions.copy();
                        options.device = access;
                        options.request = new DeviceRequest(options.device, AuthCode.ofAuthCode(code));
                        BrokerSession.requestAuthenticate(this, options);
                    } else {
                        logDebug("processQuickConnectLogic", "Null pin code, cannot authenticate with %s - %s", access.getSerialNumber(), access.getDeviceName());
                    }

                } else if (shouldQuickAuth(access)) {

                    // start a connect only, no auth code
                    final ConnectionConfig options = this.sessionOptions.copy();
                    options.device = access;
                    options.request = new DeviceRequest(access);
                    BrokerSession.requestConnection(this, options);
                }
            }
        } else {
            logDebug("processQuickLogic", "Broker session options are null, unable to perform quick connect or quick auth");
        }
    }

    private Long lookupSystemCode(long serialNumber) {

        // cache first
        Long found = ownerSystemCodeCache.get(serialNumber);
        if (found != null) {
            return found;
        }

        // not found, try the database
        found = TRDatabase.sharedInstance().lookupOwnerSystemCodeByModuleSerial(serialNumber);
        // Only hits are cached, so a serial with no owner system code queries the database on
        // every partial beacon.
        if (found != null) {
            log("lookupSystemCode", "Received a partial beacon for device " + serialNumber + ", Found system code by owner: " + found);
            ownerSystemCodeCache.put(serialNumber, found);
        }

        return found;
    }

    private String getSessionPin() {
        String code = null;
        if (this.discoverySession != null) {
            // check if UI provided a pin
            code = this.discoverySession.getTag();
        }
        return code;
    }

    private void closeSession(AccessDevice nearby) {
        final ScanConfig session = discoverySession;
        if (session != null) {
            session.getExtraMarker();
            discoverySession.getExtraMarkerSecond();
        }
    }

    private void closeAuthenticatedSessions(String deviceId) {

        try {
            // get a snapshot of all active sessions in progress
            @SuppressWarnings("unchecked")
            final ArrayList<BrokerSession> sessions = (ArrayList<BrokerSession>) MessageHandlerRegistry.getAllHandlers();

            // find connections that are established and kill them
            for (final BrokerSession session : sessions) {
                final AccessDevice link = session.getDeviceLink();
                // Only sessions for this device that are not started and are authenticating or
                // authenticated get interrupted. The serial match ignores case.
                if (null != link && link.getSerialNumber().equalsIgnoreCase(deviceId) && !session.sessionLocked) {

                    // make sure it is authenticated or in the process of doing so
                    final ConnectionState state = session.sessionState;
                    if (state != ConnectionState.Authenticating && state != ConnectionState.Authenticated) {
                        continue;
                    }

                    logDebug("interruptSession", "Interrupting session %s - %s", link.getSerialNumber(), link.getDeviceName());
                    session.interrupt(interrupted -> DeviceScanner.this.onSessionInterrupted(link, interrupted));
                }
            }
        } catch (Exception e) {
            logException("closeAllAuthenticatedSessions", e);
        }
    }

    private void onSessionInterrupted(AccessDevice target, BrokerSession session) {
        logDebug("interruptSession", "Session interrupt done for %s - %s", target.getSerialNumber(), target.getDeviceName());

        // remove from interrupted list
        interruptedDevices.remove(target.getSerialNumber());
    }

    private void onUpdateTimer(ScanTimer timer, Object context) {
        handleDiscoveryUpdate();
    }

    private void onNoDeviceFoundTimer(ScanTimer timer, Object context) {
        notifyNoDevicesFound(discoverySession);
    }

    private void onPassiveSwitchTimer(ScanTimer timer, Object context) {
        // Fires 30 seconds after the app goes to the background. A pause and resume restarts
        // scanning, which lets startScanning pick passive mode if it is enabled.
        if (discoverySession != null && !scanner.isActiveScanning()) {

            // force switch to active mode
            pauseDiscovery();
            resumeDiscovery();
        }
    }

    /**
     * timeDiff is the desired delay minus the measured one. A 500 ms timer that fires after 620 ms
     * logs -120; one that fires early logs a positive value.
     */
    private void onScanRestartTimer(long startTimeMs, long timeoutMs, long nanos, ScanTimer timer, Object context) {
        // check timer drift to see if the system is too busy or not
        long elapsed = System.currentTimeMillis() - startTimeMs;
        long timeDiff = timeoutMs - elapsed;
        long nanoDiff = System.nanoTime() - nanos;
        logDebug("kickScanRestartTimer.onTimer", "Timer fired in " + elapsed + " millis. Delta from desired fire time: " + timeDiff + " millis., nanoDiff: " + nanoDiff);

        // fire the restart scan timer
        restartScan();
    }

    private void onRssiPollTick(final BrokerSession session, final Peripheral peripheral) {
        // A poll arriving after discovery has stopped tears down the transport instead of updating
        // the list.
        if (discoverySession == null) {
            logDebug("rssiPolling.tick", "No active discovery, ignore RSSI poll result");
            session.disposeTransport();
            return;
        }

        // log connection state
        Peripheral.ConnectionStatus conn = peripheral.getConnectionStatus(context);
        logDebug("rssiPolling.tick", "Device: " + peripheral.getName() + ", connection state: " + conn);

        // update and notify discovery results
        handlePeripheralFound((AdvertisementFrame) peripheral, false);
    }

    @Override
    public void onPeripheralFound(BluetoothScanner target, Peripheral peripheral) {

        // update from scan result
        handlePeripheralFound((AdvertisementFrame) peripheral, true);
    }

    @Override
    public void onAppStateChanged(AppState state) {
        // schedule passive to active scan on app restore
        switch (state) {
            case Background:
                startPassiveSwitchTimer();
            break;
            case Foreground:
                cancelPassiveSwitchTimer();
                // Back in the foreground, an active scan is restarted so startScanning
                // re-evaluates the scan mode.
                if (discoverySession != null && scanner.isActiveScanning()) {
                    pauseDiscovery();
                    resumeDiscovery();
                }
            break;
        }
    }

    @Override
    public void onStateChanged(Integer state) {
        // resume scanning when bluetooth is turned back on
        if (discoverySession != null) {

            // BT is turned back on, resume discovery
            if (state != null && state == BluetoothAdapter.STATE_ON) {
                // Only STATE_ON resumes discovery. The null check avoids unboxing a null state.
                resumeDiscovery();
            }
        }
    }

    private FrameworkError checkBluetoothError() {
        FrameworkError error = null;
        if (this.canScanNow()) {
            error = FrameworkError.checkBluetooth(context);
        }
        return error;
    }

    private void markPending(AdvertisementFrame beacon) {
        synchronized (this.pendingNames) {
            pendingNames.add(beacon.getName());
        }
    }

    private boolean isPending(AdvertisementFrame beacon) {
        synchronized (this.pendingNames) {
            return pendingNames.contains(beacon.getName());
        }
    }

    /**
     * Single beacon callback for processing from TRFramework.
     * @param advertisement The latest advertisement peripheral received.
     * @param timeUpdated A value indicating if the last beacon time should be updated.
     */
    private void handlePeripheralFound(final AdvertisementFrame advertisement, boolean timeUpdated) {

        // kick timer for regular scans interval
        if (timeUpdated) {
            // Only scan results move lastBeaconMs. RSSI poll results pass false.
            this.lastBeaconMs = System.currentTimeMillis();
        }

        // log beacon info
        logDebug("handlePeripheralFound", "Got beacon from: " + advertisement.toString() +
                ", appState: " + AppStateTracker.getCurrentAppStateName() + ", isLocked: " + AppStateTracker.isDeviceLocked());

        // parse advertised data to check if we need scan response or not
        boolean needsMoreData = !advertisement.isTimeSequenceValid();
        final long timestamp = advertisement.getTimestamp();
        AccessDevice nearby = this.devicesByKey.get(timestamp);

        // A partial beacon is dropped only for a device not yet known. A known device is still
        // updated from it below.
        if (nearby == null && needsMoreData) {
            // new device without servicedata, block until we get it
            log("handlePeripheralFound", "Received a partial beacon for device " + advertisement.getName() + ", " + advertisement.getAddress());

            // kick timer for regular scans interval
            this.scheduleBeaconCheck();
            return;
        }

        boolean added = nearby == null;
        if (nearby == null) {
            nearby = new AccessDevice();
        }

        final ScanConfig session = this.discoverySession;

        // ignore the beacon if no session in progress
        if (null != session) {
            final int filterLevel = session.getRssiFilterLevel();
            // a brand new device must be above filter level
            if (added && advertisement.getRssi() < filterLevel) {

                logDebug("handlePeripheralFound", "New beacon from device " + nearby.getSerialNumber() + " not above RSSI threshold, ignoring");

            } else {

                nearby.updateFromResponse(advertisement, null, session);
                devicesByKey.put(nearby.getSerialNumberAsLong(), nearby);

                // kick timer for regular scans interval
                this.scheduleBeaconCheck();

                closeSession(nearby);
            }
        }
    }

    private void logBeaconIfNeeded(AdvertisementFrame beacon) {

        // log if enabled
        if (this.beaconLogging && this.beaconLoggingMode != ScanMode.Off) {
            // In First mode each beacon name is logged once until startDiscovery clears
            // pendingNames. In All mode every beacon is logged.
            if (this.beaconLoggingMode == ScanMode.All || (this.beaconLoggingMode == ScanMode.First && !isPending(beacon))) {

                markPending(beacon);

                // create a database record associated with current scan
                BeaconRecord record = new BeaconRecord(beacon);
                record.setScanId(this.scanId);
                record.setFrameworkVersion(this.appName);
                record.setOsVersion(this.sessionTag);
                record.setOsPlatform(this.deviceTag);
                TRDatabase.sharedInstance().logBeacon(record);
            }
        }
    }

    private void restartScan() {

        try {

            if (discoverySession == null) {
                // if scan stopped, ignore
                logDebug("restartScan", "Scan has been stopped, do not restart it.");
                return;
            }

            // stop scanning before restarting
            scanner.stopScanning();

            // check for bluetooth errors
            FrameworkError error = checkBluetoothError();
            if (error != null) {
                // stop scanning and notify the API
                logDebug("restartScan", "Bluetooth error, stopping scan");
                notifyDiscoveryError(discoverySession, true, error);
                stopDiscovery();
                return;
            }

            // start scan right away if possible
            if (isScanningTooOften()) {
                // A start less than 6000 ms ago defers the restart by the rest of the restart
                // interval instead of scanning now.
                scheduleScan(this.getRemainingRestartDelay());
            } else {
                executeScan("restartScan");
            }

        } catch (Exception e) {
            logException("restartScan", e);
        }
    }

    /**
     * Returns the part of the restart interval still left since the last start. With a 500 ms
     * interval and 200 ms elapsed, this gives 300 ms. With no start recorded, it returns the full
     * interval.
     */
    private long getRemainingRestartDelay() {
        long sinceLastStart = 0;
        if (lastScanStartMs != 0) {
            sinceLastStart = System.currentTimeMillis() - lastScanStartMs;
        }
        return this.scanRestartIntervalMs - sinceLastStart;
    }

    /**
     * True when the previous start was less than 6000 ms ago. Before the first start,
     * lastScanStartMs is 0 and the result is always false.
     */
    private boolean isScanningTooOften() {

        boolean desired = false;
        long timeSinceLastStartScan = 0;
        if (this.lastScanStartMs != 0) {
            timeSinceLastStartScan = System.currentTimeMillis() - this.lastScanStartMs;

            // check suspicious, but don't stop
            if (timeSinceLastStartScan < 6000) {
                desired = true;
                logDebug("executeScan", " ****** WARNING! We might be scanning too often!!! ****** ");
            }
        }

        // log
        logDebug("isScanningTooOften", desired +", timeSinceLastStartScan: " + timeSinceLastStartScan + ", timeSinceLastBeacon: " + (lastBeaconMs != 0 ? System.currentTimeMillis() - lastBeaconMs : 0));

        return desired;
    }

    /**
     * Bluetooth checks are skipped in the background while a sync is requested, and
     * checkBluetoothError then returns null.
     */
    private boolean canScanNow() {

        // check bluetooth in the foreground, or when no sync is requested
        return AppStateTracker.getCurrentAppState() == AppState.Foreground || !TRFramework.isSyncRequested();
    }

    private void stopAllSessions() {
        //Get a snapshot of all active sessions in progress
        @SuppressWarnings("unchecked")
        final ArrayList<BrokerSession> sessions = (ArrayList<BrokerSession>) MessageHandlerRegistry.getAllHandlers();

        //Dispose of all record handlers
        for (final BrokerSession session : sessions) {
            session.disposeTransport();
        }
    }

    private void reconnectSessions() {

        //Get a snapshot of all active sessions in progress
        @SuppressWarnings("unchecked")
        final ArrayList<BrokerSession> sessions = (ArrayList<BrokerSession>) MessageHandlerRegistry.getAllHandlers();

        //Start RSSI polling on every session
        for (final BrokerSession session : sessions) {
            onSessionStarted(session);
        }
    }

    private long timeSinceLastUpdate() {
        return System.currentTimeMillis() - this.lastDiscoveryUpdate;
    }

    void resetDevice(AccessDevice removed) {
        // The replacement is stored under the same serial key. The serial also leaves
        // interruptedDevices so quick connect can run for it again.
        removed.markUpdated();
        devicesByKey.put(removed.getSerialNumberAsLong(), new AccessDevice(removed));

        // remove from interrupted list
        interruptedDevices.remove(removed.getSerialNumber());
    }

    /**
     * Reset every scan result record.
     */
    void clearDiscoveryState() {
        // ownerSystemCodeCache and interruptedDevices are left intact.
        this.devicesByKey.clear();
        this.authorizedCache.clear();
        this.systemAuthCache.clear();
        this.listCache.clear();

        // force update
        if (null != this.discoverySession) {
            // Listeners receive an empty list here.
            this.notifyDeviceListChanged(this.discoverySession, null);
        }
    }

    ScanConfig getDiscoverySession() {
        return this.discoverySession;
    }

    /**
     * Posts the discovery started callback to the session listener.
     * @param session the discovery session
     */
    private void notifyDiscoveryStarted(final ScanConfig session) {
        try {
            if (session != null) {
                final ScanConfig.ScanListener listener = session.getScanListener();
                if (listener != null) {
                    // The listener is posted through Sleeper, while the internal start callback
                    // below runs synchronously.
                    Sleeper.post(() -> runDiscoveryStarted(listener));
                }

                // internal callback
                notifyInternalStarted(session);
            }
        } catch (Exception e) {
            logException("notifyDiscoveryStarted", e);
        }
    }

    /**
     * Notify callback for internal discovery handlers.
     * @param session the discovery session
     */
    private void notifyInternalStarted(final ScanConfig session) {
        try {
            final ScanConfig.ScanStartCallback callback = session.startCallback;
            if (null != callback) {
                callback.onStart();
            }
        } catch (Exception e) {
            logException("notifyInternalDiscoveryStarted", e);
        }
    }

    /**
     * Notify the discovery session that discovery was paused.
     * @param session the discovery session
     */
    private void notifyDiscoveryPaused(final ScanConfig session) {
        try {
            if (session != null) {
                session.getRequest();
            }
        } catch (Exception e) {
            logException("notifyDiscoveryPaused", e);
        }
    }

    /**
     * Notify the discovery session that discovery was resumed.
     * @param session the discovery session
     */
    private void notifyDiscoveryResumed(final ScanConfig session) {
        try {
            if (session != null) {
                session.getResult();
            }
        } catch (Exception e) {
            logException("notifyDiscoveryResumed", e);
        }
    }

    /**
     * Posts the discovery ended callback to the session listener.
     * @param session the discovery session
     */
    private void notifyDiscoveryEnded(final ScanConfig session) {
        try {
            if (session != null) {
                final ScanConfig.ScanListener listener = session.getScanListener();
                if (listener != null) {
                    Sleeper.post(() -> runDiscoveryEnded(listener));
                }
            }
        } catch (Exception e) {
            logException("notifyDiscoveryEnded", e);
        }
    }

    /**
     * Notify callback when no devices were found in time.
     */
    private void notifyNoDevicesFound(final ScanConfig session) {
        try {
            if (session != null) {
                final ScanConfig.ScanStopCallback stopCallback = session.stopCallback;
                if (stopCallback != null) {
                    // Called directly from the timer callback, not posted like the listener
                    // callbacks.
                    stopCallback.onStop();
                }
            }
        } catch (Exception e) {
            logException("notifyNoDevicesFound", e);
        }
    }

    /**
     * Posts the error callback to the session listener.
     * @param session the discovery session
     * @param closing whether discovery is closing
     * @param error the error to report
     */
    private void notifyDiscoveryError(final ScanConfig session, final boolean closing, final FrameworkError error) {
        log("notifyDiscoveryError", "Discovery Error: " + HexFormatter.toSafeString(error));
        try {
            if (session != null) {
                final ScanConfig.ScanListener listener = session.getScanListener();
                if (listener != null) {
                    Sleeper.post(() -> runDiscoveryError(listener, closing, error));
                }
            }
        } catch (Exception e) {
            logException("notifyDiscoveryError", e);
        }
    }

    /**
     * Posts the discovery results to the session listener.
     * @param session the discovery session
     */
    private void notifyDeviceListChanged(final ScanConfig session, final ArrayList devices) {
        try {
            if (session != null) {
                final ScanConfig.ScanListener listener = session.getScanListener();
                if (listener != null) {
                    ArrayList copy = devices;
                    if (null == copy) {
                        copy = new ArrayList();
                    }
                    // Sorting and quick connect run on the calling thread before the listener is
                    // posted. The sort reorders the caller's list in place.
                    final ArrayList filtered = sortAndFilter(session, copy);
                    processQuickConnect(filtered);
                    Sleeper.post(() -> runNearbyListChanged(listener, filtered));
                }
            }
        } catch (Exception e) {
            logException("notifyNearbyDeviceListChanged", e);
        } finally {
            // if have devices, remove the no device timeout
            if (devices != null && devices.size() > 0) {
                // Runs even when the listener is missing or throws. An empty or null list leaves
                // the no-device timer running.
                cancelNoDeviceTimer();
            }
        }
    }

    private static void runDiscoveryStarted(final ScanConfig.ScanListener listener) {
        // Listener exceptions are logged here so they do not escape the posted runnable.
        try {
            listener.onScanStarted();
        } catch (Exception e) {
            logException("notifyDiscoveryStarted.run", e);
        }
    }

    private static void runDiscoveryEnded(final ScanConfig.ScanListener listener) {
        try {
            listener.onScanStopped();
        } catch (Exception e) {
            logException("notifyDiscoveryEnded.run", e);
        }
    }

    private static void runDiscoveryError(final ScanConfig.ScanListener listener, final boolean closing, final FrameworkError error) {
        try {

            listener.onResult(closing, error);
        } catch (Exception e) {
            logException("notifyDiscoveryError.run", e);
        }
    }

    private static void runNearbyListChanged(final ScanConfig.ScanListener listener, final ArrayList devices) {
        try {

            listener.onResults(devices);
        } catch (Exception e) {
            logException("notifyNearbyDeviceListChanged.run", e);
        }
    }

    private static void logException(String operation, Exception exception) {
        Logger.logError(DeviceScanner.class, operation, "Exception: " + exception);
    }

    private static void logDebug(String operation, String format, Object... params) {
    }

    private static void log(String operation, String format, Object... params) {
        TRFramework.logFramework(DeviceScanner.class, operation, format, params);
    }

    private static class RssiFilter implements DiscoveryPromptHandler {

        private final int rssiThreshold;

        RssiFilter(ScanConfig session) {
            rssiThreshold = session.getRssiFilterLevel();
        }

        @Override
        public PromptResponse onDevicePrompt(Peripheral peripheral) {

            // The comparison is strict, so a beacon exactly at the threshold gets IgnoreOnce
            // rather than Discover.
            if (peripheral.getRssi() > rssiThreshold) {
                return PromptResponse.Discover;
            } else {
                return PromptResponse.IgnoreOnce;
            }
        }
    }

    private class CredentialFilter implements DiscoveryPromptHandler {

        @Override
        public PromptResponse onDevicePrompt(Peripheral peripheral) {
            if (peripheral instanceof AdvertisementFrame) {

                // The order matters here: first the marker check, then beacon logging, then the
                // credential checks. Beacons are logged even when they are later rejected for lack
                // of credentials.
                final AdvertisementFrame beacon = (AdvertisementFrame)peripheral;

                // predicate verification code for TR devices
                if (!beacon.hasMarkerA7FE()) {
                    // Beacons without the marker are rejected before logging or any credential
                    // lookup.
                    return PromptResponse.IgnoreForever;
                }

                // log beacon if enabled
                DeviceScanner.handleBeacon(DeviceScanner.this, beacon);

                // make sure credential is authorized for this device
                boolean authorized = DeviceScanner.hasCredential(DeviceScanner.this, beacon);

                // only check credentials when filtering by permission
                if (DeviceScanner.getDiscoveryFlag(DeviceScanner.this)) {

                    // With the permission flag off, every marked beacon is discovered and the
                    // credential result is not used.
                    if (!authorized) {
                        DeviceScanner.logStatic("handlePeripheralFound", "Found no credential for device " + peripheral.getName() + ", " + peripheral.getAddress(), new Object[0]);
                        return PromptResponse.IgnoreForever;
                    }

                    // partial beacon, look up the system code
                    if (!beacon.isTimeSequenceValid()) {

                        // try to find the system code
                        Long found = DeviceScanner.lookupOwnerCode(DeviceScanner.this, beacon.getTimestamp());
                        // The sequence is filled in before the system auth check below, which
                        // reads it. When no owner code is found, the beacon keeps its own
                        // sequence.
                        if (found != null) {
                            beacon.setSequence(found);
                        }
                    }

                    // check the system auth cookie for this system code
                    if (!beacon.supportsEightMode()) {

                        // Only beacons that are not eight-mode need a system auth cookie for their
                        // sequence.
                        authorized = DeviceScanner.hasSystemAuthCookie(DeviceScanner.this, beacon.getSequence());
                        if (!authorized) {
                            DeviceScanner.logStatic("handlePeripheralFound", "Found no system auth cookie for device " + peripheral.getName() + ", " + peripheral.getAddress(), new Object[0]);
                            return PromptResponse.IgnoreForever;
                        }
                    }
                }

                return PromptResponse.Discover;
            }
            // Peripherals that are not an AdvertisementFrame are always rejected.
            return PromptResponse.IgnoreForever;
        }
    }

    private final static String TR_DISCOVERY_UPDATE_TIMER = "TRDeviceScanner.DiscoveryUpdateTimerId";
    private final static String TR_NO_DEVICE_FOUND_TIMER = "Discovery_NoDeviceFoundTimer";
    private final static String TR_SCAN_RESTART_TIMER_ID = "TRDeviceScanner.ScanRestartTimerId";
    private final static String TR_PASSIVE_SCAN_SWITCH_TIMER = "PassiveScanningSwitch_TimerID";

    private void startScanning() {
        // Passive scanning needs both the sync request flag captured at discovery start and the
        // app being out of the foreground.
        if (this.passiveScanEnabled && AppStateTracker.getCurrentAppState() != AppState.Foreground) {
            startPassiveScanning();
        } else {
            startActiveScanning();
        }
    }

    private void startPassiveScanning() {
        log("startPassiveBackgroundScanning", "Starting passive background scan");
        scanner.startPassiveScan(DKPassiveScanReceiver.class, context, new DefaultMessageFactory(), this.scanUuids, this.scanSettings, this.scanFilters, this);
    }

    private void startActiveScanning() {
        log("startActiveScanning", "Starting active scan");
        scanner.startActiveScan(new DefaultMessageFactory(), this.scanUuids, this.scanSettings, this.scanFilters, this);
    }

    private void scheduleBeaconCheck() {

        // restart the scan after the configured interval
        scheduleScan(this.scanRestartIntervalMs);
    }

    private void scheduleScanRestart(long delay, boolean bypassState) {

        // Schedules only when forced or when the scanner is not scanning, so a routine beacon kick
        // does not restart a scan in progress.
        if (bypassState || !scanner.isScanning()) {

            // if scan stopped, ignore
            if (discoverySession == null) {
                logDebug("kickScanRestartTimer", "Scan has been stopped, do not kick scan timer.");
                return;
            }

            final long startTimeMs = System.currentTimeMillis();
            final long nanos = System.nanoTime();
            logDebug("kickScanRestartTimer", "Kicking scan restart timer to fire in: " + delay + " millis.");
            // The start time, delay and nano time are captured for the drift log in
            // onScanRestartTimer.
            ScanTimer.schedule(TR_SCAN_RESTART_TIMER_ID, delay, null, (timer, context) -> onScanRestartTimer(startTimeMs, delay, nanos, timer, context));
        }
    }
}
