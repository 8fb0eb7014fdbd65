/*
 * Top-level owner record read from JSON by Gson, tying together an id, a version, credential
 * strings, an attributes object, app settings and a list of object entries. The nested values are
 * OwnerAttributesResponse, OwnerSettingsResponse and OwnerObjectsResponse. Because of that, equals
 * and hashCode here delegate to those classes and to List.equals and List.hashCode for the two
 * lists.
 */
package api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerDetailsResponse {

    private static final String JSON_ID = "id";
    private static final String JSON_CREDENTIALS = "credentials";
    private static final String JSON_VERSION = "version";
    private static final String JSON_ATTRIBUTES = "attributes";
    private static final String JSON_APP = "app";
    private static final String JSON_OBJECTS = "objects";

    /**
     * No field is assigned in this class. Gson fills them, and a key missing from the JSON leaves
     * null, the lists included.
     */
    @Expose
    @SerializedName(JSON_ID)
    private String id;
    @Expose
    @SerializedName(JSON_CREDENTIALS)
    private List<String> credentials;
    @Expose
    @SerializedName(JSON_VERSION)
    private String version;
    @Expose
    @SerializedName(JSON_ATTRIBUTES)
    private OwnerAttributesResponse attributes;
    @Expose
    @SerializedName(JSON_APP)
    private OwnerSettingsResponse app;
    @Expose
    @SerializedName(JSON_OBJECTS)
    private List<OwnerObjectsResponse> objects;

    public OwnerAttributesResponse getAttributes() {
        return attributes;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's equality
     * and hash.
     */
    public List getCredentials() {
        return credentials;
    }

    public List<OwnerObjectsResponse> getObjects() {
        return objects;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerDetailsResponse) {
            OwnerDetailsResponse that = (OwnerDetailsResponse) o;

            if (!Intrinsics.areEqual(id, that.id)) return false;
            // Lists compare element by element in order, so the same credentials in another order
            // make the objects unequal.
            if (!Intrinsics.areEqual(credentials, that.credentials)) return false;
            if (!Intrinsics.areEqual(version, that.version)) return false;
            if (!Intrinsics.areEqual(attributes, that.attributes)) return false;
            if (!Intrinsics.areEqual(app, that.app)) return false;
            if (!Intrinsics.areEqual(objects, that.objects)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (credentials != null ? credentials.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        // A nested object's hash comes from its own hashCode, so a change deep inside attributes
        // changes this result too.
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        result = 31 * result + (app != null ? app.hashCode() : 0);
        result = 31 * result + (objects != null ? objects.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OwnerDetailsResponseModel(id=" + id + ", credentials=" + credentials + ", version=" + version + ", attributes=" + attributes + ", app=" + app + ", objects=" + objects + ")";
    }
}
