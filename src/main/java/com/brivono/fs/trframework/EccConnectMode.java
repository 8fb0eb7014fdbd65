/*
 * Protocol Buffers lite enum that maps the wire numbers 0, 8 and 9 to constants. forNumber is the
 * only lookup. valueOf(int), the value map and the verifier all delegate to it, so a new constant
 * needs a matching case there. UNRECOGNIZED holds -1 only as a placeholder, and getNumber refuses
 * to return a number for it.
 */
package com.brivono.fs.trframework;

public enum EccConnectMode
        implements com.google.protobuf.Internal.EnumLite {

    ReservedEccConnectMode(0),
    Key(8),
    Base(9),
    /**
     * forNumber never yields this constant: an input of -1 gives null like any other unlisted
     * number.
     */
    UNRECOGNIZED(-1),
    ;

    public static final int ReservedEccConnectMode_VALUE = 0;
    public static final int Key_VALUE = 8;
    public static final int Base_VALUE = 9;


    @Deprecated
    public static EccConnectMode valueOf(int value) {
        return forNumber(value);
    }

    private final int number;

    EccConnectMode(int value) {
        number = value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     *
     * @return The enum associated with the given numeric wire value.
     */
    public static EccConnectMode forNumber(int value) {
        // Unlisted numbers return null rather than UNRECOGNIZED; for example 1 and -1 both give
        // null.
        switch (value) {
            case 0:  return ReservedEccConnectMode;
            case 8:  return Key;
            case 9:  return Base;
            default: return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<EccConnectMode>
    internalGetValueMap() {
        return valueMap;
    }

    private static final com.google.protobuf.Internal.EnumLiteMap<
            EccConnectMode> valueMap =
                  new com.google.protobuf.Internal.EnumLiteMap<EccConnectMode>() {

                      @Override
                      public EccConnectMode findValueByNumber(int number) {
                          return EccConnectMode.forNumber(number);
                      }
                  };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return EccConnectModeVerifier.INSTANCE;
    }

    private static final class EccConnectModeVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier
                INSTANCE = new EccConnectModeVerifier();

        @Override
        public boolean isInRange(int number) {
            // Only 0, 8 and 9 pass, because each other number makes forNumber return null.
            return EccConnectMode.forNumber(number) != null;
        }
    };

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no real wire number, so it throws instead of leaking -1.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return number;
    }

}
