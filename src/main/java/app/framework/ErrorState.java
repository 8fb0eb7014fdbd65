/*
 * Describes an error passed to callbacks: a kind from ErrorType plus, for framework failures, the
 * framework error and an optional sync type. Companion.create wraps a framework error as TRError,
 * and setTrError may then switch the kind to DeviceNotAuthorizedError. toString turns the kind
 * into a user-facing message, deferring to the framework error only for TRError.
 */
package app.framework;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.SyncType;
import com.brivono.fs.trframework.TrErrorCode;

public final class ErrorState {

    public static final Companion companion = new Companion();

    /**
     * Null unless setTrError was called, for example when built through the constructor alone.
     */
    public FrameworkError trError;

    public ErrorType type;

    public SyncType syncType;

    public ErrorState(ErrorType _type) {
        this.type = _type;
    }

    public final ErrorType getType() {
        return this.type;
    }

    public final FrameworkError getTrError() {
        return this.trError;
    }

    /**
     * A null argument throws NullPointerException, since getErrorCode() is called on it. An
     * invalidated-authorization error switches the type to DeviceNotAuthorizedError, so toString
     * then shows that text instead of the framework's.
     */
    public final void setTrError(FrameworkError _trError) {
        this.trError = _trError;
        // Example: create with an invalidated-authorization error ends with type
        // DeviceNotAuthorizedError, so toString returns "Device Not Authorized Error" rather than
        // the framework error's text.
        if (_trError.getErrorCode() == TrErrorCode.TRFrameworkErrorAuthorizationInvalidated) {
            type = ErrorType.DeviceNotAuthorizedError;
        }
    }

    public final void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }

    public String toString() {
        // A null type throws NullPointerException at this switch.
        switch (this.type) {
            case InvalidHostURLError:
                return "Credential Server Host URL is invalid";
            case InvalidAuthCodeError:
                return "Authorization code is invalid";
            case TwoFactorAuthUnknownError:
                return "Two Factor Authentication is not available or occured unknown error";
            case TwoFactorAuthPasscodeNotSet:
                return "Phone is  not set with passcode authentication";
            case TwoFactorAuthCanceled:
                return "Two Factor Authentication is canceled";
            case TwoFactorAuthTitle:
                return "Two Factor Authentication";
            case TwoFactorAuthFailedWithBackgroundState:
                return "Two Factor Authentication failed due to app background state. Open the app and try again.";
            case TwoFactorAuthFailed:
                return "Two Factor Authentication failed. try again.";
            case TRError:
                // A TRError built through the constructor without setTrError has no framework
                // error, hence the fallback text.
                return this.trError != null ? this.trError.toString() : "Unknown TRError";

            case MissingCredentials:
                return "Framework has no valid credentials";
            case DeviceNotAuthorizedError:
                return "Device Not Authorized Error";
            case FrameworkNotInitializedError:
                return "Framework Not Initialized Error";
        }
        // Reached only by an ErrorType constant with no case above; every current constant has
        // one.
        return "";

    }

    public static final class Companion {
        private Companion() {
        }

        public final ErrorState create(FrameworkError errorCode) {
            // Null in gives null out, which callers such as FrameworkListener must handle.
            if (errorCode == null) {
                return null;
            }
            ErrorState errorStateImpl = new ErrorState(ErrorType.TRError);
            errorStateImpl.setTrError(errorCode);
            return errorStateImpl;
        }
    }

}
