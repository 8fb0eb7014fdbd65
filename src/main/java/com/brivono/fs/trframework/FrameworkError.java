/*
 * Builds and carries the framework's error values: each FrameworkError pairs a TrErrorCode with a
 * display message, a recovery suggestion, an optional cause and a map of string parameters. Static
 * factories turn broker exit codes, session records, HTTP responses, JSON error bodies, and
 * Bluetooth or permission checks into errors. Most do this by filling the parameter map and
 * letting the main constructor derive the message and suggestion from the code. Several factories
 * then overwrite the message or suggestion with context-specific text after construction. Errors
 * are Parcelable, so they can cross Android component boundaries, with the parameters carried as a
 * Bundle of strings.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

final public class FrameworkError implements Parcelable {
    public TrErrorCode getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public Exception getException() { return exception; }
    /**
     * Reads the underlying code that factories store as a decimal string under this key, going
     * through getLongValue, which falls back to null.
     */
    public Long getUnderlyingErrorCode() { return getLongValue("TRFrameworkUnderlyingError"); }
    /**
     * All fields are assigned before any defaults are derived, because buildMessage reads
     * errorCode and params. A null suggestion becomes the recovery text for the code, which is an
     * empty string for codes describeRecovery does not list, so suggestion is never null after
     * this constructor.
     */
    public FrameworkError(TrErrorCode errorCode, String message, String suggestion, Exception exception, HashMap params) {
        this.errorCode = errorCode;
        this.message = message;
        this.exception = exception;
        this.params = params;
        this.suggestion = suggestion;
        // A null message is replaced by the code's description plus hex codes, built from the
        // params already assigned above.
        if (this.message == null) this.message = buildMessage();
        if (this.suggestion == null) this.suggestion = describeRecovery(errorCode);
    }
    public FrameworkError(TrErrorCode errorCode, Exception exception, HashMap params) { this(errorCode, null, null, exception, params); }

    public FrameworkError(TrErrorCode errorCode, Exception exception) { this(errorCode, exception, null); }
    /**
     * Passes null params, so the derived message carries no underlying-code line.
     */
    public FrameworkError(TrErrorCode errorCode) { this(errorCode, null, null); }

    public FrameworkError(TrErrorCode errorCode, HashMap params) { this(errorCode, null, params); }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * A zero code means success and yields null, so callers can treat null as no error. Otherwise
     * the code is mapped through toErrorCode and kept as a decimal string that buildMessage
     * appends in hex; for example 37000 maps to TRFrameworkErrorUndefinedDeviceFailure and the
     * message ends with UnderlyingErrorCode: 0x9088.
     */
    static FrameworkError fromCode(int brokerErrorCode) {
        if (brokerErrorCode == 0) return null;
        TrErrorCode errorCode = toErrorCode(brokerErrorCode);
        HashMap params = new HashMap();
        params.put("TRFrameworkUnderlyingError", String.valueOf(brokerErrorCode));
        return new FrameworkError(errorCode, params);
    }

    /**
     * Returns false when either the system service or its adapter is missing, so a device without
     * an adapter reports Bluetooth as off rather than throwing.
     */
    private static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter != null) {
                return bluetoothAdapter.isEnabled();
            }
        }

        return false;
    }

    private static boolean hasBluetoothLe(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Checks the LE feature before the adapter state, so a device lacking LE reports not-supported
     * even if its adapter is on; null means both checks passed.
     */
    static FrameworkError checkBluetooth(Context context) {
        if (!hasBluetoothLe(context)) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorBTLENotSupported);
        }

        if (!isBluetoothEnabled(context)) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorBTLEOff);
        }

        return null;
    }

    /**
     * On Android 12 (API S) and above, the scan and connect runtime permissions are required.
     * Below that, location permission is checked instead: fine location is required from Android
     * 10 (API Q), and coarse is accepted before it.
     */
    static FrameworkError checkBluetoothPermissions(Context context, boolean requireCoarseLocationWithBtScan) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkBluetoothScanPermissions(context);
        }
        return checkLocationPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    /**
     * Fine location always satisfies the check, and coarse is accepted only when fine is not
     * required. The error names the one permission still needed; for example, requireFineLocation
     * true with only coarse granted asks for ACCESS_FINE_LOCATION.
     */
    private static FrameworkError checkLocationPermission(Context context, boolean requireFineLocation) {
        final String finePermission = "android.permission.ACCESS_FINE_LOCATION";
        final String coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
        if (hasPermission(context, finePermission)) return null;
        if (!requireFineLocation && hasPermission(context, coarsePermission)) return null;
        final String requiredPermission = requireFineLocation ? finePermission : coarsePermission;
        final ArrayList requiredPermissions = new ArrayList();
        requiredPermissions.add(requiredPermission);
        return insufficientDiscoveryPermissions("Calling app must have " + requiredPermission + " to scan for BLE", requiredPermissions);
    }

    /**
     * Both permissions go into the required list even when one is already granted, and the check
     * passes only when both are granted.
     */
    private static FrameworkError checkBluetoothScanPermissions(Context context) {
        final ArrayList requiredPermissions = new ArrayList();
        final String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
        requiredPermissions.add(bluetoothScanPermission);
        final String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";
        requiredPermissions.add(bluetoothConnectPermission);
        boolean hasBluetoothScanPermission = hasPermission(context, bluetoothScanPermission);
        boolean hasBluetoothConnectPermission = hasPermission(context, bluetoothConnectPermission);

        if (hasBluetoothScanPermission && hasBluetoothConnectPermission) return null;

        return insufficientDiscoveryPermissions("Calling app must have Manifest.permission.BLUETOOTH_SCAN and Manifest.permission.BLUETOOTH_CONNECT to scan for BLE on Android SDK S or greater (12.0 and above)", requiredPermissions);
    }

    /**
     * Goes through ContextCompat so the same call works across API levels; any result other than
     * PERMISSION_GRANTED counts as missing.
     */
    private static boolean hasPermission(Context context, String permission) { return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED; }

    /**
     * Records the server code, method, status and URL as strings, then merges the caller's params
     * over them, so a caller key with the same name replaces the generated value. The server's own
     * code and text are read from the caller's params under ErrorCode and Message, and stay empty
     * strings only when params is null.
     */
    static FrameworkError fromServerResponse(ServerErrorCode serverErrorCode, ResponseData responseData, HashMap params) {
        HashMap errorParams = new HashMap();
        errorParams.put("TRFrameworkUnderlyingError", String.valueOf(serverErrorCode.getCode()));
        errorParams.put("HTTPMethod", responseData.getRequest().getHttpMethod());
        errorParams.put("HTTPStatusCode", String.valueOf(responseData.getStatusCode()));
        errorParams.put("URL", responseData.getRequest().getUrl());
        String fileName = UrlUtils.getFileName(responseData);
        String errorCode = "", errorMessage = "";

        if (params != null) {
            errorParams.putAll(params);
            errorCode = (String) params.get("ErrorCode");
            errorMessage = (String) params.get("Message");
        }

        // Both the framework code and the server code are printed in uppercase hex, while the HTTP
        // status is printed in decimal.
        String message = String.format(Locale.US, "%s %s\nHTTP %d\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", responseData.getRequest().getHttpMethod(), fileName, responseData.getStatusCode(), errorCode, errorMessage, TrErrorCode.TRFrameworkErrorUndefined.intVal(), serverErrorCode.getCode());

        FrameworkError frameworkError = new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined, errorParams);
        // Replaces the message the constructor derived for the undefined code; the suggestion
        // stays that code's default, an empty string.
        frameworkError.message = message;

        return frameworkError;
    }

    /**
     * Exit code 0 means success and returns null. For exit code 39465, a start-session error
     * already stored on the record is returned as is, with its own code and params; without one,
     * the code is mapped like any other. The broker time is stored as a string parameter next to
     * the underlying code.
     */
    static FrameworkError fromSessionResult(SessionRecord sessionRecord) {
        int errorCode = sessionRecord.exitCode;

        if (errorCode == 0) return null;

        if (errorCode == 39465 && sessionRecord.startSessionError != null)
            return sessionRecord.startSessionError;

        TrErrorCode frameworkErrorCode = toErrorCode(errorCode);
        HashMap errorParams = new HashMap();

        errorParams.put("TRFrameworkUnderlyingError", String.valueOf(sessionRecord.exitCode));
        errorParams.put("TRFrameworkKeyboxSessionTimeKey", String.valueOf(sessionRecord.brokerTime));

        return new FrameworkError(frameworkErrorCode, errorParams);
    }

    /**
     * Uses the sync-failure code while the underlying parameter holds the network-failure server
     * code. The appended buildMessage text therefore shows the sync-failure description and that
     * server code in hex. No status code is recorded, because none is put in the params.
     */
    static FrameworkError networkFailure(ResponseData responseData) {
        ServerErrorCode serverErrorCode = ServerErrorCode.TRServerErrorCodeNetworkFailure;
        HashMap errorParams = new HashMap();

        errorParams.put("TRFrameworkUnderlyingError", String.valueOf(serverErrorCode.getCode()));
        errorParams.put("HTTPMethod", responseData.getRequest().getHttpMethod());
        errorParams.put("URL", responseData.getRequest().getUrl());
        String fileName = UrlUtils.getFileName(responseData);

        FrameworkError frameworkError = new FrameworkError(TrErrorCode.TRFrameworkErrorSyncFailure, errorParams);
        Exception exception = responseData.getException();
        frameworkError.exception = exception;
        // A missing cause leaves an empty line where the exception text would lead the message.
        String exceptionMessage = exception != null ? exception.getMessage() : "";

        // build message with update exception and addl diagnostic info
        frameworkError.message = String.format(Locale.US,"Network failure\n\n%s\n\n%s %s\n\n%s", exceptionMessage, responseData.getRequest().getHttpMethod(), fileName, frameworkError.buildMessage());
        return frameworkError;
    }

    /**
     * Stores the missing field name as a parameter, which fromServerResponse merges into the
     * error's params.
     */
    static FrameworkError missingBodyField(String fieldName, ResponseData responseData) {
        HashMap params = new HashMap();
        params.put("MissingBodyField", fieldName);
        return fromServerResponse(ServerErrorCode.TRServerErrorCodeMissingBodyField, responseData, params);
    }

    /**
     * The method, status and URL put here are also recorded by fromServerResponse, and the merge
     * keeps the same values. The message built there is then replaced by one that starts with the
     * raw body text.
     */
    static FrameworkError unexpectedResponse(String bodyString, ResponseData responseData, Exception exception) {
        HashMap params = new HashMap();
        params.put("HTTPMethod", responseData.getRequest().getHttpMethod());
        params.put("HTTPStatusCode", String.valueOf(responseData.getStatusCode()));
        params.put("URL", responseData.getRequest().getUrl());
        FrameworkError frameworkError = fromServerResponse(ServerErrorCode.TRServerErrorCodeUnexpectedResponse,responseData,params);
        frameworkError.exception = exception;
        String fileName = UrlUtils.getFileName(responseData);
        // The cause's text follows the body after a blank line only when a cause is present;
        // otherwise nothing is added between the body and the request line.
        String exceptionMessage = exception != null ? "\n\n" + exception.getMessage() : "";

        // build message with update exception and addl diagnostic info
        String message = "Unexpected server response:\n\n%s%s\n\n%s %s\nHTTP %d\nTRFramework Error: %X\nTRServer Error: %X";
        frameworkError.message = String.format(Locale.US,message, bodyString, exceptionMessage,responseData.getRequest().getHttpMethod(), fileName,responseData.getStatusCode(), TrErrorCode.TRFrameworkErrorUndefined.intVal(), ServerErrorCode.TRServerErrorCodeUnexpectedResponse.getCode());
        return frameworkError;
    }

    /**
     * Records only the method and URL, so the derived message shows the timeout description with
     * the timeout server code as the underlying code.
     */
    static FrameworkError serverTimeout(ResponseData responseData){
        ServerErrorCode serverErrorCode = ServerErrorCode.TRServerErrorCodeTimeout;
        HashMap errorParams = new HashMap();
        errorParams.put("TRFrameworkUnderlyingError", String.valueOf(serverErrorCode.getCode()));
        errorParams.put("HTTPMethod", responseData.getRequest().getHttpMethod());
        errorParams.put("URL", responseData.getRequest().getUrl());

        return new FrameworkError(TrErrorCode.TRFrameworkErrorServerTimeout, errorParams);
    }

    static FrameworkError undefinedError(String message) { return undefinedErrorWithCause(message, null); }

    /**
     * Message and cause are assigned after construction, so the caller's text replaces the derived
     * message even when it is null. The suggestion stays empty, because the undefined code has no
     * recovery text.
     */
    static FrameworkError undefinedErrorWithCause(String message, Exception exception) {
        FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined);
        error.message = message;
        error.exception = exception;
        return error;
    }

    /**
     * The reason doubles as the suggestion and replaces the default recovery text for invalid API
     * calls.
     */
    static FrameworkError invalidApiCall(String api, String reason) {
        HashMap params = new HashMap();
        params.put("TRFrameworkInvalidApiCallMethodKey", api);
        params.put("TRFrameworkInvalidApiCallReasonKey", reason);

        FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorInvalidApiCall, params);
        // Prints the framework code in uppercase hex after the method name.
        error.message = String.format(Locale.US, "Invalid API Call to method %s.\nTRFrameworkErrorDomain: 0x%X", api, error.errorCode.intVal() );
        error.suggestion = reason;
        return error;
    }

    static FrameworkError missingHeaderField(String fieldName, ResponseData responseData) {
        HashMap params = new HashMap();
        params.put("MissingHeaderField", fieldName);
        return fromServerResponse(ServerErrorCode.TRServerErrorCodeMissingHeaderField, responseData, params);
    }

    /**
     * Replaces both the derived message and the default suggestion with text naming the key; for
     * example, key pin gives the suggestion Check param pin.
     */
    static FrameworkError invalidParam(String key, String reason) {
        HashMap params = new HashMap();
        params.put("TRFrameworkInvalidParamKey", key);
        params.put("TRFrameworkInvalidParamReasonKey", reason);

        FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorInvalidParam, params);
        error.message = String.format(Locale.US, "Invalid param: %s, Reason: %s\nTRFrameworkErrorDomain: 0x%X", key, reason, error.errorCode.intVal());
        error.suggestion = String.format(Locale.US, "Check param %s", key);
        return error;
    }

    /**
     * Params are assigned only after construction, so the derived message has no underlying-code
     * line. The single parameter holds what HexFormatter.join returns for the permission list and
     * a comma separator.
     */
    private static FrameworkError insufficientDiscoveryPermissions(String reason, ArrayList requiredPermissions) {
        FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorInsufficientDiscoveryPermissions);
        error.suggestion = reason;
        error.params = new HashMap();
        error.params.put("TRFrameworkRequiredLocationPermissionsKey",HexFormatter.join(requiredPermissions, ","));
        return error;
    }

    // Maps a broker/device error code to the framework error code
    static TrErrorCode toErrorCode(int brokerErrorCode) {
        // Listed codes map to specific framework errors; anything else from 36864 to 37119
        // inclusive becomes an undefined device failure, and everything else, negatives included,
        // becomes undefined. For example, 36990 is unlisted but in range, so it maps to
        // TRFrameworkErrorUndefinedDeviceFailure, while 39460 maps to TRFrameworkErrorUndefined.
        switch (brokerErrorCode) {
            case 36880:
            case 36881:
            case 36904:
            case 36998:
            case 37119:
            case 39425:
            case 39426:
            case 39427:
            case 39430:
            case 39441:
            case 39442:
            case 39474:
            case 39475:
            case 39477:
                return TrErrorCode.TRFrameworkErrorDeviceCommunicationFailure;
            case 36901:
            case 36930:
            case 36931:
            case 36934:
            case 39431:
            case 39432:
            case 39433:
            case 39435:
            case 39472:
            case 39473:
                return TrErrorCode.TRFrameworkErrorAuthorizationInvalidated;
            case 36903:
            case 36939:
            case 36982:
                return TrErrorCode.TRFrameworkErrorTimeValidationFailed;
            case 36929:
            case 36980:
            case 36981:
                return TrErrorCode.TRFrameworkErrorBrokerLockout;
            case 36940:
                return TrErrorCode.TRFrameworkErrorOpenDeviceCardDataNotAccepted;
            case 36977:
            case 36979:
                return TrErrorCode.TRFrameworkErrorIncorrectPinCode;
            case 36978:
                return TrErrorCode.TRFrameworkErrorIncorrectModuleCode;
            case 36983:
                return TrErrorCode.TRFrameworkErrorIncorrectAccessCode;
            case 36986:
                return TrErrorCode.TRFrameworkErrorAccessHourRestriction;
            case 36987:
                return TrErrorCode.TRFrameworkErrorPrivacyModeEnabled;
            case 36992:
            case 37084:
            case 37104:
            case 37105:
            case 37106:
            case 37107:
            case 37108:
            case 37109:
            case 37110:
            case 37111:
            case 37112:
                return TrErrorCode.TRFrameworkErrorBrokerMaintenanceRequired;
            case 39443:
            case 39459:
                return TrErrorCode.TRFrameworkErrorDeviceCredentialsNotFound;
            case 39447:
                return TrErrorCode.TRFrameworkErrorBTLEDisconnected;
            case 39457:
            case 39466:
            case 39468:
            case 39469:
            case 39470:
            case 39471:
            case 39476:
                return TrErrorCode.TRFrameworkErrorDeviceConnectionFailure;
            case 39461:
                return TrErrorCode.TRFrameworkErrorRemoteRtcUpdateDownloadFailed;
            case 39462:
                return TrErrorCode.TRFrameworkErrorDeviceCommandPending;
            case 39464:
                return TrErrorCode.TRFrameworkErrorDeviceActive;
            case 39678:
                return TrErrorCode.TRFrameworkErrorUserCancelled;
            // Reached only for unlisted codes; 37119 never gets here because it is listed above as
            // a communication failure.
            default:
                if (brokerErrorCode >= 36864 && brokerErrorCode <= 37119) {
                    return TrErrorCode.TRFrameworkErrorUndefinedDeviceFailure;
                }
                return TrErrorCode.TRFrameworkErrorUndefined;
        }
    }

    /**
     * The underlying code is stored as a string, parsed back and printed in uppercase hex. For
     * example, an error whose intVal is 16 with underlying "255" yields the description, then
     * TRFrameworkError: 0x10, then UnderlyingErrorCode: 0xFF.
     */
    private String buildMessage() {
        String errorDescription = describeError(errorCode);
        String errorCodeHex = Integer.toHexString(errorCode.intVal()).toUpperCase();
        String message = String.format("%s\nTRFrameworkError: 0x%s", errorDescription, errorCodeHex);
        String underlyingErrorStr = params != null && params.containsKey("TRFrameworkUnderlyingError") ? (String) params.get("TRFrameworkUnderlyingError") : null;

        if (underlyingErrorStr != null) {
            // Long.MAX_VALUE is the parse fallback and acts as the skip marker, so an unparsable
            // string, or that exact value, adds no line.
            long underlyingErrorLong =  DataConverter.parseLongOrDefault(underlyingErrorStr, Long.MAX_VALUE);
            if (underlyingErrorLong != Long.MAX_VALUE) {
                String longHex = Long.toHexString(underlyingErrorLong).toUpperCase();
                message += "\nUnderlyingErrorCode: 0x" + longHex;
            }
        }

        return message;
    }

    /**
     * Returns an empty string rather than null for unlisted codes, so the constructor never leaves
     * the suggestion null.
     */
    private static String describeRecovery(TrErrorCode errorCode) {
        switch(errorCode) {
            case TRFrameworkErrorApiNotInitialized: return "Call TRFramework setAuthorizationCode to initialize the framework.";
            case TRFrameworkErrorAlreadyAuthorized: return "Call TRFramework removeAuthorization to reset the framework.";
            case TRFrameworkErrorSyncActive: return "Wait for the current sync to finish.";
            case TRFrameworkErrorDeviceActive: return "Wait for the device action to finish.";
            case TRFrameworkErrorDeviceConnectionFailure:
            case TRFrameworkErrorBTLEDisconnected: return "Try the device operation again.";
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted: return "Retry the operation or re-sync credentials.";
            case TRFrameworkErrorDeviceCredentialsNotFound: return "Re-sync credentials.";
            case TRFrameworkErrorBTLENotSupported: return "TRFramework will not work on this device.";
            case TRFrameworkErrorBTLEOff: return "Turn on Bluetooth and try again.";
            case TRFrameworkErrorTimeValidationFailed:
                return "Re-sync credentials and try again.  Then check broker time and/or credential access window.";
            case TRFrameworkErrorInvalidParam: return "Check parameters.";
            case TRFrameworkErrorAuthorizationInvalidated:
                return "Call removeAuthorization, generate a new auth code, and then call setAuthorizationCode.";
            case TRFrameworkErrorScanningTooFrequently: return "Scan will continue automatically when OS allows.";
            case TRFrameworkErrorSerialNumberDisabled: return "LSN has been disabled.  Re-enable and retry the sync.";
            case TRFrameworkErrorInitFailureIncorrectPassword:
                return "Check user pin code and try again.  If error persists, call [TRFramework resetSharedFramework] and re-authorize.";
            case TRFrameworkErrorIncorrectPinCode: return "Check user pin code and try again.";
            case TRFrameworkErrorIncorrectModuleCode: return "Check module code and try again.";
            case TRFrameworkErrorIncorrectAccessCode: return "Check access code and try again.";
            case TRFrameworkErrorPrivacyModeEnabled:
                return "Lock either has privacy mode enabled, or an out of shift payload was used.";
            case TRFrameworkErrorBrokerLockout: return "Wait 15 minutes and try again.";
            case TRFrameworkErrorBrokerMaintenanceRequired:
                return "Check the lock with a DKT to further diagnose the problem.";
            case TRFrameworkErrorServerTimeout: return "Check sync timeout interval and/or network connection.";
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed: return "Verify the server supports remote RTC update or check network connection.";
            case TRFrameworkErrorUndefinedDeviceFailure: return "Try the operation again. If the problem persists, contact developer support.";
            case TRFrameworkErrorNetworkApiCallActive: return "Wait for the current api call to complete and try the operation again.";
            case TRFrameworkErrorHostCommandNotSupported: return "Check the firmware of the broker and upgrade if needed.";
            case TRFrameworkErrorDeviceCommandPending: return "Wait for the previous command to finish.";
            case TRFrameworkErrorBadPin: return "Pending Pin is invalid.";
            case TRFrameworkErrorLocationServicesDisabled: return "Turn on location services.";
            case TRFrameworkErrorAccessHourRestriction: return "Retry the operation during valid access hours";
            default: return "";
        }
    }

    /**
     * Unlisted codes fall back to a generic label with the code in uppercase hex; for example,
     * intVal 255 gives TRFrameworkError-0xFF.
     */
    private static String describeError(TrErrorCode errorCode) {

        switch (errorCode){
            case TRFrameworkErrorApiNotInitialized:
                return "An API method was used prior to initializing TRFramework with an authorization code.";
            case TRFrameworkErrorAlreadyAuthorized:
                return "Framework already authorized. You must remove authorizations to reset.";
            case TRFrameworkErrorSyncActive:
                return "A sync is already active.";
            case TRFrameworkErrorDeviceActive:
                return "A device operation is already active.";
            case TRFrameworkErrorNetworkApiCallActive:
                return "A network api call is already active.";
            case TRFrameworkErrorDeviceCommandPending:
                return "Device Command Pending";
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted:
                return "Card Data not accepted by lock.";
            case TRFrameworkErrorDeviceCommunicationFailure:
                return  "Device communication failure.";
            case TRFrameworkErrorSyncFailure:
                return "Sync failure.";
            case TRFrameworkErrorDeviceConnectionFailure:
                return "Device connection failure.";
            case TRFrameworkErrorInsufficientDiscoveryPermissions:
                return "Insufficient Discovery Permissions";
            case TRFrameworkErrorLocationServicesDisabled:
                return "Location Services Disabled";
            case TRFrameworkErrorDeviceCredentialsNotFound:
                return  "Device credentials not found.";
            case TRFrameworkErrorDiscoveryCancelled:
                return "Discovery cancelled.";
            case TRFrameworkErrorBTLENotSupported:
                return "Bluetooth LE Not supported on this device.";
            case TRFrameworkErrorBTLEOff:
                return  "Bluetooth is Off.";
            case TRFrameworkErrorBTLEDisconnected:
                return "BTLE Link Disconnected.";
            case TRFrameworkErrorTimeValidationFailed:
                return  "Time validation failure.";
            case TRFrameworkErrorInvalidParam:
                return "Invalid Param.";
            case TRFrameworkErrorAuthorizationInvalidated:
                return "Authorization Invalidated.";
            case TRFrameworkErrorScanningTooFrequently:
                return "Scanning Too Frequently";
            case TRFrameworkErrorSerialNumberDisabled:
                return "LSN Disabled.";
            case TRFrameworkErrorInitFailureIncorrectPassword:
                return "Incorrect database password.";
            case TRFrameworkErrorBadPin:
                return "Bad Pin";
            case TRFrameworkErrorIncorrectPinCode:
                return "Incorrect pin code.";
            case TRFrameworkErrorIncorrectModuleCode:
                return "Incorrect module code";
            case TRFrameworkErrorIncorrectAccessCode:
                return "Incorrect access code";
            case TRFrameworkErrorPrivacyModeEnabled:
                return  "Open denied by host lock.";
            case TRFrameworkErrorBrokerLockout:
                return "Broker Lockout.";
            case TRFrameworkErrorBrokerMaintenanceRequired:
                return "Maintenance required.";
            case TRFrameworkErrorServerTimeout:
                return "Server call timed out.";
            case TRFrameworkErrorAccessHourRestriction:
                return "Access hour restriction";
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                return "Remote RTC Download Failed.";
            case TRFrameworkErrorUndefinedDeviceFailure:
                return "Undefined Device Error.";
            case TRFrameworkErrorHostCommandNotSupported:
                return "Host command Pass-Through not supported by broker.";
            case TRFrameworkErrorUserCancelled:
                return "Operation cancelled";
            case TRFrameworkErrorLicenseNotFound:
                return "License exhausted for the owner";
            case TRFrameworkErrorTransferNotAllowed:
                return "Inventory transfers are not allowed";
            case TRFrameworkErrorUndefined:
                return "Undefined Error.";
            default:
                return  String.format(Locale.US, "TRFrameworkError-0x%X", errorCode.intVal());
        }
    }

    /**
     * Message, cause, params and suggestion can change inside the package, because factories
     * assign them after construction and setSuggestion replaces the suggestion. Values in params
     * are read back with String casts by getParam and toBundle.
     */
    private String message;
    private Exception exception;
    private HashMap params;
    private TrErrorCode errorCode;
    private String suggestion;

    /**
     * ErrorCode is compared case-insensitively. KeyDisabled and BadPin return plain errors without
     * the caller's params, while TransferNotAllowed and LicenseNotFound keep params and get a
     * message that begins with a line break and shows the server code and text from the JSON.
     */
    static FrameworkError fromJsonResponse(JSONObject jsonObject, ResponseData responseData, HashMap params) {
        String errorCode = JsonUtil.safeGetString(jsonObject, "ErrorCode");
        String errorMessage = JsonUtil.safeGetString(jsonObject, "Message");
        if ("KeyDisabled".equalsIgnoreCase(errorCode)) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorSerialNumberDisabled);
        } else if ("BadPin".equalsIgnoreCase(errorCode)) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorBadPin);
        } else if ("TransferNotAllowed".equalsIgnoreCase(errorCode)) {
            String message = String.format(Locale.US, "\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", errorCode, errorMessage, TrErrorCode.TRFrameworkErrorTransferNotAllowed.intVal(), ServerErrorCode.TRServerErrorCodeAppError.getCode());
            FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorTransferNotAllowed,params);
            error.message = message;
            return error;
        } else if ("LicenseNotFound".equalsIgnoreCase(errorCode)) {
            String message = String.format(Locale.US, "\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X", errorCode, errorMessage, TrErrorCode.TRFrameworkErrorLicenseNotFound.intVal(), ServerErrorCode.TRServerErrorCodeAppError.getCode());
            FrameworkError error = new FrameworkError(TrErrorCode.TRFrameworkErrorLicenseNotFound, params);
            error.message = message;
            return error;
        } else {
            // Any other code becomes authorization-invalidated on HTTP 401, with no params.
            // Otherwise it becomes a generic app error, whose server code and text come from
            // params rather than from the JSON.
            if (responseData.getStatusCode() == 401) return new FrameworkError(TrErrorCode.TRFrameworkErrorAuthorizationInvalidated);
            return fromServerResponse(ServerErrorCode.TRServerErrorCodeAppError, responseData, params);
        }
    }

    /**
     * Accepts null and returns false for it, so callers can pass an optional error directly.
     */
    static boolean isSerialNumberDisabled(FrameworkError error) { return error != null && error.getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled; }

    static boolean isAuthorizationInvalidated(FrameworkError error) { return error != null && error.getErrorCode() == TrErrorCode.TRFrameworkErrorAuthorizationInvalidated; }

    /**
     * Checks the ErrorCode string parameter, present only when the params given at creation
     * carried it, rather than the framework error code.
     */
    boolean isFirmwareSetNotFound() {
        String errorCodeKey = "ErrorCode";
        String errorCodeString = getParam(errorCodeKey);
        return HexFormatter.equalsNullSafe("FirmwareSetNotFound", errorCodeString);
    }

    /**
     * Package-private, so only framework code can replace the suggestion after creation.
     */
    void setSuggestion(String suggestion) { this.suggestion = suggestion; }

    public Long getLongValue(String key) {
        String value = getParam(key);
        return DataConverter.parseLongObjOrDefault(value, null);
    }

    /**
     * Returns null both when params is null and when the key is absent.
     */
    public String getParam(String key) {
        String result = null;
        if (this.params != null && this.params.containsKey(key)) result = (String) this.params.get(key);
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: code as int, cause, message,
     * suggestion, then the params bundle. Changing one side without the other misreads every later
     * field.
     */
    private FrameworkError(Parcel in) {
        errorCode = TrErrorCode.fromCode(in.readInt());
        exception = (Exception) in.readSerializable();
        message = in.readString();
        suggestion = in.readString();
        params = fromBundle(in.readBundle(Bundle.class.getClassLoader()));
    }

    /**
     * Returns null for a null or empty bundle, so an empty params map comes back as null after a
     * parcel round trip. Each value is read with getString.
     */
    private static HashMap fromBundle(Bundle b) {
        HashMap hash = null;
        if (b != null) {
            Set<String> keySet = b.keySet();
            int size = keySet.size();
            if (size > 0) {
                hash = new HashMap();
                for (String key : keySet) {
                    Object value = b.getString(key);
                    hash.put(key, value);
                }
            }
        }
        return hash;
    }

    /**
     * Always returns a bundle, empty when hash is null, so writeBundle receives a non-null bundle;
     * each value is cast to String.
     */
    private static Bundle toBundle(HashMap hash) {
        Bundle b = new Bundle();
        if (hash != null) {
            Set<String> keySet = hash.keySet();
            for (String key : keySet) {
                Object value = hash.get(key);
                b.putString(key, (String) value);
            }
        }
        return b;
    }

    @Override
    public String toString() {
        // Prints the code in uppercase hex before the message; for example, intVal 255 and message
        // x give 0xFF: x. If formatting throws, for instance when errorCode is null,
        // Object.toString is used instead.
        try {
            String defaultStr = "null";
            String messageStr = message != null ? message : defaultStr;
            return String.format(Locale.US, "0x%X: %s", errorCode.intVal(), messageStr);
        }
        catch (Exception e) { return super.toString(); }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode.intVal());
        // The cause is written with writeSerializable, so it and every object it references must
        // serialize for the write to succeed.
        dest.writeSerializable(exception);
        dest.writeString(message);
        dest.writeString(suggestion);
        dest.writeBundle(toBundle(params));
    }

    /**
     * Android looks up this public static CREATOR field to rebuild errors from a parcel; it
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<FrameworkError> CREATOR = new Parcelable.Creator<FrameworkError>() {
        @Override
        public FrameworkError createFromParcel(Parcel in) {
            return new FrameworkError(in);
        }

        @Override
        public FrameworkError[] newArray(int size) {
            return new FrameworkError[size];
        }
    };
}
