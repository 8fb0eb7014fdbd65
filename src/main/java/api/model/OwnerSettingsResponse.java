/*
 * Wraps a single OwnerAuthResponse under the JSON key settings and appears as the app value of
 * OwnerDetailsResponse.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class OwnerSettingsResponse {

    private static final String JSON_SETTINGS = "settings";

    @Expose
    @SerializedName(JSON_SETTINGS)
    private OwnerAuthResponse settings;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof OwnerSettingsResponse) {
            OwnerSettingsResponse that = (OwnerSettingsResponse) o;

            if (!Intrinsics.areEqual(settings, that.settings)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one field, the hash is the nested object's hash, or 0 when settings is null,
        // matching equals, which compares only settings.
        return settings != null ? settings.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OwnerSettingsResponseModel(settings=" + settings + ")";
    }


}
