/*
 * Numbers operation failures with fixed integer codes; code 7 is not assigned, so the codes are
 * not contiguous.
 */
package com.brivono.fs.trframework;

/**
 * Source for error codes
 */
enum OperationError
{
    Timeout(1),
    NotConnected(2),
    OperationFailed(3),
    ConnectionFailed(4),
    Disconnected(5),
    InvalidParam(6),
    InsufficientResources(8);

    private int code;

    OperationError(int code)
    {
        this.code = code;
    }
}
