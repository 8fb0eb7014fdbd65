package auth.sso;

/**
 * Told by SsoLoginScheduler which way the user signs in this time: the SSO web page or the
 * biometric prompt.
 */
public interface LoginRouteCallback {
    void onSsoLoginRequired();

    void onBiometricRequired();
}
