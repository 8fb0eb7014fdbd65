/*
 * A DeviceRequest for a primary open. It passes validation only with PIN-code authentication and
 * carries an updateRtc flag. Parceling goes through the static codec: writeToParcel hands this to
 * codec, and CREATOR uses codec.fromParcel. The codec's fromJson builds an empty instance with the
 * private constructor and fills it with readJson. readJson and toJson extend the superclass JSON
 * with the single updateRtc key.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PrimaryOpenRequest extends DeviceRequest {
    boolean updateRtc;

    @Override
    protected FrameworkError validate() {
        // Errors from the superclass are returned first, so the PIN check runs only on an
        // otherwise valid request.
        FrameworkError err = super.validate();

        if (err != null) {
            return err;
        }

        if (!authentication.isPinCode()) {
            return FrameworkError.invalidParam("authenticationCode", "Primary open requires user pin authentication.");
        }

        return null;
    }

    public PrimaryOpenRequest(AccessDevice device, AuthCode authCode, boolean updateRtc) {
        super(device, authCode);

        // Every request built through this public constructor turns on back reads.
        this.shouldDoBackReads = true;
        this.updateRtc = updateRtc;
    }

    /**
     * Used only by the codec, which fills the fields through readJson.
     */
    private PrimaryOpenRequest() {
    }

    @Override
    protected void readJson(JSONObject json) {
        super.readJson(json);

        // A missing key reads as false.
        this.updateRtc = JsonUtil.readBoolean(json, "updateRtc", false);
    }

    @Override
    protected JSONObject toJson() {
        JSONObject json = super.toJson();

        // The key must match the name read in readJson, or the flag is lost in a parcel round
        // trip.
        JsonUtil.put(json, "updateRtc", this.updateRtc);

        return json;
    }

    static final ParcelableJsonAdapter codec = new ParcelableJsonAdapter() {
        @Override
        PrimaryOpenRequest fromJson(JSONObject source) {
            PrimaryOpenRequest result = new PrimaryOpenRequest();
            result.readJson(source);
            return result;
        }

        @Override
        JSONObject toJson(Object instance) {
            return ((PrimaryOpenRequest) instance).toJson();
        }
    };

    public static final Parcelable.Creator<PrimaryOpenRequest> CREATOR = new Parcelable.Creator<PrimaryOpenRequest>() {
        @Override
        public PrimaryOpenRequest createFromParcel(Parcel in) {
            return (PrimaryOpenRequest) codec.fromParcel(in);
        }

        @Override
        public PrimaryOpenRequest[] newArray(int size) {
            return new PrimaryOpenRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        codec.writeToParcel(this, out, flags);
    }
}
