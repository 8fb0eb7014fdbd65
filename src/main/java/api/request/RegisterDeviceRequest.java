package api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registers this device with the identity server after the SMS activation code was received:
 * the number, the code signed with the number (temporal code), the user's e-mail, the device id
 * (later the hardware id of token refreshes), the signed resend code, app and OS versions and
 * the app's SMS hash.
 */
public final class RegisterDeviceRequest {

    @Expose
    @SerializedName("phone_number")
    private final String phoneNumber;
    @Expose
    @SerializedName("temporal_code")
    private final String temporalCode;
    @Expose
    @SerializedName("email")
    private final String email;
    @Expose
    @SerializedName("device_id")
    private final String deviceId;
    @Expose
    @SerializedName("auth_code")
    private final String authCode;
    @Expose
    @SerializedName("app_version")
    private final String appVersion;
    @Expose
    @SerializedName("os_version")
    private final String osVersion;
    @Expose
    @SerializedName("app_hash")
    private final String appHash;

    public RegisterDeviceRequest(String phoneNumber, String temporalCode, String email, String deviceId,
                                 String authCode, String appVersion, String osVersion, String appHash) {
        this.phoneNumber = phoneNumber;
        this.temporalCode = temporalCode;
        this.email = email;
        this.deviceId = deviceId;
        this.authCode = authCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.appHash = appHash;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTemporalCode() {
        return temporalCode;
    }

    public String getEmail() {
        return email;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppHash() {
        return appHash;
    }

    @Override
    public String toString() {
        return "RegisterDeviceRequest(phone_number=" + phoneNumber + ", email=" + email + ", device_id=" + deviceId
                + ", app_version=" + appVersion + ", os_version=" + osVersion + ")";
    }
}
