/*
 * Carries a firmware set's name, version, source, product, guid and image list in parcelable form.
 * One constructor copies these from a FirmwareSet and wraps each FirmwareImageRecord in a
 * FirmwareImage; the other starts empty for the JSON reader to fill. The serializer reads and
 * writes the private fields through the static accessors and hands the image list to
 * FirmwareImage's own adapter, and parcel reading and writing both go through that serializer.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FirmwareBundle implements Parcelable {
    public static final Creator<FirmwareBundle> CREATOR = new Creator() {
        public FirmwareBundle createFromParcel(Parcel in) {
            return (FirmwareBundle) FirmwareBundle.serializer.fromParcel(in);
        }

        public FirmwareBundle[] newArray(int size) {
            return new FirmwareBundle[size];
        }
    };
    static final ParcelableJsonAdapter serializer = new ParcelableJsonAdapter() {
        @Override
        FirmwareBundle fromJson(JSONObject value) {
            FirmwareBundle result = new FirmwareBundle();
            FirmwareBundle.setName(result, JsonUtil.optString(value, "name"));
            FirmwareBundle.setVersion(result, JsonUtil.optString(value, "version"));
            FirmwareBundle.setSource(result, JsonUtil.optString(value, "source"));
            FirmwareBundle.setProduct(result, JsonUtil.optString(value, "product"));
            result.guid = JsonUtil.optString(value, "guid");
            // Clears before adding so the list holds only the images from the JSON; the field is
            // final, so the list is refilled in place rather than replaced.
            FirmwareBundle.getImageList(result).clear();
            FirmwareBundle.getImageList(result).addAll(FirmwareImage.serializer.fromJsonArray(JsonUtil.optJsonArray(value, "images")));
            return result;
        }

        @Override
        JSONObject toJson(Object items) {
            return serialize((FirmwareBundle) items);
        }

        JSONObject serialize(FirmwareBundle value) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "name", FirmwareBundle.getName(value));
            JsonUtil.put(result, "version", FirmwareBundle.getVersion(value));
            JsonUtil.put(result, "source", FirmwareBundle.getSource(value));
            JsonUtil.put(result, "product", FirmwareBundle.getProduct(value));
            JsonUtil.put(result, "guid", value.guid);
            JsonUtil.put(result, "images", FirmwareImage.serializer.toJsonArray(FirmwareBundle.getImageList(value)));
            return result;
        }
    };
    /**
     * Final and created in both constructors, so it is never null; only its contents change.
     */
    private final ArrayList<FirmwareImage> images;
    private String name;
    private String product;
    private String source;
    String guid;
    private String version;

    FirmwareBundle(FirmwareSet set) {
        this.images = new ArrayList<>();
        // The set's description becomes the bundle name, stored in JSON under "name".
        this.name = set.getDescription();
        this.version = set.getVersion();
        this.source = set.getSource();
        this.product = set.getProduct();
        this.guid = set.getGuid();
        this.images.clear();
        for (FirmwareImageRecord rec : set.getImages()) {
            this.images.add(new FirmwareImage(rec));
        }
    }

    FirmwareBundle() {
        this.images = new ArrayList<>();
    }

    /**
     * The serializer reads and writes the private fields through these static accessors, each
     * taking the bundle as an argument.
     */
    static ArrayList<FirmwareImage> getImageList(FirmwareBundle bundle) {
        return bundle.images;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the list itself, not a copy, so a caller that modifies it changes this bundle and
     * what is serialized later.
     */
    public ArrayList<FirmwareImage> getImages() {
        return this.images;
    }

    static String getName(FirmwareBundle bundle) {
        return bundle.name;
    }

    static String getVersion(FirmwareBundle bundle) {
        return bundle.version;
    }

    static String getSource(FirmwareBundle bundle) {
        return bundle.source;
    }

    static String getProduct(FirmwareBundle bundle) {
        return bundle.product;
    }

    static void setName(FirmwareBundle bundle, String name) {
        bundle.name = name;
    }

    static void setVersion(FirmwareBundle bundle, String version) {
        bundle.version = version;
    }

    static void setSource(FirmwareBundle bundle, String source) {
        bundle.source = source;
    }

    static void setProduct(FirmwareBundle bundle, String product) {
        bundle.product = product;
    }

    public void writeToParcel(Parcel dest, int flags) {
        serializer.writeToParcel(this, dest, flags);
    }
}
