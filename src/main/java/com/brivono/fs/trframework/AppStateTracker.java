/*
 * Keeps one process-wide record of whether the app is in the foreground or background, driven by
 * process lifecycle events, and reports each change to registered listeners and as an in-process
 * local broadcast. init must run first to create the static instance. Before that, the static
 * queries return Unknown or false and addStateListener drops its listener. The constructor hands
 * registration of the lifecycle observer and of a receiver for device idle and power save
 * broadcasts to Sleeper.execute. Idle mode changes are forwarded to listeners, power save changes
 * are only logged, and the device lock state is read from KeyguardManager on each call.
 */
package com.brivono.fs.trframework;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to track the AppState and setup observer for Lifecycle methods
 */
class AppStateTracker implements LifecycleObserver {

    /**
     * Set only by init. Every static method reads through it, and it is null until init runs.
     */
    private static AppStateTracker instance;

    /**
     * Starts as Unknown and changes only through changeAppState, which the lifecycle callbacks
     * call with Foreground or Background; nothing here sets it back to Unknown.
     */
    private AppState appState = AppState.Unknown;
    /**
     * Guarded by the instance lock: addListener and both notify methods are synchronized, so the
     * list is not changed while it is being walked. The list is raw, so entries are cast back to
     * AppStateListener when notified.
     */
    private final List listeners = new ArrayList<AppStateListener>();

    /**
     * Whether or not the app is in the background.
     *
     * @return True if the app state is background.
     */
    public static boolean isAppInBackground() {
        // Unknown counts as not background, so before init or before the first lifecycle event
        // this returns false.
        return getCurrentAppState() == AppState.Background;
    }

    /**
     * See if the device is locked or not.
     *
     * @return True if the device is locked.
     */
    public static boolean isDeviceLocked() {
        boolean result = false;

        try {

            // Without init or a stored context the result stays false instead of throwing.
            if (instance != null && instance.applicationContext != null) {

                // Get the keyguard manager service.
                KeyguardManager keyguard = (KeyguardManager)
                        instance.applicationContext.getSystemService(Context.KEYGUARD_SERVICE);

                if (keyguard != null) {

                    // Return the locked state.
                    result = keyguard.isKeyguardLocked();
                }
            }
        } catch (Exception e) {
            Logger.logException(AppStateTracker.class, "isDeviceLocked", e);
        }

        return result;

    }

    /**
     * Device locked state as text.
     */
    public static String getDeviceLockedText() {
        return isDeviceLocked() ? "true" : "false";
    }

    public synchronized void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /**
     * If init has not run, instance is null and the call below throws; the catch logs it and
     * Unknown is returned.
     */
    public static AppState getCurrentAppState() {
        AppState result = AppState.Unknown;
        try {
            result = instance.getAppState();
        } catch (Exception e) {
            Logger.logException(AppStateTracker.class, "getAppState", e);
        }
        return result;
    }

    /**
     * Name of the current app state.
     */
    public static String getCurrentAppStateName() {
        return getCurrentAppState().name();
    }

    /**
     * A listener passed before init is dropped, since there is no instance to hold it.
     */
    public static void addStateListener(AppStateListener listener) {
        if (instance != null) {
            instance.addListener(listener);
        }
    }

    /**
     * ON_CREATE only logs; the state is left as it is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void created() {
        logLifecycleEvent("ON_CREATE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed() {
        logLifecycleEvent("ON_RESUME");
        // ON_START and ON_RESUME both map to Foreground. Whichever comes second is absorbed by the
        // equality check in changeAppState, so listeners hear only one change.
        changeAppState(AppState.Foreground);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started() {
        logLifecycleEvent("ON_START");
        changeAppState(AppState.Foreground);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopped() {
        logLifecycleEvent("ON_STOP");
        // ON_STOP and ON_DESTROY both map to Background, with the same deduplication.
        changeAppState(AppState.Background);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyed() {
        logLifecycleEvent("ON_DESTROY");
        changeAppState(AppState.Background);
    }

    public AppStateTracker(Context context) {

        // The stored context is used for the keyguard and power lookups, the receiver registration
        // and the local broadcast, and is held for the life of the instance.
        this.applicationContext = context;

        // Observer and receiver registration go through Sleeper.execute rather than running
        // inline. Lifecycle callbacks and power broadcasts reach this object only after that
        // registration has run.
        Sleeper.execute(this::registerLifecycleObserver);
    }

    public AppState getAppState() {
        return appState;
    }

    private String getIdleModeText(Context context) {

        String result;
        // Gives "null" when no PowerManager could be obtained, as with a null context, and
        // otherwise "true" or "false".
        Boolean value = getDeviceIdleMode(context);

        if (value == null) {
            result = "null";
        } else {
            result = (value) ? "true" : "false";
        }

        return result;
    }

    private String getPowerSaveModeText(Context context) {

        String result;
        Boolean value = getPowerSaveMode(context);

        if (value == null) {
            result = "null";
        } else {
            result = (value) ? "true" : "false";
        }

        return result;
    }

    private void changeAppState(AppState newState) {

        // Repeated events for the same state stop here, so no duplicate broadcast or listener call
        // is made.
        if (newState != appState) {

            logEvent("changeAppState"
                    , "Phone state changed from " + appState + " to " + newState);

            // The field is set before broadcasting because broadcastAppStateChanged reads
            // appState, not an argument. Swapping the two steps would send the old state name.
            appState = newState;
            broadcastAppStateChanged();
            notifyAppStateChanged(newState);
        }
    }

    private void broadcastAppStateChanged() {

        // Uses action AppStateChanged with the extra ExtraAppState holding the enum name, for
        // example "Foreground".
        Intent intent = new Intent(AppStateChanged);
        intent.putExtra(ExtraAppState, appState.name());
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this.applicationContext);
        local.sendBroadcast(intent);
    }

    private synchronized void notifyAppStateChanged(AppState newState) {

        // The try wraps the whole loop. If one listener throws, the remaining listeners are
        // skipped for this change and the exception is only logged.
        try {
            for (Object listenerObject : listeners) {

                AppStateListener listener = (AppStateListener) listenerObject;
                listener.onAppStateChanged(newState);
            }
        } catch (Exception e) {
            Logger.logException(this.getClass(), "notifyListenersAppStateChanged", e);
        }
    }


    private synchronized void notifyIdleModeChanged(boolean isIdleMode) {

        try {
            for (Object listenerObject : listeners) {

                AppStateListener listener = (AppStateListener) listenerObject;
                listener.onIdleModeChanged(isIdleMode);
            }
        } catch (Exception e) {
            Logger.logException(this.getClass(), "notifyListenersIdleModeChanged", e);
        }
    }

    private void registerBroadcastReceiver() {

        try {
            // Both PowerManager actions share one receiver; handleBroadcastEvent tells them apart
            // by action name.
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

            BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    handleBroadcastEvent(context, intent);
                }
            };

            // If registration throws, for example on a null context, the catch logs it and no
            // receiver is left registered.
            this.applicationContext.registerReceiver(stateChangeReceiver, filter);
        } catch (Exception e) {
            Logger.logException(AppStateTracker.class, "setupBroadcastReceiver", e);
        }
    }

    private PowerManager getPowerManager(Context context) {

        PowerManager result = null;

        // A null context gives a null PowerManager, which the callers turn into a null Boolean and
        // then into the text "null".
        if (context == null) {
            return result;
        }

        try {
            result = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        } catch (Exception e) {
            Logger.logException(AppStateTracker.class, "getPowerManager", e);
        }
        return result;

    }

    private Boolean getDeviceIdleMode(Context context) {
        Boolean result = null;
        PowerManager powerManager = getPowerManager(context);

        if (powerManager != null) {
            // Reads the current mode from PowerManager rather than from the broadcast intent.
            boolean value = powerManager.isDeviceIdleMode();
            result = value;
        }
        return result;
    }

    private Boolean getPowerSaveMode(Context context) {
        Boolean result = null;
        PowerManager powerManager = getPowerManager(context);

        if (powerManager != null) {
            boolean value = powerManager.isPowerSaveMode();
            result = value;
        }
        return result;
    }

    private void handleBroadcastEvent(Context context, Intent intent) {
        try {
            Logger.debug(getClass(), "handleBroadcastEvent", intent);

            // String.valueOf lets a null intent be logged as "null" before the null check below.
            String eventInfo = String.valueOf(intent);
            logEvent("handleBroadcastEvent", eventInfo);

            if (intent != null) {

                String actionName = intent.getAction();

                // Calling equalsIgnoreCase on the constant returns false for a null action, so a
                // missing or unknown action falls through both branches.
                if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equalsIgnoreCase(actionName)) {

                    Boolean isIdleMode = getDeviceIdleMode(context);
                    // Listeners are told only when the mode could be read. The log line below is
                    // written either way.
                    if (isIdleMode != null) {
                        notifyIdleModeChanged(isIdleMode);
                    }

                    String message = "Idle Mode Changed to: " + getIdleModeText(context);
                    logEvent("handleBroadcastEvent", message);
                } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equalsIgnoreCase(actionName)) {

                    // Power save changes are only logged, because the listener interface has no
                    // callback for them.
                    String message = "Power Save Mode Changed to: " + getPowerSaveModeText(context);
                    logEvent("handleBroadcastEvent", message);
                }
            }
        } catch (Exception e) {
            Logger.logException(AppStateTracker.class, "handleBroadcastEvent", e);
        }
    }

    private void registerLifecycleObserver() {
        // Observing the process lifecycle makes the state follow the app as a whole rather than a
        // single activity.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);

        registerBroadcastReceiver();
    }

    private void logLifecycleEvent(String lifecycleEvent) {
        Logger.debug(this.getClass(), "logLifecycleEvent", lifecycleEvent);
    }

    private static void logEvent(String methodName, String message) {

        Logger.info(AppStateTracker.class, methodName, message);
    }

    private Context applicationContext;
    private static final String AppStateChanged = "AppStateChanged";
    private static final String ExtraAppState = "ExtraAppState";

    /**
     * Each call builds a new tracker and a new registration. Listeners added to an earlier
     * instance stay with it and are no longer reached through the static methods.
     */
    static void init(Context context) {

        instance = new AppStateTracker(context);
    }

    /**
     * Both callbacks run inside the synchronized notify methods, so the tracker's instance lock is
     * held while they run.
     */
    public interface AppStateListener {

        void onAppStateChanged(AppState newState);

        void onIdleModeChanged(boolean isIdleMode);
    }
}
