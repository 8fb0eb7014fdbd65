/*
 * Turns an authorization deep link from an Intent's data URI, or the stored settings, into an
 * object carrying an auth code and server URL, which can cross process boundaries as a Parcelable.
 * fromIntent accepts three scheme/host pairs and requires action "authorize". The auth code and
 * server URL must also pass CredentialSyncManager's checks before the object is returned;
 * otherwise it returns null. The unlock-button and shake-to-open flags are read from the same
 * link, but only serverUrl and authCode are written to and read back from a Parcel.
 */
package app.database;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import util.StringUtils;
import logging2.OmcLog;

public class AuthLink implements Parcelable {

	/**
	 * Rebuilds instances through the private Parcel constructor, so it depends on the field order
	 * used in writeToParcel.
	 */
	public static final Parcelable.Creator<AuthLink> CREATOR =
			new Parcelable.Creator<AuthLink>() {

				@Override
				public AuthLink createFromParcel(Parcel parcel) {
					return new AuthLink(parcel);
				}

				@Override
				public AuthLink[] newArray(int size) {
					return new AuthLink[size];
				}
			};

	private static String actionParam = "action";
	private static String serverUrlParam = "host";
	private static String authCodeParam = "authcode";
	private static String appScheme = "app";
	private static String bluediamondHost = "bluediamond";
	private static String httpsScheme = "https";
	private static String bluediamondScheme = "bluediamond";
	private static String pageLinkHost = "links.example";
	private static String appHost = "launch.example";
	private static String authorizeAction = "authorize";
	/**
	 * Stays "false" when a link omits the parameter or gives an empty value, and always for
	 * objects built from settings; enableShakeToOpenDoor stays null in those cases.
	 */
	private String disableUnlockButton = "false";
	private String enableShakeToOpenDoor;

	/**
	 * Query parameter names that fromIntent reads from the link URI.
	 */
	public static String disableUnlockButtonParam = "disableUnlockButton";
	public static String enableShakeToOpenDoorParam = "enableShakeToOpenDoor";
	public static String launchArgs = "LaunchArgs";

	private String action;
	private String authCode;
	private String serverUrl;

	private AuthLink() {
	}

	/**
	 * Reads serverUrl before authCode, matching writeToParcel; action and both flags are not
	 * restored, so they fall back to "false" and null.
	 */
	private AuthLink(Parcel in) {
		this.serverUrl = in.readString();
		this.authCode = in.readString();
	}

	public static AuthLink fromIntent(Intent intent) {
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				String host = uri.getHost();
				String action = uri.getQueryParameter(actionParam);
				String authCode = uri.getQueryParameter(authCodeParam);
				String serverUrl = uri.getQueryParameter(serverUrlParam);
				String disableUnlockButton = uri.getQueryParameter(AuthLink.disableUnlockButtonParam);
				String enableShakeToOpenDoor = uri.getQueryParameter(enableShakeToOpenDoorParam);

	            /* Logging */
				OmcLog.debug(AuthLink.class, "fromIntent", "   Scheme: " + scheme);
				OmcLog.debug(AuthLink.class, "fromIntent", "     Host: " + host);
				// Only whether an auth code is present is logged, never its value.
				OmcLog.debug(AuthLink.class, "fromIntent", " AuthCode: " + (authCode == null ? "null" : "<redacted>"));
				OmcLog.debug(AuthLink.class, "fromIntent", "ServerUrl: " + serverUrl);
				OmcLog.debug(AuthLink.class, "fromIntent", "disableUnlockButton: " + disableUnlockButton);
				OmcLog.debug(AuthLink.class, "fromIntent", "enableShakeToOpenDoor: " + enableShakeToOpenDoor);

				AuthLink result = new AuthLink();

				// Flags are set before validation, but the object carrying them is returned only
				// if validation below passes.
				if (StringUtils.isNotEmpty(disableUnlockButton)) {
					result.disableUnlockButton = disableUnlockButton;
				}
				if (StringUtils.isNotEmpty(enableShakeToOpenDoor)) {
					result.enableShakeToOpenDoor = enableShakeToOpenDoor;
				}

				// Accepted scheme/host pairs: https + page link host, bluediamond + app host, app + bluediamond
				boolean validScheme =
						(StringUtils.isNotEmpty(scheme))
								&& ((httpsScheme.equalsIgnoreCase(scheme) && pageLinkHost
								.equalsIgnoreCase(host)) ||
								(bluediamondScheme.equalsIgnoreCase(scheme) && appHost
										.equalsIgnoreCase(host)) ||
								(appScheme.equalsIgnoreCase(scheme) && bluediamondHost
										.equalsIgnoreCase(host)));
	            if (validScheme && StringUtils.isNotEmpty(host)) {
					// Validate the input and reject it if it doesn't pass
					if (!authorizeAction.equals(action) || !StringUtils.isNotEmpty(authCode) || !StringUtils
							.isNotEmpty(serverUrl) || !CredentialSyncManager.isValidCredentialString(authCode) || !CredentialSyncManager
							.isValidHostUrl(serverUrl)) {
						return null;
					}

					result.action = action;
					result.authCode = authCode;
					result.serverUrl = serverUrl;

					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Builds from the saved authorization code and server URL with the same validation as
	 * fromIntent; action stays null and flags keep their defaults.
	 */
	public static AuthLink fromCurrentSettings() {
		String authCode = OmcSettings.getAuthorizationCode();
		String serverUrl = OmcSettings.getServerUrl();

		if (!StringUtils.isNotEmpty(authCode) || !StringUtils.isNotEmpty(serverUrl) || !CredentialSyncManager
				.isValidCredentialString(authCode) || !CredentialSyncManager.isValidHostUrl(serverUrl)) {
			return null;
		}
		AuthLink result = new AuthLink();
		result.authCode = authCode;
		result.serverUrl = serverUrl;
		return result;
	}

	public final String getAuthCode() {
		return this.authCode;
	}

	public final String getDisableUnlockButton() {
		return this.disableUnlockButton;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getEnableShakeToOpenDoor() {
		return this.enableShakeToOpenDoor;
	}

	public final String getServerUrl() {
		return this.serverUrl;
	}


	@Override
	public String toString() {
		try {
			// Null fields print as the text "null"; any formatting failure falls back to Object's
			// default string.
			String action = (this.action != null) ? this.action : "null";
			String authCode = (this.authCode != null) ? this.authCode : "null";
			String serverUrl = (this.serverUrl != null) ? this.serverUrl : "null";

			return String.format(Locale.getDefault(), "Action: %s, AuthCode: %s, ServerUrl: %s",
					action, authCode, serverUrl);
		} catch (Exception e) {
			return super.toString();
		}
	}

	/**
	 * Must write in the same order the Parcel constructor reads: serverUrl, then authCode.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(serverUrl);
		out.writeString(authCode);
	}

}
