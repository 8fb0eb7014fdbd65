/*
 * Keeps authentication state in static fields shared by every caller of the INSTANCE singleton.
 * initialize stores the listener and registers a lifecycle observer. onStart marks the app as
 * foreground and as returning from background; onStop clears the authenticated flag and reports an
 * error. authenticate reports a failure, then lets SsoLoginScheduler route to the SSO activity or
 * the biometric prompt through AuthFlowCallback. Outcomes come back through BiometricAuthCallback
 * or onSsoSuccess/onSsoFailed, which set the authenticated flag and notify the listener.
 * setActivity must run first, or authenticate and the prompt only log.
 */
package app.auth.ual;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import auth.sso.SsoLoginScheduler;

public final class AuthFramework {
    /**
     * Null until initialize and again after reset; getActiveDelegate hands out the listener only
     * while this is set.
     */
    private static AuthFramework instance = null;
    public static final AuthFramework INSTANCE = new AuthFramework();
    private static FrameworkListener listener;
    private static boolean authenticated = false;
    private static AppCompatActivity activity;
    private static boolean inForeground = false;
    private static boolean appFromBackground = false;
    private static LifecycleOwner lifecycleOwner = null;
    /**
     * Added to the owner's lifecycle in initialize and removed again in reset.
     */
    private static final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onStart(LifecycleOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            DefaultLifecycleObserver.super.onStart(owner);
            AuthFramework.INSTANCE.log("App in Foreground.");
            AuthFramework.setInForeground(true);
            // Set on every start, including the first, and cleared only when
            // consumeAppFromBackground reads it.
            AuthFramework.setAppFromBackground(true);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            DefaultLifecycleObserver.super.onStop(owner);
            AuthFramework.INSTANCE.log("App going to Background.");
            AuthFramework.setInForeground(false);
            // Any stop clears the flag, so isAuthenticated is false once the app leaves the
            // foreground, until a later success sets it again.
            AuthFramework.setAuthenticated(false);
            FrameworkListener activeListener = AuthFramework.INSTANCE.getActiveDelegate();
            if (activeListener != null) {
                activeListener.onError("App going to Background.");
            }
        }
    };

    private AuthFramework() {}

    public static final void setAppFromBackground(boolean j) {
        appFromBackground = j;
    }

    public final void setActivity(AppCompatActivity act) {
        Intrinsics.checkNotNullParameter(act, "act");
        activity = act;
        log("Setting Activity");
    }

    public static final void setInForeground(boolean j) {
        inForeground = j;
    }

    public static final void setAuthenticated(boolean j) {
        authenticated = j;
    }

    /**
     * Does nothing if no activity has been set, so the delayed post in onSsoFailed may show
     * nothing.
     */
    private static final void showCancelDialog() {
        AppCompatActivity current = activity;
        if (current != null) {
            DialogHelper.showErrorDialog(current, "The user has cancelled the authentication. Reopen the App to attempt authentication again. Scanning will not start until authentication is successful.");
        }
    }

    public final void showBiometricPrompt() {
        if (!inForeground) {
            log("App is not in foreground.");
            return;
        }
        log("Showing Biometric Prompt.");
        AppCompatActivity current = activity;
        if (current != null) {
            // Each prompt gets a fresh callback, whose results update the static flags and reach
            // the current listener.
            BiometricPromptHelper.show(current, new BiometricAuthCallback());
        }
    }

    public static final FrameworkListener getListener() {
        return listener;
    }

    public final void initialize(LifecycleOwner owner, FrameworkListener delegate) {
        Intrinsics.checkNotNullParameter(owner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        // On a first call the listener is still null, so this line and getInstance's log go only
        // to standard output.
        log("Initiate the Acme SDK.");
        // After this, getInstance is never null, so each call to initialize replaces the listener
        // with the new delegate.
        if (instance == null) {
            instance = INSTANCE;
        }
        if (getInstance() != null) {
            listener = delegate;
        }
        lifecycleOwner = owner;
        if (owner != null) {
            Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(lifecycleObserver);
            }
        }
    }

    /**
     * Reads and clears the flag: true once after each onStart, then false until the next start.
     */
    public final boolean consumeAppFromBackground() {
        boolean fromBackground = appFromBackground;
        log("isAppFromBackground :: " + fromBackground);
        appFromBackground = false;
        return fromBackground;
    }

    public final boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Always prints to standard output; the listener, if set, gets the same text with an "AcmeSDK
     * :: " prefix.
     */
    public final void log(String log) {
        Intrinsics.checkNotNullParameter(log, "log");
        System.out.println((Object)log);
        FrameworkListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLog("AcmeSDK :: " + log);
        }
    }

    public void onSsoFailed() {
        authenticated = false;
        Runnable runnable = () -> showCancelDialog();

        // The dialog is posted to the main thread 500 ms later, so the listener below hears the
        // error before the dialog appears.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 500L);
        log("Failed Authentication while doing SSO");
        FrameworkListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onError("Failed Authentication while doing SSO");
        }
    }

    public void onSsoSuccess() {
        log("Authentication Success in SSO Login Page.");
        authenticated = true;
        FrameworkListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onSuccess();
        }
    }

    /**
     * The listener is cleared before the final log, so "Reset Framework." reaches only standard
     * output; activity and lifecycleOwner are kept.
     */
    public final void reset() {
        authenticated = false;
        listener = null;
        instance = null;
        if (lifecycleOwner != null) {
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
          if (lifecycle != null) {
              lifecycle.removeObserver(lifecycleObserver);
          }
        }
        log("Reset Framework.");
    }

    /**
     * Returns the active {@link FrameworkListener} if the framework is initialised,
     * or null if not.
     */
    public final FrameworkListener getActiveDelegate() {
        return getInstance() != null ? listener : null;
    }

    /**
     * Logs on every call, so initialize and getActiveDelegate each produce a log line whenever
     * they check the instance.
     */
    public final synchronized AuthFramework getInstance() {
        log("Framework Instance :: " + (instance != null));
        return instance;
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * Reports the failed state, then lets the scheduler choose between the SSO login
     * page and the biometric prompt.
     */
    public final void authenticate() {
        // Without an activity, neither the SSO screen nor the prompt can be shown, so the listener
        // gets "Activity is null." and the method stops.
        AppCompatActivity current = activity;
        if (current == null) {
            log("Activity is null.");
            FrameworkListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError("Activity is null.");
                return;
            }
            return;
        }
        if (current != null) {
            SsoLoginScheduler scheduler = new SsoLoginScheduler(current);
            // The listener receives this error before the scheduler routes, so a later onSuccess
            // may follow an error for the same attempt.
            INSTANCE.log("Authentication Failed.");
            FrameworkListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onError("Authentication Failed.");
            }
            scheduler.scheduleSsoIfNeeded(new AuthFlowCallback(current));
        }
    }
}
