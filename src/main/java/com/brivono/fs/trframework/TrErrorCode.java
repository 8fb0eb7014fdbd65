/*
 * Maps framework error constants to fixed integer codes, read through intVal, and back through
 * fromCode. The numbers are not contiguous, and TRFrameworkErrorInsufficientLocationPermissions
 * and TRFrameworkErrorInsufficientDiscoveryPermissions both use 29.
 */
package com.brivono.fs.trframework;

public enum TrErrorCode {
    TRFrameworkErrorApiNotInitialized(1),
	@Deprecated
    TRFrameworkErrorInvalidAuthCode(2),
    TRFrameworkErrorAlreadyAuthorized(3),
    TRFrameworkErrorSyncActive(4),
    @Deprecated
    TRFrameworkErrorDiscoveryActive(5),
    TRFrameworkErrorDeviceActive(6),
    TRFrameworkErrorOpenDeviceCardDataNotAccepted(7),
    TRFrameworkErrorDeviceCommunicationFailure(8),
    TRFrameworkErrorSyncFailure(9),
    TRFrameworkErrorHostCommandNotSupported(10),
    TRFrameworkErrorUserCancelled(11),
    TRFrameworkErrorDeviceCommandPending(12),
    TRFrameworkErrorPostFlashDiscoveryFailed(14),
    TRFrameworkErrorPostFlashVersionCheckFailed(15),
	@Deprecated
    TRFrameworkErrorCredentialSyncFailure(16),
    TRFrameworkErrorDeviceConnectionFailure(17),
    TRFrameworkErrorDeviceCredentialsNotFound(18),
    TRFrameworkErrorDiscoveryCancelled(19),
    TRFrameworkErrorBTLENotSupported(20),
    TRFrameworkErrorBTLEOff(21),
    TRFrameworkErrorBTLEDisconnected(22),
    TRFrameworkErrorTimeValidationFailed(23),
    TRFrameworkErrorInvalidParam(24),
    TRFrameworkErrorAuthorizationInvalidated(25),
    TRFrameworkErrorScanningTooFrequently(26),
    TRFrameworkErrorBadPin(27),
    TRFrameworkErrorLocationServicesDisabled(28),
    @Deprecated
    TRFrameworkErrorInsufficientLocationPermissions(29),
    /**
     * Shares 29 with the deprecated constant above; fromCode(29) returns that deprecated constant
     * because it is declared first.
     */
    TRFrameworkErrorInsufficientDiscoveryPermissions(29),
	@Deprecated
    TRFrameworkErrorCredentialsInvalidated(32),
    TRFrameworkErrorSerialNumberDisabled(33),
    TRFrameworkErrorInitFailureIncorrectPassword(34),
    TRFrameworkErrorIncorrectPinCode(35),
	TRFrameworkErrorPrivacyModeEnabled(36),
    TRFrameworkErrorBrokerLockout(37),
    TRFrameworkErrorBrokerMaintenanceRequired(38),
    TRFrameworkErrorServerTimeout(39),
    TRFrameworkErrorRemoteRtcUpdateDownloadFailed(40),
    TRFrameworkErrorUndefinedDeviceFailure(41),
    TRFrameworkErrorNetworkApiCallActive(44),
    TRFrameworkErrorInvalidApiCall(48),
    TRFrameworkErrorTransferNotAllowed(49),
    TRFrameworkErrorLicenseNotFound(50),
    TRFrameworkErrorIncorrectModuleCode(51),
    TRFrameworkErrorIncorrectAccessCode(52),
    TRFrameworkErrorAccessHourRestriction(53),

    /* Undefined error code */
    TRFrameworkErrorUndefined(0xFFFF),
    ;

    private final int code;

    TrErrorCode(int code) {
        this.code = code;
    }

    static TrErrorCode fromCode(int code) {
        // Linear scan in declaration order; the first match wins, and an unknown code such as 13
        // returns null rather than TRFrameworkErrorUndefined.
        for (TrErrorCode value : values()) {
            if (value.intVal() == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * Final, so no constant-specific body can override the mapping.
     */
    public final int intVal() {
        return code;
    }
}
