package auth.sso;

import android.content.Context;

/**
 * Decides whether the gated owner must sign in on the SSO web page again or whether the biometric
 * prompt is enough, from the time of the last SSO sign-in.
 */
public final class SsoLoginScheduler {

    /** How long an SSO sign-in stays good before the web page is shown again: 24 hours. */
    static final long SSO_LOGIN_VALIDITY_MS = 24L * 60L * 60L * 1000L;

    private final Context context;

    public SsoLoginScheduler(Context context) {
        this.context = context;
        OamEndpointProvider.INSTANCE.setContext(context);
    }

    /**
     * SSO when there was no SSO sign-in yet or the last one is older than the validity period (or
     * lies in the future, after a clock change); the biometric prompt otherwise.
     */
    public void scheduleSsoIfNeeded(LoginRouteCallback callback) {
        long lastLogin = SsoSettings.get(context).getLong(SsoSettings.SSO_LOGIN_TIME_KEY, 0L);
        long age = System.currentTimeMillis() - lastLogin;
        if (lastLogin <= 0L || age < 0L || age > SSO_LOGIN_VALIDITY_MS) {
            callback.onSsoLoginRequired();
        } else {
            callback.onBiometricRequired();
        }
    }

    public void saveSsoLoginTime() {
        SsoSettings.get(context).edit().putLong(SsoSettings.SSO_LOGIN_TIME_KEY, System.currentTimeMillis()).commit();
    }
}
