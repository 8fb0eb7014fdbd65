package app.framework;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.brivono.fs.trframework.AccessDevice;
import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.ScanConfig;
import com.brivono.fs.trframework.SiteInfo;
import com.brivono.fs.trframework.SyncRequest;
import com.brivono.fs.trframework.SyncType;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.sensors.Trigger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * The app's one entry to the credential framework (TRFramework): start-up, authorization with the
 * credential server, sync, the reader scan with the app's triggers, door opening (with the
 * two-factor confirmation for readers that ask for it) and the framework's log lines. Reached
 * through AppLogger.Companion; getInstance() is null until initialize() has started the framework.
 */
public final class AppLogger {

    private static final String TAG = "MCFramework";

    public static final Companion Companion = new Companion();
    static final int TWO_FACTOR_REQUEST_CODE = 2001;

    private static AppLogger instance;
    private static Context appContext;
    private static WeakReference<Activity> attachedActivity = new WeakReference<>(null);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The five listeners handed to Companion.initialize.
    private Function1 syncListener;
    private Function1 listListener;
    private Function2 triggerListener;
    private Function3 openResultListener;
    private Function1 openListener;

    private Function1 logCallback;
    private AuthCallback scanCallback;
    private Function4 twoFactorResultHandler;
    private Function1 twoFactorCheck;
    /** The reader waiting for the user's two-factor confirmation, as MainActivity's result reads it. */
    private String twoFactorSerialNumber;
    private final ArrayList<Trigger> triggers = new ArrayList<>();
    private String serverUrl;
    /** The reader whose open is under way, if any. */
    private DeviceInfo session;

    private AppLogger() {
    }

    /** Companion.getInstance() as a static method, for the Kotlin callers. */
    public static AppLogger getInstance() {
        return instance;
    }

    // ------------------------------------------------------------------ companion

    public static final class Companion {

        private Companion() {
        }

        /** Keeps the application context; the framework itself starts in initialize(). */
        public final void init(Context context) {
            if (context != null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }

        public final AppLogger getInstance() {
            return instance;
        }

        /**
         * Starts the framework (its encrypted store is keyed by the app's framework password) and
         * keeps the app's listeners: sync result, device list, trigger fired, open result and open
         * request result. Returns null on success.
         */
        public final ErrorState initialize(Function1 syncResult, Function1 deviceList, Function2 triggered,
                                           Function3 openResult, Function1 openRequest) {
            if (appContext == null) {
                return new ErrorState(ErrorType.FrameworkNotInitializedError);
            }
            FrameworkError error = null;
            if (TRFramework.getInstance() == null) {
                error = TRFramework.initFramework(appContext, OmcSettings.getFrameworkPassword(), ServerConfig.Companion.getSettings());
            }
            if (TRFramework.getInstance() == null) {
                ErrorState state = ErrorState.companion.create(error);
                return state != null ? state : new ErrorState(ErrorType.FrameworkNotInitializedError);
            }
            if (instance == null) {
                instance = new AppLogger();
            }
            instance.syncListener = syncResult;
            instance.listListener = deviceList;
            instance.triggerListener = triggered;
            instance.openResultListener = openResult;
            instance.openListener = openRequest;
            return null;
        }

        /** Stops the scan and drops the framework with everything it stored. */
        public final void clear() {
            AppLogger current = instance;
            if (current != null) {
                current.stopScan(null);
                synchronized (current.triggers) {
                    current.triggers.clear();
                }
            }
            instance = null;
            if (appContext != null && TRFramework.getInstance() != null) {
                FrameworkError error = TRFramework.resetSharedFramework(appContext);
                if (error != null) {
                    Log.i(TAG, "clear: " + error);
                }
            }
        }

        /** The activity that shows the two-factor confirmation. */
        public final void attach(Activity activity) {
            attachedActivity = new WeakReference<>(activity);
        }
    }

    // ------------------------------------------------------------------ logging

    public final void setLogCallback(Function1 callback) {
        this.logCallback = callback;
    }

    public final void log(String message) {
        Function1 callback = logCallback;
        if (callback != null) {
            callback.invoke(message);
        } else {
            Log.d(TAG, message);
        }
    }

    // ------------------------------------------------------------------ state

    private static TRFramework framework() {
        return TRFramework.getInstance();
    }

    public final boolean isInitialized() {
        return framework() != null;
    }

    /** A new authorization is needed while the framework holds none. */
    public final boolean needsRefresh() {
        TRFramework fw = framework();
        return fw == null || !fw.isAuthorized();
    }

    /**
     * The framework is about to sync by itself (its autosync is on and it needs a sync), so the
     * app waits for it. With autosync off, as ServerConfig sets it, the app's own syncs run.
     */
    public final boolean isSyncRequired() {
        TRFramework fw = framework();
        return fw != null && fw.isAutosyncEnabled() && fw.needsToSync();
    }

    public final boolean isKeyCurrent() {
        TRFramework fw = framework();
        return fw != null && fw.isKeyCurrent();
    }

    /** The key serial number the credential server gave this phone; empty before authorization. */
    public final String getCertificate() {
        return getSerialNumber();
    }

    public final String getSerialNumber() {
        TRFramework fw = framework();
        return fw != null ? fw.getKeySerialNumberString() : null;
    }

    /** Time of the last completed credential sync (epoch ms), null before the first. */
    public final Long getKeyTimestamp() {
        long time = OmcSettings.getLastCredentialSyncTime();
        return time > 0 ? Long.valueOf(time) : null;
    }

    public final SyncStatus getSyncStatus() {
        return new SyncStatus(getKeyTimestamp());
    }

    /**
     * What this framework is configured for: the site that issued the phone's credential, or,
     * before there is one, the credential server.
     */
    public final String getConfigurationName() {
        TRFramework fw = framework();
        SiteInfo site = fw != null ? fw.getLocalDeviceOwner() : null;
        if (site != null && site.getName() != null && !site.getName().isEmpty()) {
            return site.getName();
        }
        return getServerHost();
    }

    private String getServerHost() {
        return serverUrl != null ? serverUrl : OmcSettings.getServerUrl();
    }

    public final void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public final void setSession(DeviceInfo device) {
        this.session = device;
    }

    public static final class SyncStatus {
        private final Long lastSyncTime;

        SyncStatus(Long lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public final Long getLastSyncTime() {
            return lastSyncTime;
        }
    }

    // ------------------------------------------------------------------ authorization and sync

    /**
     * Authorizes this phone with the credential server set by setServerUrl, then syncs its
     * credentials. The completion gets null when both succeeded, else the error.
     */
    public final void authorize(String authCode, final Function1 completion) {
        final TRFramework fw = framework();
        if (fw == null) {
            deliver(completion, new ErrorState(ErrorType.FrameworkNotInitializedError));
            return;
        }
        if (authCode == null || authCode.isEmpty()) {
            deliver(completion, new ErrorState(ErrorType.InvalidAuthCodeError));
            return;
        }
        String host = getServerHost();
        if (host == null || host.isEmpty()) {
            deliver(completion, new ErrorState(ErrorType.InvalidHostURLError));
            return;
        }
        log("authorize with " + host);
        // The framework takes the code as Base64 of its bytes; the user types (and links carry) the
        // 26-character Base32 credential string. The server finds the phone by code and PIN, and the
        // app holds no PIN of its own in either sign-in flow (its framework password is a random
        // local secret, the key of its stores), so the code in the framework's form serves as the PIN.
        String code = com.brivono.lenel.omc.CredentialSyncManager.isValidCredentialString(authCode)
                ? android.util.Base64.encodeToString(new codec.StringDecoder().decode(authCode), android.util.Base64.NO_WRAP)
                : authCode;
        fw.setAuthorizationCode(code, host, code, error -> {
            if (error != null) {
                deliver(completion, ErrorState.companion.create(error));
            } else {
                sync(completion);
            }
        });
    }

    public final void startSync() {
        sync(null);
    }

    private void sync(final Function1 completion) {
        TRFramework fw = framework();
        if (fw == null) {
            ErrorState state = new ErrorState(ErrorType.FrameworkNotInitializedError);
            deliver(syncListener, state);
            deliver(completion, state);
            return;
        }
        log("sync started");
        final SyncType type = SyncType.TRSyncTypeFull;
        fw.executeSync(new SyncRequest(type, error -> {
            ErrorState state = ErrorState.companion.create(error);
            if (state != null) {
                state.setSyncType(type);
            }
            log("sync finished: " + (state != null ? state.toString() : "ok"));
            deliver(syncListener, state);
            AuthCallback callback = scanCallback;
            if (callback != null) {
                callback.onFailure(state);
            }
            deliver(completion, state);
        }));
    }

    /** Drops the stored authorization and credentials; the completion gets null on success. */
    public final void signOut(final Function1 completion) {
        stopScan(null);
        synchronized (triggers) {
            triggers.clear();
        }
        TRFramework fw = framework();
        if (fw == null) {
            deliver(completion, null);
            return;
        }
        fw.resetAsync(error -> deliver(completion, ErrorState.companion.create(error)));
    }

    // ------------------------------------------------------------------ device lists

    /** The readers this phone holds credentials for, from the stored credentials (no scan). */
    public final void fetchDevices(final Function2 completion) {
        TRFramework fw = framework();
        if (fw == null) {
            completion.invoke(new ErrorState(ErrorType.FrameworkNotInitializedError), new ArrayList());
            return;
        }
        fw.listAllDevices((devices, error) -> completion.invoke(ErrorState.companion.create(error), wrap(devices)));
    }

    private static ArrayList wrap(ArrayList devices) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        if (devices != null) {
            for (Object each : devices) {
                if (each instanceof AccessDevice) {
                    list.add(new DeviceInfo((AccessDevice) each));
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ scan and triggers

    public final void setScanCallback(AuthCallback callback) {
        this.scanCallback = callback;
    }

    public final void setTwoFactorResultHandler(Function4 handler) {
        this.twoFactorResultHandler = handler;
    }

    public final void setTwoFactorCheck(Function1 check) {
        this.twoFactorCheck = check;
    }

    public final void addTrigger(Trigger trigger) {
        synchronized (triggers) {
            if (!triggers.contains(trigger)) {
                triggers.add(trigger);
            }
        }
    }

    public final void removeTrigger(Trigger trigger) {
        synchronized (triggers) {
            triggers.remove(trigger);
        }
    }

    public final boolean isScanActive() {
        TRFramework fw = framework();
        return fw != null && fw.getDeviceMonitor() != null;
    }

    /**
     * Scans for readers with these triggers; each scan result is handed to the scan callback and
     * each reader a trigger fires for is opened. onStarted runs when the scan has started.
     */
    public final void startScan(List<? extends Trigger> scanTriggers, final Function0 onStarted) {
        TRFramework fw = framework();
        if (fw == null) {
            AuthCallback callback = scanCallback;
            if (callback != null) {
                callback.onError(new ErrorState(ErrorType.FrameworkNotInitializedError));
            }
            return;
        }
        synchronized (triggers) {
            triggers.clear();
            if (scanTriggers != null) {
                triggers.addAll(scanTriggers);
            }
        }
        ScanConfig config = ScanConfig.create();
        config.setResultFilter(new DeviceFilter(this));
        config.setScanListener(new FrameworkListener(
                () -> {
                    AuthCallback callback = scanCallback;
                    if (callback != null) {
                        callback.onCancel();
                    }
                    if (onStarted != null) {
                        onStarted.invoke();
                    }
                    return Unit.INSTANCE;
                },
                () -> {
                    AuthCallback callback = scanCallback;
                    if (callback != null) {
                        callback.onComplete();
                    }
                    return Unit.INSTANCE;
                },
                devices -> {
                    ArrayList list = wrap((ArrayList) devices);
                    deliver(listListener, list);
                    AuthCallback callback = scanCallback;
                    if (callback != null) {
                        callback.onDevicesFound(list);
                    }
                    return Unit.INSTANCE;
                },
                state -> {
                    AuthCallback callback = scanCallback;
                    if (callback != null) {
                        callback.onError((ErrorState) state);
                    }
                    return Unit.INSTANCE;
                }));
        log("startScan with " + triggers.size() + " triggers");
        fw.configureFlashWatcher(config);
    }

    public final void stopScan(Function0 completion) {
        TRFramework fw = framework();
        if (fw != null) {
            fw.stopDeviceManager();
        }
        if (completion != null) {
            completion.invoke();
        }
    }

    /**
     * The scan's result filter: runs the triggers for the reader and, when one fires, opens it.
     * Returns false, so the framework starts no connection of its own.
     */
    public static boolean filterDevice(AppLogger owner, ScanConfig scanConfig, AccessDevice accessDevice) {
        if (owner == null || accessDevice == null) {
            return false;
        }
        final DeviceInfo device = new DeviceInfo(accessDevice);
        ArrayList<Trigger> current;
        synchronized (owner.triggers) {
            current = new ArrayList<>(owner.triggers);
        }
        for (final Trigger trigger : current) {
            if (trigger.evaluateForDevice(device)) {
                owner.log("trigger fired for " + device.getDeviceId());
                owner.mainHandler.post(() -> owner.onTriggered(device, trigger));
                break;
            }
        }
        return false;
    }

    private void onTriggered(final DeviceInfo device, final Trigger trigger) {
        if (triggerListener != null) {
            triggerListener.invoke(device, trigger);
        }
        AuthCallback callback = scanCallback;
        if (callback != null) {
            callback.onAuthResult(device, trigger);
        }
        Function1 check = twoFactorCheck;
        if (check != null && Boolean.TRUE.equals(check.invoke(device))) {
            twoFactorSerialNumber = device.getDeviceId();
            confirmTwoFactor((confirmed, error) -> {
                if (twoFactorResultHandler != null) {
                    twoFactorResultHandler.invoke(device, trigger, confirmed, error);
                }
                if (Boolean.TRUE.equals(confirmed)) {
                    open(device, null);
                }
                return Unit.INSTANCE;
            });
        } else {
            open(device, null);
        }
    }

    // ------------------------------------------------------------------ opening

    /** Opens the reader; the completion gets null when it opened, else the error. */
    public final void requestDoorOpen(DeviceInfo device, Function1 completion) {
        open(device, completion);
    }

    private void open(final DeviceInfo device, final Function1 completion) {
        TRFramework fw = framework();
        if (fw == null || device == null || device.getDevice() == null) {
            ErrorState state = new ErrorState(ErrorType.FrameworkNotInitializedError);
            deliver(completion, state);
            return;
        }
        session = device;
        log("open " + device.getDeviceId());
        // The framework wants the digits of a code (at most 12); the app holds no PIN of its own,
        // so it passes this phone's key serial number, the digits its credential goes by.
        fw.openDevice(device.getDevice(), fw.getKeySerialNumberString(), (accessDevice, isOpen, error) -> {
            session = null;
            ErrorState state = ErrorState.companion.create(error);
            if (!isOpen && state == null) {
                state = new ErrorState(ErrorType.TRError);
            }
            log("open " + device.getDeviceId() + " finished: " + (state != null ? state.toString() : "opened"));
            if (openResultListener != null) {
                openResultListener.invoke(device, isOpen, state);
            }
            AuthCallback callback = scanCallback;
            if (callback != null) {
                callback.onResult(device, isOpen, state);
            }
            deliver(openListener, state);
            deliver(completion, state);
        });
    }

    /** Interrupts an open under way; the completion gets whether one was interrupted and the reader. */
    public final void cancelDeviceRequest(final DeviceInfo device, final Function2 completion) {
        TRFramework fw = framework();
        boolean interrupting = fw != null && device != null && device.getDevice() != null
                && fw.closeDevice(device.getDevice(), accessDevice -> completion.invoke(true, device));
        if (!interrupting) {
            completion.invoke(false, device);
        }
    }

    /**
     * Asks the user to confirm with the phone's own credential before a reader that needs it opens; the
     * completion gets true when none is needed, or false with the error (its message is the
     * ErrorType's name); a confirmation comes back through the activity's result (confirmTwoFactor).
     */
    public final void openDoorWithTwoFactor(final DeviceInfo device, final Trigger trigger, final Function2 completion) {
        Function1 check = twoFactorCheck;
        if (check == null || !Boolean.TRUE.equals(check.invoke(device))) {
            // A reader that asks for no second factor opens straight away, as after a trigger.
            completion.invoke(true, null);
            return;
        }
        twoFactorSerialNumber = device.getDeviceId();
        confirmTwoFactor((confirmed, error) -> {
            if (twoFactorResultHandler != null) {
                twoFactorResultHandler.invoke(device, trigger, confirmed, error);
            }
            completion.invoke(confirmed, error);
            return Unit.INSTANCE;
        });
    }

    /** The request code of the two-factor confirmation that MainActivity's result handler matches. */
    public final int getTwoFactorRequestCode() {
        return TWO_FACTOR_REQUEST_CODE;
    }

    public final String getTwoFactorSerialNumber() {
        return twoFactorSerialNumber;
    }

    private void confirmTwoFactor(final Function2<Boolean, Error, Unit> result) {
        Activity activity = attachedActivity.get();
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()
                || !((FragmentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            result.invoke(false, twoFactorError(ErrorType.TwoFactorAuthFailedWithBackgroundState));
            return;
        }
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isDeviceSecure()) {
            result.invoke(false, twoFactorError(ErrorType.TwoFactorAuthPasscodeNotSet));
            return;
        }
        // The phone's own lock screen confirms; its result comes back to the activity, whose
        // onActivityResult matches getTwoFactorRequestCode(): it opens the reader named by
        // getTwoFactorSerialNumber(), or shows the refusal.
        Intent confirm = keyguard.createConfirmDeviceCredentialIntent(new ErrorState(ErrorType.TwoFactorAuthTitle).toString(), null);
        if (confirm == null) {
            result.invoke(false, twoFactorError(ErrorType.TwoFactorAuthPasscodeNotSet));
            return;
        }
        activity.startActivityForResult(confirm, TWO_FACTOR_REQUEST_CODE);
    }

    private static Error twoFactorError(ErrorType type) {
        return new Error(type.toString());
    }

    private static void deliver(Function1 listener, Object value) {
        if (listener != null) {
            listener.invoke(value);
        }
    }
}
