package auth.sso;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SSO values kept in the app's settings file (the one OmcSettings manages), so that signing
 * out, which clears that file, also forgets the SSO sign-in.
 */
final class SsoSettings {

    /** OmcSettings' file name. */
    static final String FILE = "com.brivono.lenel.omc";
    static final String SSO_LOGIN_TIME_KEY = "SSO_LOGIN_TIME";
    /** Server of the SSO sign-in page. */
    static final String SSO_URL_KEY = "URL_SSO";
    /** Identity server setting (written by OmcSettings.setSettingValue("URL_IDENTITY", ...)). */
    static final String IDENTITY_URL_KEY = "URL_IDENTITY";

    private SsoSettings() {
    }

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
