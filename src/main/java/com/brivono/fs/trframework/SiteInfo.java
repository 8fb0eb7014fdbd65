/*
 * Holds a site's descriptive details plus a map from image names to local file paths, built from
 * an owner row or restored from JSON. Parcelable support writes the whole object as one JSON
 * string and reads it back through fromJson, so toJson and fromJson together define the stored
 * format and must stay in step. The Field enum supplies the key names, and images are stored as an
 * array of key/val objects. loadLogo decodes the logo file when asked rather than holding a
 * bitmap.
 */
package com.brivono.fs.trframework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class SiteInfo implements Parcelable {
    private long id;
    private String name;
    private String systemCode;
    private String address;
    private String webUrl;
    private String email;
    private String phone;
    /**
     * Boxed so an unknown value can stay null, separate from false; fromJson reads it back with
     * readNullableBoolean.
     */
    private Boolean inventoryOwner;
    private Boolean meteringRequired;
    private String logoPath;
    /**
     * Image name to file path. The map is final and reused: fromJson and the owner constructor
     * clear and refill it rather than replace it.
     */
    private final HashMap<String, String> images = new HashMap<>();

    /**
     * Leaves id at 0, strings and flags null and images empty until fromJson or the fields are
     * filled.
     */
    SiteInfo() {
    }

    public long getId() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() {
        try {
            // Locale.US keeps numbers in ASCII digits whatever the device locale. The logo path
            // and images are not printed, and the catch falls back to the default Object text.
            return String.format(Locale.US,
                    "Id: %d, Name: %s, SystemCode: %s, Address: %s, WebUrl: %s, Email: %s, Phone: %s, IsInventoryOwner: %s, MeteringRequired: %s",
                    id, name, systemCode, address, webUrl, email, phone, inventoryOwner, meteringRequired
            );
        } catch (Exception exception) {
            return super.toString();
        }
    }

    // ===========================================================
    // Parcelable implementation
    // ===========================================================

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, and the parcel constructor reads exactly one back, so
        // anything added here must be matched there.
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
        @Override
        public SiteInfo createFromParcel(Parcel source) {
            return new SiteInfo(source);
        }

        @Override
        public SiteInfo[] newArray(int size) {
            return new SiteInfo[size];
        }
    };

    // ===========================================================
    // Json parser implementation
    // ===========================================================

    private enum Field {
        /**
         * Constant names are the keys fromJson reads, including the capitalised IsInventoryOwner
         * and MeteringRequired. Renaming one changes the key, and JSON written earlier would no
         * longer fill that field.
         */
        id, name, systemCode, address, webUrl,
        email, phone, IsInventoryOwner, MeteringRequired, logoPath,
        images
    }

    JSONObject toJson() {
        final JSONObject json = new JSONObject();
        JsonUtil.put(json, Field.id, id);
        JsonUtil.put(json, Field.name, name);
        JsonUtil.put(json, Field.systemCode, systemCode);
        JsonUtil.put(json, Field.address, address);
        JsonUtil.put(json, Field.webUrl, webUrl);
        JsonUtil.put(json, Field.email, email);
        JsonUtil.put(json, Field.phone, phone);
        JsonUtil.put(json, Field.IsInventoryOwner, inventoryOwner);
        JsonUtil.put(json, Field.MeteringRequired, meteringRequired);
        JsonUtil.put(json, Field.logoPath, logoPath);

        // Images go out as an array of objects with "key" and "val" entries; fromJson reads the
        // same two names, so they must match.
        final JSONArray pairs = new JSONArray();
        for (Map.Entry<String, String> entry: images.entrySet()) {
            final JSONObject pair = new JSONObject();
            JsonUtil.put(pair, "key", entry.getKey());
            JsonUtil.put(pair, "val", entry.getValue());
            pairs.put(pair);
        }
        JsonUtil.put(json, Field.images, pairs);

        return json;
    }

    private SiteInfo(Parcel source) {
        // If the string does not parse, json is null and the object keeps its default values
        // instead of failing.
        final JSONObject json = JsonUtil.parseObject(source.readString());
        if (json != null)
            fromJson(json);
    }

    void fromJson(JSONObject json) {
        id = JsonUtil.getLong(json, SiteInfo.Field.id.name());
        name = JsonUtil.getString(json, SiteInfo.Field.name.name());
        systemCode = JsonUtil.getString(json, SiteInfo.Field.systemCode.name());
        address = JsonUtil.getString(json, SiteInfo.Field.address.name());
        webUrl = JsonUtil.getString(json, SiteInfo.Field.webUrl.name());
        email = JsonUtil.getString(json, SiteInfo.Field.email.name());
        phone = JsonUtil.getString(json, SiteInfo.Field.phone.name());
        inventoryOwner = JsonUtil.readNullableBoolean(json, SiteInfo.Field.IsInventoryOwner.name());
        meteringRequired = JsonUtil.readNullableBoolean(json, SiteInfo.Field.MeteringRequired.name());
        logoPath = JsonUtil.getString(json, SiteInfo.Field.logoPath.name());

        final JSONArray pairs = JsonUtil.getJsonArray(json, Field.images.name());
        final ArrayList<JSONObject> list = JsonUtil.toObjectList(pairs);
        // Clearing first makes a call on an existing object replace the images rather than merge
        // them. When the list comes back null, the map stays empty.
        images.clear();
        if (list != null)
            for (JSONObject each: list) {
                final String key = JsonUtil.getString(each, "key");
                final String val = JsonUtil.getString(each, "val");
                // Pairs lacking either entry are skipped, and a repeated key keeps the last value
                // read.
                if ((key != null) && (val != null))
                    images.put(key, val);
            }
    }

    // ===========================================================
    // external API implementation
    // ===========================================================

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Decodes the file on every call, with no caching. It returns null when there is no path, when
     * BitmapFactory cannot decode the file, or when decoding throws, which is logged.
     */
    public Bitmap loadLogo() {
        try {
            if (logoPath != null) {
                return BitmapFactory.decodeFile(logoPath);
            }
        } catch (Exception exception) {
            Logger.d(SiteInfo.class, "loadLogo", exception);
        }
        return null;
    }

    //
    // ===========================================================
    // construction
    // ===========================================================
    //
    SiteInfo(OwnerRow owner) {
        // Owner fields are copied as they are; only the file names for the logo and photos are
        // turned into paths through BinaryDataStore.
        this.id = owner.getId();
        this.name = owner.getName();
        this.systemCode = owner.getSystemCode();
        this.address = owner.getAddress();
        this.webUrl = owner.getWebUrl();
        this.email = owner.getEmail();
        this.phone = owner.getPhone();
        this.inventoryOwner = owner.isInventoryOwner();
        this.meteringRequired = owner.isMeteringRequired();
        this.logoPath = BinaryDataStore.getFilePath(owner.getLogoFileName());
        this.images.clear();
        if (owner.images != null)
            for (OwnerPhotoRow each: owner.images) {
                // Photos whose file resolves to no path are dropped. Entries are keyed by photo
                // name, so of two photos with the same name only the later one is kept.
                final String logoPath = BinaryDataStore.getFilePath(each.getImageFileName());
                if (logoPath != null)
                    images.put(each.name, logoPath);
            }
    }
}
