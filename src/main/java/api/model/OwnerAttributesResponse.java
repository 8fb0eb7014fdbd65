/*
 * Holds the contact attributes of an owner as read from JSON by Gson, and sits inside
 * OwnerDetailsResponse under its attributes key. Getters expose the phone, the email and both
 * names. customerName has no getter and is reached only through equals, hashCode and toString,
 * which all use the same five fields.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerAttributesResponse {

    private static final String JSON_CUSTOMER_NAME = "customerName";
    private static final String JSON_FIRST_NAME = "firstName";
    private static final String JSON_LAST_NAME = "lastName";
    private static final String JSON_CELL_PHONE = "cellPhone";
    private static final String JSON_EMAIL = "email";

    /**
     * Filled reflectively by Gson; a missing key leaves the field null, so callers of the getters
     * must handle null.
     */
    @Expose
    @SerializedName(JSON_CUSTOMER_NAME)
    private String customerName;
    @Expose
    @SerializedName(JSON_FIRST_NAME)
    private String firstName;
    @Expose
    @SerializedName(JSON_LAST_NAME)
    private String lastName;
    @Expose
    @SerializedName(JSON_CELL_PHONE)
    private String cellPhone;
    @Expose
    @SerializedName(JSON_EMAIL)
    private String email;

    public String getCellPhone() {
        return cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerAttributesResponse) {
            OwnerAttributesResponse that = (OwnerAttributesResponse) o;

            // Two nulls count as equal here, and the first mismatching field ends the comparison.
            if (!Intrinsics.areEqual(customerName, that.customerName)) return false;
            if (!Intrinsics.areEqual(firstName, that.firstName)) return false;
            if (!Intrinsics.areEqual(lastName, that.lastName)) return false;
            if (!Intrinsics.areEqual(cellPhone, that.cellPhone)) return false;
            if (!Intrinsics.areEqual(email, that.email)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order, so swapping two values changes the hash, while
        // five nulls give 0.
        int result = customerName != null ? customerName.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (cellPhone != null ? cellPhone.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OwnerAttributesResponseModel(customerName=" + customerName + ", firstName=" + firstName + ", lastName=" + lastName + ", cellPhone=" + cellPhone + ", email=" + email + ")";
    }

}
