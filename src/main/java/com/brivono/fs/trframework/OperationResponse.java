/*
 * Carries the outcome of a finished operation: the originating DeviceRequest, which also holds the
 * device, plus an optional FrameworkError and optional KeyRecord tracking data. CONVERTER writes
 * the request through DeviceRequest.adapter, the error as hex of its parcel bytes, and the
 * tracking records through KeyRecord.jsonSerializer. The same converter drives writeToParcel and
 * CREATOR.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Information about a completed operation.
 */
public class OperationResponse implements Parcelable {

    /**
     * The device is read from the request, so it reflects any device the constructor placed there.
     */
    public AccessDevice getDevice() {
        return this.request.device;
    }

    public static final Creator<OperationResponse> CREATOR = new Creator<OperationResponse>() {
        public OperationResponse createFromParcel(Parcel in) {
            return (OperationResponse) CONVERTER.fromParcel(in);
        }

        public OperationResponse[] newArray(int size) {
            return new OperationResponse[size];
        }
    };
    static final ParcelableJsonAdapter CONVERTER = new ParcelableJsonAdapter() {
        @Override
        JSONObject toJson(Object object) {
            return toJsonObject((OperationResponse) object);
        }

        JSONObject toJsonObject(OperationResponse response) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "request", DeviceRequest.adapter.toJson(response.request));

            if (response.error != null) {
                // The error is parcel-serialized and then hex-encoded, and fromJson reverses this
                // through FrameworkError.CREATOR.
                JsonUtil.put(json, "error", HexFormatter.bytesToHex(ParcelUtils.serializeParcelable(response.error)));
            }
            if (response.tracking != null) {
                JsonUtil.put(json, "operationTracking", KeyRecord.jsonSerializer.toJson(response.tracking));
            }
            if (response.extraTrackingList != null) {
                JsonUtil.put(json, "extraTrackingList", KeyRecord.jsonSerializer.toJsonArray(response.extraTrackingList));
            }

            return json;
        }

        @Override
        OperationResponse fromJson(JSONObject object) {
            JSONObject requestObj = JsonUtil.getValue(JSONObject.class, object, "request");
            DeviceRequest request = (DeviceRequest) DeviceRequest.adapter.fromJson(requestObj);
            // toJsonObject writes no "device" key. When one is present, the constructor puts it on
            // the restored request.
            AccessDevice device = AccessDevice.fromJsonField(object, "device");
            FrameworkError error = (FrameworkError) ParcelUtils.deserializeParcelable(FrameworkError.CREATOR, HexFormatter.hexToBytes(JsonUtil.getString(object, "error", null)));

            JSONObject trackingObj = JsonUtil.getJsonObject(object, "operationTracking");
            KeyRecord operationTracking = null;
            if (trackingObj != null) {
                operationTracking = (KeyRecord) KeyRecord.jsonSerializer.fromJson(trackingObj);
            }

            JSONArray extraTrackingJson = JsonUtil.getJsonArray(object, "extraTrackingList");
            ArrayList<KeyRecord> extraTracking = null;
            if (extraTrackingJson != null) {
                extraTracking = KeyRecord.jsonSerializer.fromJsonArray(extraTrackingJson);
            }

            return new OperationResponse(request, device, error, operationTracking, extraTracking);
        }
    };

    FrameworkError error;
    KeyRecord tracking;
    ArrayList<KeyRecord> extraTrackingList;
    DeviceRequest request;

    /**
     * A non-null device overwrites the device on the passed request object itself, which this
     * response then shares.
     */
    OperationResponse(DeviceRequest request, AccessDevice device, FrameworkError error, KeyRecord tracking, ArrayList<KeyRecord> extraTrackingList) {
        this.request = request;
        this.error = error;

        if (device != null) {
            request.device = device;
        }

        this.tracking = tracking;
        this.extraTrackingList = extraTrackingList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CONVERTER.writeToParcel(this, dest, flags);
    }
}
