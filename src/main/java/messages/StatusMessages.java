package messages;

import android.content.Context;

import com.brivono.lenel.omc.R;

/**
 * The text shown for a cloud server's HTTP status code (0 or -1: no answer) in the mobile-number
 * sign-up: sending the activation code (register phone) and registering the device (verify).
 */
public final class StatusMessages {

    private StatusMessages() {
    }

    /** Sending the activation code to a mobile number (first request or resend). */
    public static String getRegisterPhoneErrorMessage(Context context, int statusCode) {
        switch (statusCode) {
            case 400:
            case 422:
                return context.getString(R.string.cumulus_error_invalid_number);
            case 404:
                return context.getString(R.string.cumulus_error_not_found);
            default:
                return common(context, statusCode);
        }
    }

    /** Registering the device with the activation code and e-mail. */
    public static String getVerifyErrorMessage(Context context, int statusCode) {
        switch (statusCode) {
            case 400:
            case 401:
            case 403:
            case 422:
                return context.getString(R.string.cumulus_error_invalid_code);
            case 404:
                return context.getString(R.string.cumulus_error_not_found);
            default:
                return common(context, statusCode);
        }
    }

    private static String common(Context context, int statusCode) {
        if (statusCode <= 0) {
            return context.getString(R.string.cumulus_error_network);
        }
        if (statusCode == 429) {
            return context.getString(R.string.cumulus_error_too_many);
        }
        return context.getString(R.string.cumulus_error_server, statusCode);
    }
}
