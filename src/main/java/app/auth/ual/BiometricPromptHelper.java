package app.auth.ual;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

/**
 * Shows the AndroidX biometric prompt and reports its outcome to an AuthCallback: success, a
 * failed try (the prompt stays open), or an error (cancel, lock-out, no biometrics enrolled).
 */
final class BiometricPromptHelper {

    private BiometricPromptHelper() {
    }

    static void show(AppCompatActivity activity, AuthCallback callback) {
        int available = BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        if (available != BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onError("Biometric authentication is not available on this device.");
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFailure();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onError(String.valueOf(errString));
                    }
                });
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify your identity")
                .setSubtitle("Scanning starts once you are verified.")
                .setNegativeButtonText("Cancel")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build());
    }
}
