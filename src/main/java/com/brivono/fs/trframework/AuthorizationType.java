package com.brivono.fs.trframework;

/**
 * Protobuf enum {@code AuthorizationType}
 */
public enum AuthorizationType
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ReservedAuthorizationType = 0;</code>
     */
    ReservedAuthorizationType(0),
    /**
     * <code>SingleLock = 53;</code>
     */
    SingleLock(53),
    /**
     * Systemwide = 54;
     */
    Systemwide(54),
    /**
     * forNumber never returns this constant. getNumber throws for it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>ReservedAuthorizationType = 0;</code>
     */
    public static final int ReservedAuthorizationType_VALUE = 0;
    /**
     * <code>SingleLock = 53;</code>
     */
    public static final int SingleLock_VALUE = 53;
    /**
     * <code>Systemwide = 54;</code>
     */
    public static final int Systemwide_VALUE = 54;


    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no wire number, so this throws instead of returning -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static AuthorizationType valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AuthorizationType forNumber(int value) {
        // Only 0, 53 and 54 are defined. Values 1 to 52 and any others return null. A new constant
        // needs a case here and a _VALUE field.
        switch (value) {
            case 0:
                return ReservedAuthorizationType;
            case 53:
                return SingleLock;
            case 54:
                return Systemwide;
            default:
                return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AuthorizationType>
    internalGetValueMap() {
        return internalValueMap;
    }
    /**
     * Lookup by wire number delegates to forNumber, so unknown numbers give null.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
            AuthorizationType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<AuthorizationType>() {
                @Override
                public AuthorizationType findValueByNumber(int number) {
                    return AuthorizationType.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return AuthorizationTypeVerifier.instance;
    }

    private static final class AuthorizationTypeVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier instance =
                new AuthorizationTypeVerifier();

        @Override
        public boolean isInRange(int number) {
            // In range only for 0, 53 and 54. The -1 of UNRECOGNIZED is out of range.
            return AuthorizationType.forNumber(number) != null;
        }
    }

    private final int number;

    AuthorizationType(int value) {
        this.number = value;
    }
}
