/*
 * Holds an auth code, a PIN and a server URL read from JSON by Gson, and appears as the settings
 * value inside OwnerSettingsResponse. No getters exist, so within this code its values are read
 * only by equals, hashCode and toString.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerAuthResponse {

    private static final String JSON_AUTH_CODE = "authCode";
    private static final String JSON_PIN = "pin";
    private static final String JSON_SERVER_URL = "serverURL";

    /**
     * Gson sets these reflectively from the keys authCode, pin and serverURL; absent keys leave
     * nulls, which equals and hashCode accept.
     */
    @Expose
    @SerializedName(JSON_AUTH_CODE)
    private String authCode;
    @Expose
    @SerializedName(JSON_PIN)
    private String pin;
    @Expose
    @SerializedName(JSON_SERVER_URL)
    private String serverURL;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerAuthResponse) {
            OwnerAuthResponse that = (OwnerAuthResponse) o;

            if (!Intrinsics.areEqual(authCode, that.authCode)) return false;
            if (!Intrinsics.areEqual(pin, that.pin)) return false;
            if (!Intrinsics.areEqual(serverURL, that.serverURL)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With authCode and pin null and serverURL hashing to h, the result is just h, because 31
        // times 0 stays 0.
        int result = authCode != null ? authCode.hashCode() : 0;
        result = 31 * result + (pin != null ? pin.hashCode() : 0);
        result = 31 * result + (serverURL != null ? serverURL.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OwnerAuthResponseModel(authCode=" + authCode + ", pin=" + pin + ", serverURL=" + serverURL + ")";
    }

}
