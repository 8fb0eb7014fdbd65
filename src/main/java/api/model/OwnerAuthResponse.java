package api.model;

import json.ApiName;
import json.Exposed;
import util.Checks;

/**
 * Has no getters, so its values are reachable only through equals, hashCode and toString. It is
 * the type held under "settings" in OwnerSettingsResponse.
 */
public final class OwnerAuthResponse {

    private static final String JSON_AUTH_CODE = "authCode";
    private static final String JSON_PIN = "pin";
    private static final String JSON_SERVER_URL = "serverURL";

    @Exposed
    @ApiName(JSON_AUTH_CODE)
    private String authCode;
    @Exposed
    @ApiName(JSON_PIN)
    private String pin;
    @Exposed
    @ApiName(JSON_SERVER_URL)
    private String serverURL;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerAuthResponse) {
            OwnerAuthResponse that = (OwnerAuthResponse) o;

            if (!Checks.areEqual(authCode, that.authCode)) return false;
            if (!Checks.areEqual(pin, that.pin)) return false;
            if (!Checks.areEqual(serverURL, that.serverURL)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The order authCode, pin, serverURL matches equals. Keep both in step.
        int result = authCode.hashCode();
        result = 31 * result + pin.hashCode();
        result = 31 * result + serverURL.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "OwnerAuthResponseModel(authCode=" + authCode + ", pin=" + pin + ", serverURL=" + serverURL + ")";
    }

}
