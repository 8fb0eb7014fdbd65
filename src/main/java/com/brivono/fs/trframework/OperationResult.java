package com.brivono.fs.trframework;

import java.util.HashMap;
import java.util.Locale;

/**
 * Outcome of a peripheral operation: an error code plus string details such as the method name and
 * GATT status.
 */
class OperationResult {

    private OperationError code;
    private Exception exception = null;

    private final HashMap details = new HashMap();

    public OperationResult(OperationError code) {
        this.code = code;
    }

    public static OperationResult operationFailed(String methodName) {
        OperationResult r = new OperationResult(OperationError.OperationFailed);
        r.details.put("methodName", methodName);
        return r;
    }

    public static OperationResult notConnected() {
        return new OperationResult(OperationError.NotConnected);
    }

    public static OperationResult disconnected() {
        return new OperationResult(OperationError.Disconnected);
    }

    public static OperationResult timeout() {
        OperationResult r = new OperationResult(OperationError.Timeout);
        return r;
    }

    /**
     * A GATT status of 0 returns null, so callers must treat null as success. Status 0x11 maps to
     * InsufficientResources; every other non-zero status maps to OperationFailed. Both keep the
     * raw status in the details.
     */
    public static OperationResult gattFailure(String methodName, int gattStatus) {
        if (gattStatus != 0) {
            OperationError error;

            if (gattStatus == 0x11) {
                error = OperationError.InsufficientResources;
            } else {
                error = OperationError.OperationFailed;
            }

            OperationResult r = new OperationResult(error);
            r.details.put("methodName", methodName);
            r.details.put("gattStatus", String.valueOf(gattStatus));
            return r;
        }

        return null;
    }

    public OperationError getCode() {
        return code;
    }

    /**
     * If formatting throws, this falls back to the default Object description so toString itself
     * never fails.
     */
    @Override
    public String toString() {
        try {
            return String.format(
                    Locale.US,
                    "code: %s, details: %s, ex: %s",
                    HexFormatter.toSafeString(code),
                    HexFormatter.toSafeString(details),
                    HexFormatter.toSafeString(exception)
            );
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
