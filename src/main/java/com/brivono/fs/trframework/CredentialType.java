/*
 * Maps the credential wire numbers 0 to 8 to constants for the protobuf lite runtime. forNumber is
 * the single lookup: valueOf(int), the value map and the verifier all delegate to it, so a new
 * constant also needs its case there. UNRECOGNIZED has no wire number of its own, and getNumber
 * rejects it.
 */
package com.brivono.fs.trframework;

/**
 * Protobuf enum {@code CredentialType}
 */
public enum CredentialType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ReservedCredentialType = 0;</code>
     */
    ReservedCredentialType(0),
    /**
     * <code>KeyIdentity = 1;</code>
     */
    KeyIdentity(1),
    /**
     * <code>KeyConfiguration = 2;</code>
     */
    KeyConfiguration(2),
    /**
     * <code>KeyIdentityConfigurationSignature = 3;</code>
     */
    KeyIdentityConfigurationSignature(3),
    /**
     * <code>KeyAuthorization = 4;</code>
     */
    KeyAuthorization(4),
    /**
     * <code>KeyAuthorizationWithSignature = 5;</code>
     */
    KeyAuthorizationWithSignature(5),
    /**
     * <code>KeyEnvironmentPublicKeyUpdate = 6;</code>
     */
    KeyEnvironmentPublicKeyUpdate(6),
    /**
     * <code>KeyEnvironmentPublicKeyUpdateWithSignature = 7;</code>
     */
    KeyEnvironmentPublicKeyUpdateWithSignature(7),
    /**
     * <code>RemoteMCSDevicePayload = 8;</code>
     */
    RemoteMCSDevicePayload(8),
    /**
     * Stands for numbers outside 0 to 8; forNumber never returns it, even for -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>ReservedCredentialType = 0;</code>
     */
    public static final int ReservedCredentialType_VALUE = 0;
    /**
     * <code>KeyIdentity = 1;</code>
     */
    public static final int KeyIdentity_VALUE = 1;
    /**
     * <code>KeyConfiguration = 2;</code>
     */
    public static final int KeyConfiguration_VALUE = 2;
    /**
     * <code>KeyIdentityConfigurationSignature = 3;</code>
     */
    public static final int KeyIdentityConfigurationSignature_VALUE = 3;
    /**
     * <code>KeyAuthorization = 4;</code>
     */
    public static final int KeyAuthorization_VALUE = 4;
    /**
     * <code>KeyAuthorizationWithSignature = 5;</code>
     */
    public static final int KeyAuthorizationWithSignature_VALUE = 5;
    /**
     * <code>KeyEnvironmentPublicKeyUpdate = 6;</code>
     */
    public static final int KeyEnvironmentPublicKeyUpdate_VALUE = 6;
    /**
     * <code>KeyEnvironmentPublicKeyUpdateWithSignature = 7;</code>
     */
    public static final int KeyEnvironmentPublicKeyUpdateWithSignature_VALUE = 7;
    /**
     * <code>RemoteMCSDevicePayload = 8;</code>
     */
    public static final int RemoteMCSDevicePayload_VALUE = 8;


    /**
     * Throws IllegalArgumentException for UNRECOGNIZED, so -1 is never given out as a wire value.
     */
    @Override
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new java.lang.IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CredentialType valueOf(int value) {
        // Gives the same result as forNumber, including null for an unknown number.
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CredentialType forNumber(int value) {
        // For example, 5 gives KeyAuthorizationWithSignature and 9 falls through to null.
        switch (value) {
            case 0:
                return ReservedCredentialType;
            case 1:
                return KeyIdentity;
            case 2:
                return KeyConfiguration;
            case 3:
                return KeyIdentityConfigurationSignature;
            case 4:
                return KeyAuthorization;
            case 5:
                return KeyAuthorizationWithSignature;
            case 6:
                return KeyEnvironmentPublicKeyUpdate;
            case 7:
                return KeyEnvironmentPublicKeyUpdateWithSignature;
            case 8:
                return RemoteMCSDevicePayload;
            default:
                // Returns null and not UNRECOGNIZED, so callers must handle an unmatched number
                // themselves.
                return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CredentialType>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * A single shared instance that answers every lookup through forNumber.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
            CredentialType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<CredentialType>() {
                @Override
                public CredentialType findValueByNumber(int number) {
                    return CredentialType.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return CredentialTypeVerifier.instance;
    }

    private static final class CredentialTypeVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier instance =
                new CredentialTypeVerifier();

        @Override
        public boolean isInRange(int number) {
            // True for 0 to 8 only.
            return CredentialType.forNumber(number) != null;
        }
    }

    /**
     * Wire number fixed for each constant; -1 only for UNRECOGNIZED.
     */
    private final int number;

    CredentialType(int value) {
        this.number = value;
    }
}
