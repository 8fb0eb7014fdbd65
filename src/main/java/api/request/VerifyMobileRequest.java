package api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the people server to send an activation code by SMS to a mobile number. The second value
 * is the app's code (first request) or the app's SMS hash (resend).
 */
public final class VerifyMobileRequest {

    @Expose
    @SerializedName("mobile_number")
    private final String mobileNumber;
    @Expose
    @SerializedName("app_code")
    private final String appCode;

    public VerifyMobileRequest(String mobileNumber, String appCode) {
        this.mobileNumber = mobileNumber;
        this.appCode = appCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAppCode() {
        return appCode;
    }

    @Override
    public String toString() {
        return "VerifyMobileRequest(mobile_number=" + mobileNumber + ", app_code=" + appCode + ")";
    }
}
