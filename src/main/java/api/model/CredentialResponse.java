package api.model;

import json.ApiName;
import json.Exposed;
import util.Checks;

public final class CredentialResponse {

    private static final String JSON_TYPE = "type";

    private static final String JSON_PERSON = "person";

    private static final String JSON_BUNDLE = "bundle";

    private static final String JSON_CARD_NUMBER = "cardNumber";

    private static final String JSON_STATUS = "status";

    private static final String JSON_CREATED = "created";

    private static final String JSON_EXPIRES = "expires";

    @Exposed
    @ApiName(JSON_TYPE)
    private String type;
    @Exposed
    @ApiName(JSON_PERSON)
    private String person;
    @Exposed
    @ApiName(JSON_BUNDLE)
    private String bundle;
    @Exposed
    @ApiName(JSON_CARD_NUMBER)
    private String cardNumber;
    @Exposed
    @ApiName(JSON_STATUS)
    private String status;
    @Exposed
    @ApiName(JSON_CREATED)
    private String created;
    @Exposed
    @ApiName(JSON_EXPIRES)
    private String expires;

    public String getCardNumber() {
        return cardNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so instanceof matches only this exact type, which keeps equals
        // symmetric. It is also false for null, so equals(null) returns false.
        if (o instanceof CredentialResponse) {
            CredentialResponse that = (CredentialResponse) o;

            if (!Checks.areEqual(type, that.type)) return false;
            if (!Checks.areEqual(person, that.person)) return false;
            if (!Checks.areEqual(bundle, that.bundle)) return false;
            if (!Checks.areEqual(cardNumber, that.cardNumber)) return false;
            if (!Checks.areEqual(status, that.status)) return false;
            if (!Checks.areEqual(created, that.created)) return false;
            if (!Checks.areEqual(expires, that.expires)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals checks them, as result = 31 * result + next,
        // so equal objects hash alike.
        int result = type.hashCode();
        result = 31 * result + person.hashCode();
        result = 31 * result + bundle.hashCode();
        result = 31 * result + cardNumber.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + created.hashCode();
        result = 31 * result + expires.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Labels here are literal text, so changing a key constant does not change them.
        return "CredentialResponseModel(type=" + type + ", person=" + person + ", bundle=" + bundle + ", cardNumber=" + cardNumber + ", status=" + status + ", created=" + created + ", expires=" + expires + ")";
    }
}
