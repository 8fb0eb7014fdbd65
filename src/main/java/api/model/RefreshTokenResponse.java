/*
 * Holds a JSON reply carrying an access token, a client secret, an identity list and timing
 * values, read by Gson. Callers read the token, secret and identities through getters. expiresIn,
 * healthInterval and timestamp are used only by equals, hashCode and toString.
 */
package api.model;

import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshTokenResponse {

    /**
     * The keys use snake_case as written in the JSON, and the constants map them to the camelCase
     * fields.
     */
    private static final String JSON_ACCESS_TOKEN = "access_token";
    private static final String JSON_EXPIRES_IN = "expires_in";
    private static final String JSON_CLIENT_SECRET = "client_secret";
    private static final String JSON_HEALTH_INTERVAL = "health_interval";
    private static final String JSON_TIMESTAMP = "timestamp";
    private static final String JSON_IDENTITIES_LIST = "identities";

    @Expose
    @SerializedName(JSON_ACCESS_TOKEN)
    private String accessToken;
    /**
     * Kept as a String, unlike the int expiresIn in RegisterDeviceResponse, so Gson stores the
     * value here without numeric parsing.
     */
    @Expose
    @SerializedName(JSON_EXPIRES_IN)
    private String expiresIn;
    @Expose
    @SerializedName(JSON_CLIENT_SECRET)
    private String clientSecret;
    /**
     * A primitive, so a missing key leaves 0 rather than null, and a value that does not parse as
     * an int makes Gson throw during parsing.
     */
    @Expose
    @SerializedName(JSON_HEALTH_INTERVAL)
    private int healthInterval;
    @Expose
    @SerializedName(JSON_TIMESTAMP)
    private String timestamp;

    @Expose
    @SerializedName(JSON_IDENTITIES_LIST)
    private List<String> identities;

    public String getAccessToken() {
        return accessToken;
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
        if (o instanceof RefreshTokenResponse) {
            RefreshTokenResponse that = (RefreshTokenResponse) o;

            if (!Intrinsics.areEqual(accessToken, that.accessToken)) return false;
            if (!Intrinsics.areEqual(expiresIn, that.expiresIn)) return false;
            if (!Intrinsics.areEqual(clientSecret, that.clientSecret)) return false;
            // The primitive is compared directly with !=, while the object fields go through the
            // null-tolerant Intrinsics.areEqual.
            if (healthInterval != that.healthInterval) return false;
            if (!Intrinsics.areEqual(timestamp, that.timestamp)) return false;
            if (!Intrinsics.areEqual(identities, that.identities)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for null, and Integer.hashCode returns the int itself, so a
        // healthInterval of 30 adds exactly 30 at its step before the later multiplications.
        int result = Objects.hashCode(accessToken);
        result = 31 * result + Objects.hashCode(expiresIn);
        result = 31 * result + Objects.hashCode(clientSecret);
        result = 31 * result + Integer.hashCode(healthInterval);
        result = 31 * result + Objects.hashCode(timestamp);
        result = 31 * result + Objects.hashCode(identities);
        return result;
    }

    @Override
    public String toString() {
        return "RefreshTokenResponseModel(access_token=" + accessToken + ", expires_in=" + expiresIn + ", client_secret=" + clientSecret + ", health_interval=" + healthInterval + ", timestamp=" + timestamp + ", identitiesList=" + identities + ")";
    }

}
