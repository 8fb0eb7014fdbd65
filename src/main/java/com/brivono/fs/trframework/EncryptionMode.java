/*
 * Encryption modes keyed by integer code; fromCode returns the first mode, in declaration order,
 * whose code matches.
 */
package com.brivono.fs.trframework;

enum EncryptionMode {
    Base(1),
    PartiallyEncrypted(4),
    FullyEncrypted(6),
    ReducedInstructionSet(7),
    Ecc(8);

    int code;
    EncryptionMode(int code) {
        this.code = code;
    }

    static EncryptionMode fromCode(Integer code) {
        if (code != null) {
            for(EncryptionMode em : EncryptionMode.values()) {
                if (em.code == code.intValue()) {
                    return em;
                }
            }
        }
        // Reached for null input and for unlisted codes such as 2 or 5.
        return null;
    }
}
