package api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the identity server's token refresh. Its toString() is the text the refresh signature
 * is computed over (HMAC-SHA256 keyed with the client secret), so the server rebuilds the same
 * text from the fields it receives.
 */
public final class TokenRequest {

    @Expose
    @SerializedName("client_id")
    private final String clientId;
    @Expose
    @SerializedName("client_secret")
    private final String clientSecret;
    @Expose
    @SerializedName("hardware_id")
    private final String hardwareId;

    public TokenRequest(String clientId, String clientSecret, String hardwareId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.hardwareId = hardwareId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    @Override
    public String toString() {
        return "TokenRequest(client_id=" + clientId + ", client_secret=" + clientSecret + ", hardware_id=" + hardwareId + ")";
    }
}
