/*
 * Operation kinds passed to the ErrorMessages lookup methods.
 */
package app.device;

public enum OperationType {
    Authorize,
    Sync,
    Scan,
    OpenDevice;
}
