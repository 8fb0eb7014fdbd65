/*
 * Concrete operation response made Parcelable by sending both writing and reading through a
 * JSON-based adapter. The adapter starts from the JSON that OperationResponse.CONVERTER produces
 * and adds the request object only when it is a PrimaryOpenRequest. Reading rebuilds the request,
 * device, error, tracking record and tracking list from named JSON fields and passes them to the
 * package-private constructor. CREATOR.createFromParcel and writeToParcel both go through this one
 * serializer.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrResponse extends OperationResponse {

    static final ParcelableJsonAdapter serializer = new ParcelableJsonAdapter() {
        @Override
        JSONObject toJson(Object object) {
            TrResponse instance;
            instance = (TrResponse) object;
            return toResponseJson( instance );
        }

        JSONObject toResponseJson(TrResponse instance) {
            JSONObject returnValue;
            JSONObject part;

            returnValue = OperationResponse.CONVERTER.toJson(instance);
            DeviceRequest r;
            r = instance.request;
            // Requests of other types are not written under "request".
            if (r instanceof PrimaryOpenRequest) {
                PrimaryOpenRequest request;
                request = (PrimaryOpenRequest)r;
                part = PrimaryOpenRequest.codec.toJson( request );
                JsonUtil.put(returnValue, "request", part);
            }
            return returnValue;
        }

        @Override
        TrResponse fromJson(JSONObject object) {
            TrResponse returnValue;
            Class<JSONObject> c;
            JSONObject part;
            c = JSONObject.class;
            part = JsonUtil.getValue(c, object, "request");
            PrimaryOpenRequest request;
            // The request part is decoded with the PrimaryOpenRequest codec and cast to that type.
            request = (PrimaryOpenRequest) PrimaryOpenRequest.codec.fromJson( part );

            String fieldName;
            fieldName = "device";
            AccessDevice device = AccessDevice.fromJsonField( object, fieldName );

            fieldName = "error";
            // The error is held as a hex string of the FrameworkError's parcel bytes: the hex is
            // turned back into bytes and unmarshalled with FrameworkError.CREATOR.
            String encodedText = JsonUtil.getString(object, fieldName, null);
            byte[] raw = HexFormatter.hexToBytes( encodedText );
            Parcelable.Creator<FrameworkError> creator;
            creator = FrameworkError.CREATOR;
            FrameworkError error = (FrameworkError) ParcelUtils.deserializeParcelable( creator, raw );

            // The tracking fields are optional and stay null when the JSON lacks them.
            KeyRecord operationTracking = null;
            fieldName = "operationTracking";
            part = JsonUtil.getJsonObject(object, fieldName);
            if (part != null) {
                operationTracking = (KeyRecord) KeyRecord.jsonSerializer.fromJson( part );
            }

            ArrayList extraTrackingList = null;
            fieldName = "extraTrackingList";
            JSONArray partList;
            partList = JsonUtil.getJsonArray( object, fieldName );
            if (partList != null) {
                extraTrackingList = KeyRecord.jsonSerializer.fromJsonArray(partList);
            }

            returnValue = new TrResponse(
                    request,
                    device,
                    error,
                    operationTracking,
                    extraTrackingList
            );

            return returnValue;
        }
    };

    public static final Parcelable.Creator<TrResponse> CREATOR = new Parcelable.Creator<TrResponse>() {
        @Override
        public TrResponse createFromParcel(Parcel in) {
            TrResponse returnValue;
            // Unmarshalling uses the same adapter as writeToParcel.
            returnValue = (TrResponse) serializer.fromParcel(in);
            return returnValue;
        }

        @Override
        public TrResponse[] newArray(int size) {
            return new TrResponse[size];
        }
    };

    TrResponse(
            DeviceRequest request,
            AccessDevice device,
            FrameworkError error,
            KeyRecord operationTracking,
            ArrayList extraTrackingList) {
        super(request, device, error, operationTracking, extraTrackingList);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        serializer.writeToParcel( this, parcel, flags );
    }
}
