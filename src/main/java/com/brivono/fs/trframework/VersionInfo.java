/*
 * Carries a firmware component number with its major, minor and text version, copied from a
 * FirmwareImageRecord, and makes it Parcelable. The static converter maps these four values to
 * JSON keys and back. writeToParcel and CREATOR both delegate their parcel work to the converter.
 * The converter reaches the private fields only through the static getters and setters.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VersionInfo implements Parcelable {

    private int major;
    private int minor;
    /**
     * Empty only after the no-argument constructor. The FirmwareImageRecord constructor and
     * setVersion replace it with whatever they are given, including null.
     */
    private String version = "";
    private int component;

    static final ParcelableJsonAdapter converter = new ParcelableJsonAdapter() {
        @Override
        JSONObject toJson(Object object) {
            return toJsonObject((VersionInfo) object);
        }

        // Keys must match those read in fromJson. Unlike DeviceKeyRecord's reader, fromJson here
        // passes no default values.
        JSONObject toJsonObject(VersionInfo x) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "major", getMajor(x));
            JsonUtil.put(json, "minor", getMinor(x));
            JsonUtil.put(json, "version", getVersion(x));
            JsonUtil.put(json, "component", getComponent(x));
            return json;
        }

        @Override
        VersionInfo fromJson(JSONObject json) {
            // Built with the no-argument constructor, so version holds "" until setVersion
            // replaces it.
            VersionInfo x = new VersionInfo();
            setMajor(x, JsonUtil.getIntValue(json, "major"));
            setMinor(x, JsonUtil.getIntValue(json, "minor"));
            setVersion(x, JsonUtil.getStringValue(json, "version"));
            setComponent(x, JsonUtil.getIntValue(json, "component"));
            return x;
        }
    };

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            // Reading goes through the same converter that writeToParcel uses; the cast assumes it
            // returns a VersionInfo.
            return (VersionInfo) converter.fromParcel(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    VersionInfo(FirmwareImageRecord fw) {
        component = fw.getFirmwareComponent();
        this.major = fw.getVersionMajor();
        this.minor = fw.getVersionMinor();
        version = fw.getVersion();
    }

    VersionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing and CREATOR both use this converter, so any change to the mapping affects both
        // directions.
        converter.writeToParcel(this, dest, flags);
    }

    /**
     * These static accessors take the record as an argument; the converter reads and writes fields
     * only through them.
     */
    static int getMajor(VersionInfo x) {
        return x.major;
    }

    static int getMinor(VersionInfo x) {
        return x.minor;
    }

    static String getVersion(VersionInfo x) {
        return x.version;
    }

    static int getComponent(VersionInfo x) {
        return x.component;
    }

    static void setMajor(VersionInfo x, int val) {
        x.major = val;
    }

    static void setMinor(VersionInfo x, int val) {
        x.minor = val;
    }

    static void setVersion(VersionInfo x, String val) {
        x.version = val;
    }

    static void setComponent(VersionInfo x, int val) {
        x.component = val;
    }

}
