/*
 * Describes one entry of the objects list in OwnerDetailsResponse as a type, an id and a pointer
 * read from JSON by Gson, with value-based equals and hashCode over all three.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerObjectsResponse {

    private static final String JSON_TYPE = "type";
    private static final String JSON_ID = "id";
    private static final String JSON_POINTER = "pointer";

    /**
     * Only type and pointer have getters; id is used solely by equals, hashCode and toString.
     */
    @Expose
    @SerializedName(JSON_TYPE)
    private String type;
    @Expose
    @SerializedName(JSON_ID)
    private String id;
    @Expose
    @SerializedName(JSON_POINTER)
    private String pointer;

    public String getPointer() {
        return pointer;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerObjectsResponse) {
            OwnerObjectsResponse that = (OwnerObjectsResponse) o;

            if (!Intrinsics.areEqual(type, that.type)) return false;
            if (!Intrinsics.areEqual(id, that.id)) return false;
            if (!Intrinsics.areEqual(pointer, that.pointer)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // If type hashes to 1 and id and pointer are null, the result is 1 times 31 times 31,
        // which is 961.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (pointer != null ? pointer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OwnerObjectsResponseModel(type=" + type + ", id=" + id + ", pointer=" + pointer + ")";
    }

}
