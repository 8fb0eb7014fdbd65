package com.brivono.lenel.omc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import app.device.AutoClearMode;
import app.device.DeviceTracker;
import app.device.PairingState;
import app.framework.AppLogger;
import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.framework.ErrorType;
import app.notification.HiddenReaderManager;
import app.notification.MostUsedReaderManager;
import app.database.OmcDatabase;
import app.sensors.Trigger;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.fs.trframework.TrErrorCode;
import com.brivono.lenel.omc.core.OMCGlobalEventHandler;
import com.brivono.lenel.omc.manager.DoorScanManager;

import logging2.OmcLog;

import codec.StringDecoder;
import dialogs.DialogHelper;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * This class provides helper functions for interacting with the credential framework.
 *
 * These functions provide convenience for finding badges, syncing credentials,
 * opening credentials, etc.
 */
public abstract class CredentialSyncManager {
    /**
     * This class is used to asynchronously build the badge list.
     */
    static class BadgeListTask extends AsyncTask<BadgeListListener, Void, ArrayList> {
        /**
         * Must be set before execute(); doInBackground casts every element to DeviceInfo, so any
         * other element type throws and the listener receives null.
         */
        public ArrayList badges;
        private BadgeListListener badgeListener;

        @Override
        protected ArrayList doInBackground(BadgeListListener... params) {
            OmcLog.debug(this.getClass(), "badgeListTask.doInBackground", "isMainThread: " + (Looper.myLooper() == Looper.getMainLooper()));
            // Kept in a field because onPostExecute receives only the result, not the listener.
            badgeListener = params[0];
            ArrayList badgeList = null;
            try {
                // Copied into a typed list because DeviceInfo.groupScans takes DeviceInfo
                // entries while the field is a raw ArrayList.
                final ArrayList<DeviceInfo> input = new ArrayList<>();

                for (DeviceInfo badge : (ArrayList<DeviceInfo>) badges) {
                    input.add(badge);
                }

                badgeList = app.device.DeviceInfo.groupScans(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return badgeList;
        }

        @Override
        protected void onPostExecute(ArrayList badgeList) {
            OmcLog.debug(this.getClass(), "badgeListTask.onPostExecute", "isMainThread: " + (Looper.myLooper() == Looper.getMainLooper()));
            // Runs on the main thread, so the listener is always called there, with null if
            // grouping failed.
            notifyBadgeList(badgeListener, badgeList);
        }
    }

    /**
     * Callback that receives the built badge list.
     */
    public interface BadgeListListener {
        void onBadgeListReady(ArrayList list);
    }
    public interface SyncCheckListener {
        void onSyncChecked(boolean needsToSync);
    }

    private static AppCompatActivity activity;
    private static Context context;
    private static ArrayList badgeList = new ArrayList();
    /**
     * Keyed by serial number. Entries stay until clearCaches(), so a later database change is not
     * seen for a serial that is already cached.
     */
    private static HashMap lastAccessTimes = new HashMap();

    private static ArrayList pendingList = new ArrayList();

    /**
     * The auth, verify and list listeners do nothing; they exist only because initialize()
     * requires all five listeners.
     */
    private static Function3 authCallback = new Function3()  {
        public Unit onResult(DeviceInfo device, Boolean isOpen, ErrorState error) {
            return null;
        }

        @Override
        public Object invoke(Object o, Object o1, Object o2) {
            return onResult((DeviceInfo) o, (Boolean) o1, (ErrorState) o2);
        }
    };

    private static Function2 verifyCallback = new Function2()  {
        public Unit onResult(DeviceInfo device, Trigger trigger) {
            return null;
        }

        @Override
        public Object invoke(Object o, Object o1) {
            return onResult((DeviceInfo) o, (Trigger) o1);
        }
    };

    private static Function1 listCallback = new Function1()  {
        public Unit onResult(ArrayList devices) {
            return null;
        }

        @Override
        public Object invoke(Object o) {
            return onResult((ArrayList) o);
        }
    };

    /**
     * Receives the framework's initialization and sync result. It clears syncInProgress first so
     * that needsSync() and the scan button update below already see the sync as finished.
     */
    private static Function1 initCallback = new Function1()  {
        public Unit onResult(ErrorState error) {
            CredentialSyncManager.setSyncInProgress(false);
            if (error == null) {
                // On success the failure count goes back to 0, so handleSyncFailures stops
                // blocking, and the stored time becomes the base for isKeyStale().
                OmcSettings.setKeyState(PairingState.Active);
                OmcSettings.setSettingValue("CREDENTIAL_SYNC_FAIL_COUNT", Integer.valueOf(0));
                OmcSettings.setLastCredentialSyncTime(System.currentTimeMillis());
            } else {
                // Handle Key Invalidated or De-Provisioned
                if (error.toString().equalsIgnoreCase("Device Not Authorized Error")) {
                    OmcSettings.setKeyState(PairingState.Invalidated);
                }
                if (error.getTrError() != null && error.getTrError().getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled) {
                    OmcSettings.setKeyState(PairingState.Disabled);
                }

                // Every failure adds one to the persisted count; two in a row make performSync
                // show the limit dialog.
                CredentialSyncManager.recordSyncFailure();
            }

            if (CredentialSyncManager.getSyncListener() != null) {
                CredentialSyncManager.notifySyncResult(CredentialSyncManager.getSyncListener(), error);
            }
            // An auto sync is scheduled on success and on failure alike.
            OMCGlobalEventHandler.scheduleAutoSync(CredentialSyncManager.getContext());
            DoorScanManager.getInstance().updateScanButton();
            // The listener is cleared after one notification, so each sync result reaches a given
            // listener only once.
            CredentialSyncManager.setSyncListener(null);
            return null;
        }

        @Override
        public Object invoke(Object o) {
            return onResult((ErrorState) o);
        }
    };

    private static Function1 openCallback = new Function1()  {
        public Unit onResult(ErrorState error) {
            return null;
        }

        @Override
        public Object invoke(Object o) {
            return onResult((ErrorState) o);
        }
    };

    private static AuthCallback syncListener = null;

    private static boolean syncInProgress = false;
    private static boolean syncPending    = false;

    static AuthCallback getSyncListener() {
        return syncListener;
    }

    static Context getContext() {
        return context;
    }

    static void setSyncListener(AuthCallback callback) {
        syncListener = callback;
    }


    public static boolean isSyncInProgress() {
        return syncInProgress;
    }

    static void setSyncInProgress(boolean flag) {
        syncInProgress = flag;
    }

    static void setSyncPending(boolean flag) {
        syncPending = flag;
    }

    static void recordSyncFailure() {
        incrementCredentialFailCount();
    }

    static void notifyBadgeList(BadgeListListener listener, ArrayList list) {
        invokeBadgeDelegate(listener, list);
    }

    static void notifySyncResult(AuthCallback listener, ErrorState errorState) {
        invokeListener(listener, errorState);
    }

    /**
     * Determines if a sync is in progress or required by the framework.
     */
    public static boolean needsSync()
    {
        // True while a sync is running even when the framework reports none is required.
        return syncInProgress || CredentialSyncManager.getSharedFramework().isSyncRequired();
    }

    /**
     * Validate that this string is a proper credential string.
     *
     * @param str String to test for validity.
     * @return Flag specifying valid or not.
     */
    public static boolean isValidCredentialString(String str)
    {
        boolean result = false;
        // Only strings of exactly 26 characters can be valid; any other length returns false
        // without decoding. str must not be null, because length() runs outside the try.
        if (26 == str.length()) // only 26 length strings need to be checked
        {
            try
            {
                // A decoding exception or an empty result both count as invalid.
                byte[] decoded = new StringDecoder().decode(str);
                if ((decoded != null) && (decoded.length > 0)) {
                    result = true;
                }
            }
            catch (Exception e)
            {
                // silently ignore
            }
        }
        return result;
    }

    /**
     * Used to ensure the supplied string is a valid URL
     */
    public static boolean isValidHostUrl(String url)
    {
        boolean result = false;

        try
        {
            // Null input throws inside the try, so null and empty both return false.
            if( url.length() > 0 )
            {
                Uri uri = Uri.parse( url );
                if( null != uri )
                {
                    result = ( uri.getHost() != null ) && ( uri.getHost().length() > 0 );
                    if( uri.getHost() == null ) // "host:port" parses as a scheme, not a host
                    {
                        uri = Uri.parse( "http://" + url );
                        if( null != uri )
                        {
                            String host = uri.getHost();
                            if( null != host )
                            {
                                if( host.length() > 0 )
                                {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            // silently ignore
        }

        return result;
    }

    /**
     * Callback responsible for taking log messages from the framework and adding them to
     * our debug logs
     *
     * @param message Log message to be logged.
     */
    private static Unit logMessage (String message) {
        OmcLog.debug(message);
        return null;
    }

    /**
     * @return Key timestamp reported by the framework.
     */
    public static Long getKeyTimestamp()
    {
        return AppLogger.Companion.getInstance().getKeyTimestamp();
    }

    /**
     * Asynchronously load the badge list.
     *
     * This function will query the framework for the list of badges
     * and then builds the badge list that is returned to the listener.
     *
     * @param listener Callback that is used to pass the newly created list back to the caller.
     */
    public static void loadBadgeList(BadgeListListener listener) {
        Function2 callback = new Function2() {
            public Unit onResult(ErrorState error, ArrayList devices) {
                // An error, a null list or an empty list all deliver an empty list, never null.
                if ((error == null) && (devices != null) && !devices.isEmpty())
                {
                    if (!devices.isEmpty())
                    {
                        // start building the badge list
                        CredentialSyncManager.BadgeListTask task = new CredentialSyncManager.BadgeListTask();
                        task.badges = devices;
                        // Readers are handed over before grouping starts, using the raw device
                        // list.
                        MostUsedReaderManager.getInstance().setReaders(devices);

                        // update the owner name
                        DeviceInfo credential = (DeviceInfo) devices.get(0);
                        // The first device's owner name becomes the preferred owner name, which
                        // UALFrameworkManager.isUalOwner() reads.
                        OmcSettings.setPreferredPermissionOwnerName(credential.getOwnerName());
                        // Grouping runs off the main thread; the listener is called on the main
                        // thread from onPostExecute.
                        task.execute(listener);
                    }
                }
                else
                {
                    // no badge list or error should be delivered.
                    CredentialSyncManager.notifyBadgeList(listener, new ArrayList());
                }
                return null;
            }

            @Override
            public Object invoke(Object o, Object o1) {
                return onResult((ErrorState) o, (ArrayList) o1);
            }
        };
        getSharedFramework().fetchDevices(callback);
    }

    /**
     * Checks for missing credentials or a missing certificate
     */
    public static boolean isCredentialMissing() {
        // isDeviceCertified() goes through getSharedFramework(), so this check may initialize the
        // framework.
        boolean hasCredentials = CredentialSyncManager.hasCredentials();
        boolean isCertified = CredentialSyncManager.isDeviceCertified();

        return !((hasCredentials) && (isCertified));
    }

    /**
     * Compares the last credential sync time to the sync frequency setting
     * @return is the key out of date
     */
    public static boolean isKeyStale()
    {
        boolean result = false;

        long lastTimeMillis = OmcSettings.getLastCredentialSyncTime();
        long syncFrequency = OmcSettings.getSyncFrequency();
        long currentTimeMillis = System.currentTimeMillis();
        // syncFrequency is added to a millisecond timestamp, so it must be in milliseconds.
        // Example: last sync 1,000,000 and frequency 3,600,000 make the key stale once the clock
        // passes 4,600,000. Exactly equal is not stale.
        if ((lastTimeMillis + syncFrequency) < currentTimeMillis) {
            result = true;
        }
        return result;
    }

    /**
     * This function evaluates the current state of the Key and requests that the caller perform a sync before scanning
     */
    public static void checkSyncBeforeScanning(CredentialSyncManager.SyncCheckListener listener)
    {
        // Order matters: with no activity the answer is false even if the key is inactive or out
        // of date. Every branch calls the listener exactly once, synchronously.
        AppCompatActivity activity = CredentialSyncManager.getActivity();

        if( null == activity )
        {
            invokeSyncDelegate( listener, false );
        }
        else if( OmcSettings.getKeyState() != PairingState.Active )
        {
            OmcLog.debug( CredentialSyncManager.class, "needsToSyncBeforeScanning", "Key is disabled, returning true" );

            invokeSyncDelegate( listener, true );
        }
        else if( !isKeyUpToDate() )
        {
            OmcLog.debug( CredentialSyncManager.class, "needsToSyncBeforeScanning", "Key is not up to date, returning true" );

            invokeSyncDelegate( listener, true );
        }
        else if( isKeyStale() )
        {
            OmcLog.debug( CredentialSyncManager.class, "needsToSyncBeforeScanning", "Key is not up to date, returning true" );

            // out of sync if date exceeds user set sync frequency
            invokeSyncDelegate( listener, true );
        }
        else {
            // no other overriding cases
            invokeSyncDelegate(listener, false);
        }
    }

    /**
     * This function instructs the framework to open the credential passed in.
     * If the open is successful, then the open count of that credential & permission id
     * updated.
     *
     * @param device Credential to be opened.
     * @param listener Callback to be invoked once the open has been (reasonably) completed.
     */
    public static void openDoor(DeviceInfo device, AuthCallback listener) {

        OmcLog.debug(CredentialSyncManager.class, "OpenDoor_Flow", "Attempting open a device");

        Function1 pathwayListener = new Function1() {
            public Unit onResult(ErrorState err) {
                try {
                    OmcLog.debug(getClass(), "OpenDoor_Flow", "Request open returned: err: " + (err != null ? err.toString() : "null"));

                    // Success is reported as onError(null) via notifySyncResult.
                    if (err == null) {
                        // successful request open, update counter
                        long id = Long.parseLong(device.getDeviceId());
                        OmcDatabase.incrementOpenCount(id);
                        OmcDatabase.setLastPermissionId(id, device.getPermissionId());
                        notifySyncResult(listener, null);
                        DoorScanManager.getInstance().setPendingDoorSerial(Long.parseLong(device.getDeviceId()));
                    } else {
                        notifySyncResult(listener, err);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Object invoke(Object o) {
                return onResult((ErrorState) o);
            }
        };
        CredentialSyncManager.getSharedFramework().requestDoorOpen(device, pathwayListener);
    }

    /**
     * @param forceSend if we want to sync with the server without checking whether
     *                  the last sync has expired.
     */

    public static void performSync(boolean forceSend, final AuthCallback callback) {
        OmcLog.debug("SYNC: PerformSync called.");

        // A null callback keeps the earlier listener, which initCallback will still notify.
        if (callback != null) {
            syncListener = callback;
        }

        // syncPending is set only by the dialog's "Sync Now" choice, so that retry skips the
        // failure limit that showed the dialog.
        if (!syncPending) {
            // did we fail too many times and no longer allow.
            if (handleSyncFailures(callback)) {
                return;
            }
        }

        // Cleared right after the check, so the next call faces the failure limit again.
        syncPending = false;

        if (forceSend) {
            // Set before updating the scan button so the button reflects the running sync;
            // initCallback clears it.
            syncInProgress = true;
            DoorScanManager.getInstance().updateScanButton();
            // Request time from TR Framework
            TRFramework.ResultCallback timeCallback2 = new TRFramework.ResultCallback() {
                @Override
                public void onResult(FrameworkError frameworkError, JSONObject jsonObject, long timeMillis) {
                    // A sync starts only after the time request succeeds; a failure is reported to
                    // the callback as InvalidHostURLError.
                    if (frameworkError == null) {
                        // We were able to make the call.
                        getSharedFramework().startSync();
                    } else {
                        // failed to communicate
                        syncInProgress = false;
                        DoorScanManager.getInstance().updateScanButton();
                        if (callback != null) {
                            callback.onError(new ErrorState(ErrorType.InvalidHostURLError));
                        }
                        OmcLog.debug(CredentialSyncManager.class, "performSync fail", frameworkError.getMessage());
                    }
                }
            };
            TRFramework.getInstance().requestTime(timeCallback2);
        } else {
            Long lastSyncTime = TRFramework.getInstance().getFirstCookieExpiry();
            Long currentTime = new Date().getTime();
            // Positive only while the framework's first credential is not yet expired. Example:
            // 5,000 against a clock of 3,000 gives 2,000.
            final Long diffTime = lastSyncTime - currentTime;

            boolean isAppActive = !OMCApplication.getInstance().hasNoActiveActivities();
            OmcLog.debug("SYNC: Application is in " + ((isAppActive) ? "foreground" : "background") + " state.");

            // Skip the sync if not expired and the key is up to date, or if in the background
            if ((diffTime > 0 && isKeyUpToDate()) || !isAppActive) {
                OmcLog.debug("SYNC: NOT EXPIRED. TIME DIFF - " + diffTime + ".");
                if (callback != null) {
                    callback.onFailure(null);
                    callback.onError(null);
                }
            } else {
                OmcLog.debug("SYNC: EXPIRED. TIME DIFF - " + diffTime + ". SYNCING NOW.");

                // Re-enters with forceSend true. The failure check runs again, and passes again
                // because the count has not changed.
                performSync(true, callback);
            }
        }
    }

    /**
     * @return return filtered list of badges, removing any devices that the user has manually removed.
     */
    public static ArrayList filterOutExcluded(ArrayList list) {

        // With no hidden readers the same list instance is returned, not a copy.
        ArrayList filteredList = list;
        ArrayList hiddenReaders = HiddenReaderManager.getInstance().getHiddenReaders();

        // create a HashSet with all of the excluded serials
        if (!hiddenReaders.isEmpty()) {
            HashSet deviceIds = new HashSet<>();
            for (int i = 0; i < hiddenReaders.size(); i++) {
                HiddenReaderManager.HiddenReader reader = (HiddenReaderManager.HiddenReader)hiddenReaders.get(i);
                // HashSet.contains uses equals, so a serial number matches a device id only when
                // both are the same boxed type.
                deviceIds.add(reader.getSerialNumber());
            }

            filteredList = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                // Every element must be a DeviceTracker or the cast throws.
                DeviceTracker badge = (DeviceTracker)list.get(i);
                if (!deviceIds.contains(badge.getDeviceId())) {
                    filteredList.add(badge);
                }
            }
        }

        return filteredList;
    }

    /**
     * This function clears out all data for the current user session.
     */
    public static void resetSession() {
        // Called first so the framework exists before it is cleared. It also applies default
        // settings, which clearAllPreferences() then wipes; they are applied again on the next
        // getSharedFramework() call.
        CredentialSyncManager.getSharedFramework();
        AppLogger.Companion.clear();
        OmcDatabase.destroy();
        OmcSettings.clearAllPreferences();
        CredentialSyncManager.clearCaches();
    }

    public static AppLogger getSharedFramework() {
        AppLogger.Companion companion = AppLogger.Companion;
        // Runs on every call, so setContext() must have been called before any framework access.
        companion.init(context);

        AppLogger framework = companion.getInstance();
        // Initialization is repeated whenever there is no instance or it reports not initialized;
        // the result is only logged, and the returned framework may still be null.
        if (framework == null || !isFrameworkReady()) {
            ErrorState initResult = companion.initialize(initCallback, listCallback, verifyCallback, authCallback, openCallback);
            OmcLog.debug(CredentialSyncManager.class, "safeSharedFramework :initialize", "initialize returned: " + ((initResult != null) ? initResult.toString() : "null"));
        }

        framework = companion.getInstance();
        if (framework != null) {
            // The log callback is attached again on each call.
            framework.setLogCallback((params)-> { return logMessage((String)params); });

        }
        applyDefaultSettings();
        return framework;
    }

    public static void setActivity(Activity actv) {
        // Throws ClassCastException unless the activity is an AppCompatActivity.
        activity = (AppCompatActivity)actv;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static void applyDefaultSettings() {
        // The flag is set first; these defaults apply only until preferences are cleared.
        if (!OmcSettings.hasSetDiscoveryDefaults())
        {
            OmcSettings.setHasSetDiscoveryDefaults(true);
            OmcSettings.setSortMode(AutoClearMode.RssiOnly);
            OmcSettings.setSortPriorityTop(false);
            OmcSettings.setScanHistory(3);
            OmcSettings.setBackgroundNotifications(true);
            OmcSettings.setNotificationsForPathways(true);
            OmcSettings.setPhaabEnabled(true);
        }

        // Pathway notifications are switched on whenever the background services key is absent,
        // even when the defaults above were already applied.
        if (!OmcSettings.hasBackgroundServicesKey())
        {
            OmcSettings.setNotificationsForPathways(true);
        }
    }

    public static void setTriggers(ArrayList list) {
        pendingList = list;
    }

    /**
     * Returns if the current certificate is non-empty,
     * which indicates that it is certified.
     */
    public static boolean isDeviceCertified() {
        AppLogger sharedFramework = CredentialSyncManager.getSharedFramework();
        String cert = AppLogger.Companion.getInstance().getCertificate();
        boolean result = StringUtils.isNotEmpty(cert);
        return result;
    }

    /**
     * Returns if the current authentication data is valid (non-empty) or not
     */
    public static boolean hasCredentials() {
        String authCode = OmcSettings.getAuthorizationCode();
        String hostUrl = OmcSettings.getServerUrl();

        // Both the authorization code and the server URL must be non-null and non-empty.
        boolean result = (null != authCode) && (authCode.length() > 0);
        if (result) {
            result = (null != hostUrl) && (hostUrl.length() > 0);
        }

        return result;
    }

    private static long getCachedAccessTime (long serialNumber) {
        long time;

        if (lastAccessTimes.containsKey(serialNumber)) {
            // The cached value is the open count from OmcDatabase. The first lookup reads the
            // database; later ones use the map until clearCaches().
            time = (long)lastAccessTimes.get(serialNumber);
        } else {
            time = OmcDatabase.getOpenCount(serialNumber);
            lastAccessTimes.put(serialNumber, time);
        }

        return time;
    }

    /**
     * Shares the class lock with updateBadgeList, so a clear cannot happen in the middle of a
     * merge.
     */
    public static synchronized void clearCaches() {
        badgeList.clear();
        lastAccessTimes.clear();
    }

    public static boolean isSyncCertified() {
        return CredentialSyncManager.isDeviceCertified();
    }

    public static boolean isKeyUpToDate() {
            return CredentialSyncManager.getSharedFramework().isKeyCurrent();
    }

    private static boolean handleSyncFailures(final AuthCallback callback) {
        boolean returnFlag = false;

        if (!syncPending) {
            boolean isAppActive = !OMCApplication.getInstance().hasNoActiveActivities();
            final int credentialSyncFailCount = getCredentialSyncFailCount();

            // Blocks the sync after two consecutive failures. It returns true in foreground and
            // background alike; only the foreground shows the dialog, whose answer arrives later.
            if (credentialSyncFailCount >= 2) {
                OmcLog.debug("SYNC: credentialSyncFailCount is " + credentialSyncFailCount);
                if (isAppActive) {
                    OmcLog.debug("SYNC: App is in Foreground.");
                    DialogHelper.show(getActivity(), R.string.ALERT_ERROR, R.string.SYNC_CREDENTIAL_FAIL_COUNT_LIMIT_REACHED, R.string.SYNC_CREDENTIAL_SYNC_NOW, R.string.SYNC_CREDENTIAL_SYNC_LATER, new DialogHelper.ButtonCallback() {
                        @Override
                        public void onButtonClicked(DialogHelper.ButtonType buttonType) {
                            if (buttonType == DialogHelper.ButtonType.Positive) {
                                OmcLog.debug("SYNC: User Clicked Sync Now.");
                                // Must be set before re-entering performSync so the failure limit
                                // is skipped for this retry.
                                syncPending = true;
                                performSync(true, callback);
                            } else {
                                OmcLog.debug("SYNC: User Clicked Sync Later.");
                                if (callback != null) {
                                    // Choosing "Sync Later" is reported as InvalidAuthCodeError.
                                    callback.onError(new ErrorState(ErrorType.InvalidAuthCodeError));
                                }
                            }
                        }
                    });
                } else {
                    OmcLog.debug("SYNC: credentialSyncFailCount is " + credentialSyncFailCount + ". App is in Background, skip Sync.");
                }
                returnFlag = true;
            }
        }

        return returnFlag;
    }


    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return context;
    }

    private static int getCredentialSyncFailCount() {
        int credentialSyncFailCount = 0;
        String valueKey = "CREDENTIAL_SYNC_FAIL_COUNT";
        Object objValue = OmcSettings.getSettingValue(valueKey);
        // A missing or non-Integer value counts as 0.
        if (null != objValue && objValue instanceof Integer) {
            credentialSyncFailCount = (int) objValue;
        }
        return credentialSyncFailCount;
    }

    /**
     * Set the badge list to a new set of values and update any internal statistics that might be
     * relying on the information.
     *
     * @param devices Badges used to replace old values
     * @return copy of the updated and filtered badge list
     */
    public static synchronized ArrayList updateBadgeList(ArrayList devices) {
        // Fixed to RssiOnly here; the sort mode saved in settings is not consulted.
        AutoClearMode autoClearMode = AutoClearMode.RssiOnly;

        // extract the most recent device entry per id for comparison
        ArrayList updatedDevices = DeviceTracker.groupByDeviceId(devices);

        // determine the cached access time for each device
        for (int i = 0; i < updatedDevices.size(); i++) {
            DeviceTracker updatedDevice = (DeviceTracker)updatedDevices.get(i);
            // Sets each timestamp to the cached open count before sorting with sortComparator.
            updatedDevice.setTimestamp(getCachedAccessTime(updatedDevice.getDeviceId()));
        }

        // sort the nearby list

        Collections.sort(updatedDevices, DeviceTracker.sortComparator());

        HashMap updatedDeviceIdMap = new HashMap();
        int scanHistory = OmcSettings.getScanHistory();
        for (int i = 0; i < updatedDevices.size(); i++) {
            DeviceTracker updatedDevice = (DeviceTracker)updatedDevices.get(i);
            // Receives the entry's position after sorting, together with the scan history depth.
            updatedDevice.recordRssi(i, scanHistory);
            updatedDeviceIdMap.put(updatedDevice.getDeviceId(), updatedDevice);
        }

        ArrayList tempBadgeList = new ArrayList();
        for (int i = 0; i < badgeList.size(); i++) {
            DeviceTracker oldDevice = (DeviceTracker)badgeList.get(i);

            // does this device still exist in newly nearby list?

            DeviceTracker updatedDevice = null;
            if (updatedDeviceIdMap.containsKey(oldDevice.getDeviceId())) {
                updatedDevice = (DeviceTracker)updatedDeviceIdMap.get(oldDevice.getDeviceId());
            }

            if (null != updatedDevice) {
                // found the new version ; update with updated values
                oldDevice.copyFrom(updatedDevice, scanHistory);
                tempBadgeList.add(oldDevice);
                updatedDeviceIdMap.remove(oldDevice.getDeviceId());
            }
            else {
                // didn't find the item ; assume it is out of range
                oldDevice.markMissed();

                // determine if out of range clear needs to occur
                if ((oldDevice.getMissCount() < scanHistory) || !autoClearMode.shouldAutoClearOutOfRange()) {
                    tempBadgeList.add(oldDevice);
                }
            }
        }

        // any items that still remain within the hash map are new and need to be appended to the end

        for (DeviceTracker remaining : (Collection<DeviceTracker>)updatedDeviceIdMap.values()) {
            // New devices go at the end, in HashMap iteration order, which is unspecified.
            tempBadgeList.add(remaining);
        }

        // if all devices are stable, re-sort the list
        boolean allStable = true;
        for (int i = 0; i < tempBadgeList.size(); i++) {
            DeviceTracker d = (DeviceTracker) tempBadgeList.get(i);
            if (!d.isStable()) {
                allStable = false;
            }
        }

        // The order changes only when every entry reports stable; otherwise the previous order is
        // kept. An empty list counts as stable.
        if (allStable) {
            Collections.sort(tempBadgeList, DeviceTracker.sortComparator());
            for (int i = 0; i < tempBadgeList.size(); i++) {
                DeviceTracker updateDevice = (DeviceTracker)tempBadgeList.get(i);
            }
        }

        // filter out devices that the user has removed from the list
        badgeList = filterOutExcluded(tempBadgeList);

        // Returns a shallow clone: callers can reorder their list, but the DeviceTracker objects
        // are shared with the cache.
        return (ArrayList) badgeList.clone();
    }

    private static void incrementCredentialFailCount() {
        int credentialSyncFailCount = 0;
        String valueKey = "CREDENTIAL_SYNC_FAIL_COUNT";

        Object objValue = OmcSettings.getSettingValue(valueKey);
        // Stored back as an Integer, which is the type getCredentialSyncFailCount accepts; a
        // missing value becomes 1.
        if (null != objValue && objValue instanceof Integer) {
            credentialSyncFailCount = (int) objValue;
        }
        credentialSyncFailCount++;
        OmcSettings.setSettingValue(valueKey, credentialSyncFailCount);
    }

    private static void invokeBadgeDelegate(BadgeListListener listener, ArrayList list) {

        // A null listener is ignored. Exceptions thrown by the listener are logged and swallowed,
        // and the same holds for the two helpers below.
        try {
            if (listener != null) {
                listener.onBadgeListReady(list);
            }
        } catch (Exception e) {
            OmcLog.error(CredentialSyncManager.class, "invokeDelegate", e);
        }

    }

    private static void invokeSyncDelegate (SyncCheckListener listener, boolean needsToSync) {

        try {
            if (listener != null) {
                listener.onSyncChecked(needsToSync);
            }
        } catch (Exception e) {
            OmcLog.error(CredentialSyncManager.class, "invokeDelegate", e);
        }
    }

    public static void refreshCredentials (AuthCallback callback) {

        // initialize the framework if needed
        AppLogger.Companion companion = AppLogger.Companion;
        AppLogger framework = companion.getInstance();
        boolean refreshNeeded = false;
        // With no instance a refresh is always needed; getSharedFramework() below creates one.
        if (framework == null) {
            refreshNeeded = true;
        } else {
            refreshNeeded = framework.needsRefresh();
        }

        if (refreshNeeded) {

            // refresh is needed
            String authCode = OmcSettings.getAuthorizationCode();
            String hostUrl = OmcSettings.getServerUrl();

            AppLogger sharedFramework = CredentialSyncManager.getSharedFramework();
            sharedFramework.setServerUrl(hostUrl);
            Function1 initComplete = new Function1() {

                public Unit onResult(ErrorState errorState) {
                    if (errorState == null) {
                        // authentication successful
                        notifySyncResult(callback, null);
                    } else {
                        // authentication failed
                        notifySyncResult(callback, errorState);
                    }
                    return null;
                };

                @Override
                public Object invoke(Object o) {
                    return onResult((ErrorState) o);
                }
            };
            // A null or empty authorization code is passed as "".
            sharedFramework.authorize(TextUtils.isEmpty(authCode) ? "" : authCode, initComplete);
        } else {
            // refresh not needed
            invokeListener(callback, null);
        }

    }

    private static void invokeListener(AuthCallback listener, ErrorState errorState) {
        try {
            if (listener != null) {
                listener.onError(errorState);
            }
        } catch (Exception e) {
            OmcLog.error(CredentialSyncManager.class, "invokeDelegate", e);
        }
    }

    private static boolean isFrameworkReady() {
        AppLogger.Companion companion = AppLogger.Companion;
        AppLogger framework = companion.getInstance();
        if (framework == null) {
            return false;
        }
        return framework.isInitialized();
    }

}
