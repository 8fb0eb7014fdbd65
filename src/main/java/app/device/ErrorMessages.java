/*
 * Turns a FrameworkError into a user-facing string by choosing a string resource id and resolving
 * it through the context's resources. Authorize and sync errors share one mapping, and scan errors
 * use a separate one; in both, a host lookup failure takes precedence over the error code.
 */
package app.device;

import android.content.Context;

import com.brivono.fs.trframework.FrameworkError;

public abstract class ErrorMessages {

    public static String getAuthorizeErrorMessage(Context context, OperationType operationType, FrameworkError error) {

            // getString throws Resources.NotFoundException if the id is not among the app's
            // resources.
            return context.getResources().getString(getDefaultErrorResId(error));
    }

    public static String getSyncErrorMessage(Context context, OperationType operationType, FrameworkError error) {

            return context.getResources().getString(getDefaultErrorResId(error));
    }

    public static String getScanErrorMessage(Context context, OperationType operationType, FrameworkError error) {

            return context.getResources().getString(getScanErrorResId(error));
    }

    private static int getDefaultErrorResId(FrameworkError error) {
        // An exception's toString holds its class name and message, so an UnknownHostException, or
        // any exception whose message names it, selects this resource whatever the error code.
        if (error.getException() != null && error.getException().toString().contains("UnknownHostException")) {
            return 2131820958;
        } else {

            switch (error.getErrorCode()) {
                case TRFrameworkErrorOpenDeviceCardDataNotAccepted: {
                    return 2131820754;
                }
                // Both device failure codes share one message; fall-through cases here and below
                // map several codes to one resource.
                case TRFrameworkErrorDeviceCommunicationFailure:
                case TRFrameworkErrorDeviceConnectionFailure: {
                    return 2131820755;
                }
                // SyncFailure and ServerTimeout return the same resource id through separate
                // cases.
                case TRFrameworkErrorSyncFailure:{
                    return 2131820757;
                }
                case TRFrameworkErrorBrokerMaintenanceRequired: {
                    return 2131820753;
                }
                case TRFrameworkErrorSerialNumberDisabled: {
                    return 2131820756;
                }
                case TRFrameworkErrorServerTimeout: {
                    return 2131820757;
                }
                case TRFrameworkErrorBTLENotSupported: {
                    return 2131820751;
                }
                case TRFrameworkErrorBTLEOff: {
                    return 2131820752;
                }
                case TRFrameworkErrorBTLEDisconnected: {
                    return 2131820750;
                }
                case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                case TRFrameworkErrorTimeValidationFailed: {
                    return 2131820758;
                }
                case TRFrameworkErrorAuthorizationInvalidated: {
                    return 2131820761;
                }
                // Any code not listed above, including enum values added later, gets this generic
                // resource.
                default: {
                    return 2131820759;
                }
            }
        }
    }

    private static int getScanErrorResId(FrameworkError error) {
        if (error.getException() != null && error.getException().toString().contains("UnknownHostException")) {
            return 2131820763;
        } else {
            // This table covers fewer codes: codes handled in the default mapping but absent here,
            // such as BTLENotSupported or SerialNumberDisabled, fall to the scan default.
            switch (error.getErrorCode()) {
                case TRFrameworkErrorDeviceConnectionFailure:
                case TRFrameworkErrorBTLEDisconnected: {
                    return 2131820764;
                }
                case TRFrameworkErrorDeviceCommunicationFailure: {
                    return 2131820767;
                }
                case TRFrameworkErrorSyncFailure:
                case TRFrameworkErrorServerTimeout:{
                    return 2131820765;
                }
                case TRFrameworkErrorBTLEOff:{
                    return 2131820768;
                }
                case TRFrameworkErrorTimeValidationFailed:{
                    return 2131820769;
                }
                default: {
                    return 2131820766;
                }
            }
        }
    }
}
