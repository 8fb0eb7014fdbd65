/*
 * Implements the scheduler's route callback by logging through the shared AuthFramework and then
 * either starting the SSO manager activity or asking the framework for the biometric prompt.
 */
package app.auth.ual;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvador.ualframework.ualSSO.UALSSOManager;

import auth.sso.LoginRouteCallback;

/**
 * Routes the scheduler's choice to the SSO login page or the biometric prompt.
 */
public final class AuthFlowCallback implements LoginRouteCallback {

    private final AppCompatActivity activity;

    /**
     * Package-private; AuthFramework.authenticate creates one per call, bound to its current
     * activity.
     */
    AuthFlowCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSsoLoginRequired() {
        AuthFramework.INSTANCE.log("Trigger SSO to Login in SSO Login page.");
        // The SSO screen starts on top of the held activity, and nothing here waits for its
        // result.
        activity.startActivity(new Intent(activity, UALSSOManager.class));
    }

    @Override
    public void onBiometricRequired() {
        AuthFramework framework = AuthFramework.INSTANCE;
        framework.log("Trigger Biometric to authentication and perform scan.");
        // The prompt is skipped with only a log line if the app is not in the foreground.
        framework.showBiometricPrompt();
    }
}
