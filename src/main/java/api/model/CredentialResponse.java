/*
 * Holds one credential record read from JSON by Gson, with each field filled from the key named in
 * its @SerializedName constant. Only getCardNumber exposes a value to callers. The other fields
 * feed the value-based equals, hashCode and toString, which all cover the same seven fields, so
 * equal instances hash alike.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class CredentialResponse {

    /**
     * These constants are the exact JSON keys, so changing one changes which key Gson reads or
     * writes for its field.
     */
    private static final String JSON_TYPE = "type";

    private static final String JSON_PERSON = "person";

    private static final String JSON_BUNDLE = "bundle";

    private static final String JSON_CARD_NUMBER = "cardNumber";

    private static final String JSON_STATUS = "status";

    private static final String JSON_CREATED = "created";

    private static final String JSON_EXPIRES = "expires";

    /**
     * No setters or constructor exist, so Gson fills these fields reflectively, and a key absent
     * from the JSON leaves its field null.
     */
    @Expose
    @SerializedName(JSON_TYPE)
    private String type;
    @Expose
    @SerializedName(JSON_PERSON)
    private String person;
    @Expose
    @SerializedName(JSON_BUNDLE)
    private String bundle;
    @Expose
    @SerializedName(JSON_CARD_NUMBER)
    private String cardNumber;
    @Expose
    @SerializedName(JSON_STATUS)
    private String status;
    @Expose
    @SerializedName(JSON_CREATED)
    private String created;
    @Expose
    @SerializedName(JSON_EXPIRES)
    private String expires;

    public String getCardNumber() {
        return cardNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof CredentialResponse) {
            CredentialResponse that = (CredentialResponse) o;

            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals; the first
            // differing field ends the comparison with false.
            if (!Intrinsics.areEqual(type, that.type)) return false;
            if (!Intrinsics.areEqual(person, that.person)) return false;
            if (!Intrinsics.areEqual(bundle, that.bundle)) return false;
            if (!Intrinsics.areEqual(cardNumber, that.cardNumber)) return false;
            if (!Intrinsics.areEqual(status, that.status)) return false;
            if (!Intrinsics.areEqual(created, that.created)) return false;
            if (!Intrinsics.areEqual(expires, that.expires)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0. With only type set to a string whose hash is h, the
        // result is h times 31 to the sixth power, wrapping on int overflow.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (person != null ? person.hashCode() : 0);
        result = 31 * result + (bundle != null ? bundle.hashCode() : 0);
        result = 31 * result + (cardNumber != null ? cardNumber.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (expires != null ? expires.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CredentialResponseModel(type=" + type + ", person=" + person + ", bundle=" + bundle + ", cardNumber=" + cardNumber + ", status=" + status + ", created=" + created + ", expires=" + expires + ")";
    }
}
