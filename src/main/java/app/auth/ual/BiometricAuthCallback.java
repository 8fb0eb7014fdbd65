/*
 * Receives the biometric prompt's outcome, updates AuthFramework's static authenticated flag to
 * match, logs it, and forwards it to the listener from getListener. Created afresh by
 * showBiometricPrompt for each prompt.
 */
package app.auth.ual;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

public final class BiometricAuthCallback implements AuthCallback {
    BiometricAuthCallback() {}

    @Override
    public void onSuccess() {
        AuthFramework.setAuthenticated(true);
        AuthFramework.INSTANCE.log("Biometric Authentication Success.");
        FrameworkListener currentListener = AuthFramework.getListener();
        if (currentListener != null) {
            currentListener.onSuccess();
        }
    }

    @Override
    public void onError(String message) {
        // A null message fails right here with the parameter name "error", before any state
        // changes.
        Intrinsics.checkNotNullParameter(message, "error");
        AuthFramework.setAuthenticated(false);
        // Only the two exact cancel strings show the cancellation dialog first; every other error
        // message is only logged and forwarded.
        if (Intrinsics.areEqual(message, "Authentication canceled") || Intrinsics.areEqual(message, "Cancel")) {
            AppCompatActivity activity = AuthFramework.INSTANCE.getActivity();
            if (activity != null) {
                DialogHelper.showErrorDialog(activity, "The user has cancelled the authentication. Reopen the App to attempt authentication again. Scanning will not start until authentication is successful.");
            }
        }
        AuthFramework.INSTANCE.log(message);
        FrameworkListener currentListener = AuthFramework.getListener();
        if (currentListener != null) {
            currentListener.onError(message);
        }
    }

    @Override
    public void onFailure() {
        // FrameworkListener has no failure method, so a rejected scan reaches the listener as
        // onError with a fixed text.
        AuthFramework.setAuthenticated(false);
        AuthFramework.INSTANCE.log("Authentication Failed.");
        FrameworkListener currentListener = AuthFramework.getListener();
        if (currentListener != null) {
            currentListener.onError("Authentication Failed.");
        }
    }
}
