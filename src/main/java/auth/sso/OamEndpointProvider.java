package auth.sso;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the address of the SSO (OAM) sign-in page. Its server is the setting URL_SSO or, when
 * that is not set, the identity server setting URL_IDENTITY; there is no built-in address. The
 * page redirects to REDIRECT_URI with the authorization code, which UALSSOManager watches for.
 */
public final class OamEndpointProvider {

    public static final OamEndpointProvider INSTANCE = new OamEndpointProvider();

    public static final String REDIRECT_URI = "https://auth-redirect.example/link";

    /** Application context, handed over by SsoLoginScheduler before it routes to the SSO page. */
    private Context context;

    private OamEndpointProvider() {
    }

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The configured server, or null when neither setting is there (or no context is known). */
    public String getServerUrl(Context context) {
        if (context == null) {
            return null;
        }
        String url = SsoSettings.get(context).getString(SsoSettings.SSO_URL_KEY, null);
        if (url == null || url.length() == 0) {
            url = SsoSettings.get(context).getString(SsoSettings.IDENTITY_URL_KEY, null);
        }
        return url == null || url.length() == 0 ? null : url;
    }

    /** The sign-in page's address; about:blank when no server is set. */
    public String buildAuthUrl() {
        String server = getServerUrl(context);
        if (server == null) {
            return "about:blank";
        }
        return Uri.parse(server).buildUpon()
                .appendEncodedPath("oauth2/rest/authz")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", "openid")
                .build().toString();
    }
}
