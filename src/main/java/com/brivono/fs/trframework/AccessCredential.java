package com.brivono.fs.trframework;

/**
 * The key material a session authenticates with, taken from the code the user gave. The
 * authentication class follows the code type: 0 (PIN code) obtains the key and opens, 2 (user PIN)
 * releases the shackle.
 */
final class AccessCredential {

    final int authenticationClass;
    private final String code;
    private final String accessCode;

    AccessCredential(AuthCode authCode) {
        this.authenticationClass = authCode.codeType;
        this.code = AuthCode.extractAuthCode(authCode);
        this.accessCode = AuthCode.extractAccessCode(authCode);
    }

    /**
     * The digits of the code, one per byte; empty when the code is missing or not all digits.
     */
    byte[] getKeyData() {
        byte[] digits = ByteUtils.parseDigits(code);
        return digits != null ? digits : new byte[0];
    }

    /**
     * The digits of the access code, one per byte; empty without an access code.
     */
    byte[] getKeyParameters() {
        byte[] digits = ByteUtils.parseDigits(accessCode);
        return digits != null ? digits : new byte[0];
    }
}
