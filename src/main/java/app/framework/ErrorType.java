/*
 * Kinds of error an ErrorState can hold; ErrorState.toString gives each its message, and TRError
 * defers to the framework error.
 */
package app.framework;

public enum ErrorType {
    TRError,
    FrameworkNotInitializedError,
    DeviceNotAuthorizedError,
    MissingCredentials,
    TwoFactorAuthFailedWithBackgroundState,
    TwoFactorAuthFailed,
    TwoFactorAuthTitle,
    TwoFactorAuthCanceled,
    TwoFactorAuthPasscodeNotSet,
    TwoFactorAuthUnknownError,
    InvalidAuthCodeError,
    InvalidHostURLError,

    ;

    private ErrorType() {
    }
}
