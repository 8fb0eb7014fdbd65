package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

/**
 * The "settings" object of a device registration: the credential server's auth code and host
 * that the framework is then authorised with.
 */
public final class AuthCodeResponse {

    private static final String JSON_AUTH_CODE = "authCode";
    private static final String JSON_SERVER_URL = "serverURL";

    @Expose
    @SerializedName(JSON_AUTH_CODE)
    private String authCode;
    @Expose
    @SerializedName(JSON_SERVER_URL)
    private String serverURL;

    public String getAuthCode() {
        return authCode;
    }

    public String getServerUrl() {
        return serverURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AuthCodeResponse) {
            AuthCodeResponse that = (AuthCodeResponse) o;

            if (!Intrinsics.areEqual(authCode, that.authCode)) return false;
            if (!Intrinsics.areEqual(serverURL, that.serverURL)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = authCode != null ? authCode.hashCode() : 0;
        result = 31 * result + (serverURL != null ? serverURL.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthCodeResponseModel(authCode=" + authCode + ", serverURL=" + serverURL + ")";
    }
}
