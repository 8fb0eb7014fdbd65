/*
 * Enumerates server error kinds, each bound to a fixed code running from 0xA001 to 0xA009 in
 * declaration order; getCode returns that number, which reordering the constants would not change.
 */
package com.brivono.fs.trframework;

enum ServerErrorCode {
    TRServerErrorCodeUnexpectedResponse(0xA001),
    TRServerErrorCodeMissingHeaderField(0xA002),
    TRServerErrorCodeMissingBodyField(0xA003),
    TRServerErrorCodeDecryptFailed(0xA004),
    TRServerErrorCodeClientChallengeMismatch(0xA005),
    TRServerErrorCodeAuthorizationIdMismatch(0xA006),
    TRServerErrorCodeAppError(0xA007),
    TRServerErrorCodeTimeout(0xA008),
    TRServerErrorCodeNetworkFailure(0xA009);

    private final int code;

    ServerErrorCode(int code) { this.code = code; }

    public final int getCode() { return this.code; }
}
