/*
 * Holds a keypad authentication code, an optional access code and a numeric code type, and carries
 * them across Android Parcels and JSON through one shared codec. The public factories always
 * create type 0, while fromJson restores the stored type, or -1 when the key is absent, and
 * validate() is where bad combinations are rejected before use. writeToParcel and CREATOR both
 * delegate to codec, so its three JSON keys define the stored shape in both directions.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Represents an Authentication code the user can enter on the keypad for authentication.
 */
@SuppressWarnings("WeakerAccess")
public class AuthCode implements Parcelable {
    private final String authCode;
    private final String accessCode;
    /**
     * Not final and package-visible, so package code may change it after construction; only 0 and
     * 2 pass validate().
     */
    int codeType;

    AuthCode(final String authCode, final String accessCode, final int codeType) {
        this.authCode = authCode;
        this.accessCode = accessCode;
        this.codeType = codeType;
    }

    /**
     * Used by the codec's toJsonObject to read the private fields; the access code may come back
     * null.
     */
    static String extractAuthCode(AuthCode authcode) {
        return authcode.authCode;
    }

    static String extractAccessCode(AuthCode authcode) {
        return authcode.accessCode;
    }

    /**
     * Creates an AuthCode with a pin code.
     *
     * @param authCode Pin code.
     * @return New instance.
     */
    public static AuthCode ofAuthCode(final String authCode) {
        // Delegates to of with a null access code, so the result is a type-0 code without an
        // access code.
        return of(authCode, null);
    }

    /**
     * Creates an AuthCode with a pin code and access code.
     *
     * @param authCode   Pin code.
     * @param accessCode access code.
     * @return New instance.
     */
    public static AuthCode of(final String authCode, final String accessCode) {
        // The code type is fixed at 0 here, so the public factories never produce a type-2 code.
        return new AuthCode(authCode, accessCode, 0);
    }

    /**
     * Shared by writeToParcel and CREATOR, so a parcel round-trip keeps exactly the three
     * properties written and read here.
     */
    static final ParcelableJsonAdapter codec = new ParcelableJsonAdapter() {
        @Override JSONObject toJson(Object object) {
            return toJsonObject((AuthCode) object);
        }

        JSONObject toJsonObject(AuthCode object) {
            JSONObject result = new JSONObject();


            JsonUtil.put(result, AUTH_CODE_PROPERTY_NAME, AuthCode.extractAuthCode(object));
            JsonUtil.put(result, ACCESS_CODE_PROPERTY_NAME, AuthCode.extractAccessCode(object));
            JsonUtil.put(result, CODE_TYPE_PROPERTY_NAME, object.codeType);

            return result;
        }

        @Override AuthCode fromJson(JSONObject json) {
            final String authCode = JsonUtil.getRequiredString(json, AUTH_CODE_PROPERTY_NAME);
            // A missing codeType becomes -1 rather than 0, so such input fails validate() instead
            // of being treated as a pin code.
            final int codeType = JsonUtil.getIntOrDefault(json, CODE_TYPE_PROPERTY_NAME, -1);
            final String accessCode = JsonUtil.getStringOrDefault(json, ACCESS_CODE_PROPERTY_NAME, null);
            return new AuthCode(authCode, accessCode, codeType);
        }
    };

    boolean hasAccessCode() {
        return HexFormatter.isNotEmptyString(accessCode);
    }

    /**
     * Determine if AuthCode has the user pin code type (2).
     *
     * @return True if AuthCode has code type 2.
     */
    boolean isUserPin() {
        return codeType == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Determine if AuthCode has the pin code type (0).
     *
     * @return True if AuthCode has code type 0.
     */
    boolean isPinCode() {
        return codeType == 0;
    }

    // Validate that all properties are consistent and have acceptable values.
    FrameworkError validate() {
        // Rules are checked in order and the first failure is returned; null means valid. Example:
        // code "123456", access code "1234567", type 0 passes; the same with access code "12345"
        // fails the 7-character check; a 13-character code fails the length check.
        if (HexFormatter.isEmptyString(authCode)) {
            return FrameworkError.invalidParam("authenticationCode", "Authentication code must not be null.");
        }
        // A 12-character code is still accepted; only 13 or more characters are rejected.
        if (authCode.length() > 12) {
            return FrameworkError.invalidParam("authenticationCode", "Authentication code must less than twelve digits.");
        }
        // An absent or empty access code is allowed; when present its length must be exactly 7.
        if (HexFormatter.isNotEmptyString(accessCode) && accessCode.length() != 7) {
            return FrameworkError.invalidParam("accessCode", "Access code must be exactly 7 digits");
        }
        if (codeType != 0 && codeType != 2) {
            return FrameworkError.invalidParam("authenticationCode", "Invalid code type.");
        }
        // Type 2 must not carry a non-empty access code, so an access code is accepted only
        // together with type 0.
        if (isUserPin() && HexFormatter.isNotEmptyString(accessCode)) {
            return FrameworkError.invalidParam("accessCode", "Access code is only supported with user pin authentication.");
        }
        return null;
    }

    /**
     * Reading is delegated to codec.fromParcel, mirroring writeToParcel, and the result is cast
     * back to AuthCode.
     */
    public static final Parcelable.Creator<AuthCode> CREATOR = new Parcelable.Creator<AuthCode>() {
        @Override
        public AuthCode createFromParcel(Parcel in) {
            return (AuthCode) AuthCode.codec.fromParcel(in);
        }

        @Override
        public AuthCode[] newArray(int size) {
            return new AuthCode[size];
        }
    };

    /**
     * Referenced by the codec above; as compile-time constants they can be used there even though
     * they are declared later.
     */
    private final static String AUTH_CODE_PROPERTY_NAME = "code";
    private final static String ACCESS_CODE_PROPERTY_NAME = "accessCode";
    private final static String CODE_TYPE_PROPERTY_NAME = "codeType";

    // Getters

    public String getAccessCode() {
        return this.accessCode;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    /**
     * Maps 0 to "Pin Code", 2 to "Module Code" and any other value, such as the -1 from fromJson,
     * to "Unknown".
     */
    public String getCodeTypeName() {
        if (codeType == 0) {
            return "Pin Code";
        }
        if (codeType == 2) {
            return "Module Code";
        }
        return "Unknown";
    }

    @Override
    public String toString() {
        // A missing access code prints as "null"; for example, ofAuthCode("1234") gives "Pin Code:
        // 1234, AccessCode: null".
        return getCodeTypeName() + ": " + authCode + ", AccessCode: " + accessCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AuthCode.codec.writeToParcel(this, dest, flags);
    }
}
