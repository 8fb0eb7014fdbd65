/*
 * Holds one firmware image's component version, numeric id and format, built either from a
 * FirmwareImageRecord or from JSON, and passed as a parcel through the same JSON adapter in both
 * directions.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class FirmwareImage implements Parcelable {
    public static final Creator<FirmwareImage> CREATOR = new Creator() {
        public FirmwareImage createFromParcel(Parcel in) {
            return (FirmwareImage) FirmwareImage.serializer.fromParcel(in);
        }

        public FirmwareImage[] newArray(int size) {
            return new FirmwareImage[size];
        }
    };
    static final ParcelableJsonAdapter serializer = new ParcelableJsonAdapter() {
        @Override
        FirmwareImage fromJson(JSONObject value) {
            FirmwareImage result = new FirmwareImage();
            JSONObject cVersion = JsonUtil.optJsonObject(value, "componentVersion");
            // componentVersion stays null when the key is absent, matching serialize, which omits
            // the key for a null version.
            if (cVersion != null) {
                result.componentVersion = (VersionInfo) VersionInfo.converter.fromJson(cVersion);
            }
            // -1 is the fallback for an absent id and is then turned into null, so a stored id of
            // -1 also reads back as null.
            result.firmwareImageId = Long.valueOf(JsonUtil.optLong(value, "firmwareImageId", -1L));
            if (result.firmwareImageId.longValue() == -1L) {
                result.firmwareImageId = null;
            }
            result.format = JsonUtil.optStringOrDefault(value, "format", null);
            return result;
        }

        @Override
        JSONObject toJson(Object items) {
            return serialize((FirmwareImage) items);
        }

        JSONObject serialize(FirmwareImage firmwareImage) {
            JSONObject result = new JSONObject();
            if (firmwareImage.componentVersion != null) {
                JsonUtil.put(result, "componentVersion", VersionInfo.converter.toJson(firmwareImage.componentVersion));
            }
            JsonUtil.put(result, "firmwareImageId", firmwareImage.firmwareImageId);
            JsonUtil.put(result, "format", firmwareImage.format);
            return result;
        }
    };
    VersionInfo componentVersion;
    /**
     * Null when the JSON carried no id or carried -1.
     */
    Long firmwareImageId;
    String format;

    FirmwareImage(FirmwareImageRecord rec) {
        this.componentVersion = new VersionInfo(rec);
        this.firmwareImageId = rec.getFirmwareImageId();
        this.format = rec.getImageFormat();
    }

    FirmwareImage() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        serializer.writeToParcel(this, dest, flags);
    }
}
