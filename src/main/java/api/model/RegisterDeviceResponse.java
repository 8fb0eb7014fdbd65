/*
 * Holds the JSON reply to registering a device, read by Gson: an access token, a client id and
 * secret, an expiry, a name, a timestamp, a user id, a settings object and a list of identities.
 * Getters expose the token, the client id and secret, the settings and the identities. expiresIn,
 * name, timestamp and userId are used only by equals, hashCode and toString, which all cover the
 * same nine fields in declaration order.
 */
package api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterDeviceResponse{

    /**
     * The keys are snake_case except name and settings, and each constant is the exact key Gson
     * matches.
     */
    private static final String JSON_ACCESS_TOKEN = "access_token";
    private static final String JSON_CLIENT_ID = "client_id";
    private static final String JSON_CLIENT_SECRET = "client_secret";
    private static final String JSON_EXPIRES_IN = "expires_in";
    private static final String JSON_NAME = "name";
    private static final String JSON_TIMESTAMP = "timestamp";
    private static final String JSON_USER_ID = "user_id";
    private static final String JSON_AUTH_CODE_SETTINGS = "settings";
    private static final String JSON_IDENTITIES_LIST = "identities";

    @Expose
    @SerializedName(JSON_ACCESS_TOKEN)
    private String accessToken;
    @Expose
    @SerializedName(JSON_CLIENT_ID)
    private String clientId;
    @Expose
    @SerializedName(JSON_CLIENT_SECRET)
    private String clientSecret;
    /**
     * Stored as an int, so the JSON value must parse as an int or Gson throws, and an absent key
     * leaves 0.
     */
    @Expose
    @SerializedName(JSON_EXPIRES_IN)
    private int expiresIn;
    @Expose
    @SerializedName(JSON_NAME)
    private String name;
    @Expose
    @SerializedName(JSON_TIMESTAMP)
    private String timestamp;
    @Expose
    @SerializedName(JSON_USER_ID)
    private String userId;
    /**
     * Gson deserializes this recursively as an AuthCodeResponse. A missing settings key leaves
     * null, which hashCode counts as 0 and equals matches only against another null.
     */
    @Expose
    @SerializedName(JSON_AUTH_CODE_SETTINGS)
    private AuthCodeResponse settings;
    @Expose
    @SerializedName(JSON_IDENTITIES_LIST)
    private List<String> identities;

    public String getAccessToken() {
        return accessToken;
    }

    public AuthCodeResponse getSettings() {
        return settings;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }


    public List<String> getIdentities() {
        return identities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof RegisterDeviceResponse) {
            RegisterDeviceResponse that = (RegisterDeviceResponse) o;

            if (!Intrinsics.areEqual(accessToken, that.accessToken)) return false;
            if (!Intrinsics.areEqual(clientId, that.clientId)) return false;
            if (!Intrinsics.areEqual(clientSecret, that.clientSecret)) return false;
            if (expiresIn != that.expiresIn) return false;
            if (!Intrinsics.areEqual(name, that.name)) return false;
            if (!Intrinsics.areEqual(timestamp, that.timestamp)) return false;
            if (!Intrinsics.areEqual(userId, that.userId)) return false;
            // The nested settings comparison relies on AuthCodeResponse.equals, and identities is
            // compared as an ordered list.
            if (!Intrinsics.areEqual(settings, that.settings)) return false;
            if (!Intrinsics.areEqual(identities, that.identities)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With every reference null and expiresIn at 3600, only the fourth step adds anything, so
        // the result is 3600 times 31 to the fifth power, wrapped to int.
        int result = accessToken != null ? accessToken.hashCode() : 0;
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (clientSecret != null ? clientSecret.hashCode() : 0);
        result = 31 * result + Integer.hashCode(expiresIn);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (identities != null ? identities.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The settings value is labelled authCodeResponseModel in this text, so log searches must
        // use that label rather than the key settings.
        return "RegisterDeviceResponseModel(access_token=" + accessToken + ", client_id=" + clientId + ", client_secret=" + clientSecret + ", expires_in=" + expiresIn + ", name=" + name + ", timestamp=" + timestamp + ", user_id=" + userId + ", authCodeResponseModel=" + settings + ", identitiesList=" + identities + ")";
    }
}
