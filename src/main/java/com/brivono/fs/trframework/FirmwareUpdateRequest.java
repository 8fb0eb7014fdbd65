/*
 * Holds the parameters and progress of a firmware flash: the bundle, which of its images are
 * selected, two post-flash timing values, the UpdateState step reached and per-image transfer
 * status. CONVERTER maps it to and from JSON and also backs writeToParcel and CREATOR. fromJson
 * builds a new instance, so a restored request gets a new flashId, and errorDelegate, attempts and
 * operations keep their defaults. validate defers to the base class only once at least one image
 * is selected.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to handle the communication when flashing images to a device.
 */
public final class FirmwareUpdateRequest extends DeviceRequest {
    static final ParcelableJsonAdapter CONVERTER = new ParcelableJsonAdapter() {
        @Override
        JSONObject toJson(Object object) {
            return toJsonObject((FirmwareUpdateRequest) object);
        }

        JSONObject toJsonObject(FirmwareUpdateRequest request) {
            JSONObject json = new JSONObject();

            // Null fields are left out of the JSON instead of being written as null.
            if (request.device != null) {
                JsonUtil.put(json, "device", request.device.toJson());
            }
            if (request.firmwareSet != null) {
                JsonUtil.put(json, "firmwareSet", FirmwareBundle.serializer.toJson(request.firmwareSet));
            }

            JsonUtil.putList(json, "imagesToFlash", request.imagesToFlash);
            JsonUtil.put(json, "postFlashTimeout", request.postFlashTimeout);
            JsonUtil.put(json, "postFlashDiscoveryDelay", request.postFlashDiscoveryDelay);

            if (request.state != null) {
                // The state is stored as its ordinal, so reordering UpdateState values would
                // change how stored requests are read back.
                JsonUtil.put(json, "state", request.state.ordinal());
            }

            if (request.authentication != null) {
                JsonUtil.put(json, "auth", AuthCode.codec.toJson(request.authentication));
            }

            ArrayList<JSONObject> status = new ArrayList<>();
            for (ImageTransferStatus image : request.imageProgress) {
                status.add(image.toJson());
            }

            JsonUtil.putList(json, "imageProgress", status);

            return json;
        }

        @Override
        FirmwareUpdateRequest fromJson(JSONObject object) {
            FirmwareUpdateRequest request = new FirmwareUpdateRequest();
            request.device = AccessDevice.fromJsonField(object, "device");
            JSONObject bundle = JsonUtil.getJsonObject(object, "firmwareSet");
            if (bundle != null) {
                request.firmwareSet = (FirmwareBundle) FirmwareBundle.serializer.fromJson(bundle);
            }

            // Clearing first means a missing or unparsable imagesToFlash key leaves an empty
            // selection.
            request.imagesToFlash.clear();
            JSONArray imagesToFlash = JsonUtil.getJsonArray(object, "imagesToFlash");
            if (imagesToFlash != null) {
                ArrayList<Object> images = JsonUtil.toArrayList(imagesToFlash);
                if (images != null) {
                    request.imagesToFlash.addAll(images);
                }
            }


            JSONObject auth = JsonUtil.getJsonObject(object, "auth");
            if (auth != null) {
                request.authentication = (AuthCode) AuthCode.codec.fromJson(auth);
            }

            request.postFlashTimeout = JsonUtil.getLong(object, "postFlashTimeout");
            request.postFlashDiscoveryDelay = JsonUtil.getLong(object, "postFlashDiscoveryDelay");

            // A missing state reads as -1, which fromOrdinal maps to null rather than NotStarted.
            request.state = UpdateState.fromOrdinal(JsonUtil.getInt(object, "state", -1));

            request.imageProgress.clear();
            ArrayList<ImageTransferStatus> loadedTransferStatuses = ImageTransferStatus.parseList(object, "imageProgress");
            request.imageProgress.addAll(loadedTransferStatuses);

            return request;
        }
    };

    public static final Creator<FirmwareUpdateRequest> CREATOR = new Creator<FirmwareUpdateRequest>() {
        public FirmwareUpdateRequest createFromParcel(Parcel in) {
            return (FirmwareUpdateRequest) CONVERTER.fromParcel(in);
        }

        public FirmwareUpdateRequest[] newArray(int size) {
            return new FirmwareUpdateRequest[size];
        }
    };

    FirmwareBundle firmwareSet;

    /**
     * Which images are going to be flashed; only images which have a value of Boolean.TRUE
     * will be flashed. If no image is set to Boolean.TRUE, validation fails.
     */
    final ArrayList<Object> imagesToFlash = new ArrayList<>();

    long postFlashTimeout;
    long postFlashDiscoveryDelay;
    TRFramework.ErrorDelegate errorDelegate;
    /** Names this flash in TRFramework's pending operations and its timer keys. */
    final String flashId = DataConverter.randomUuid();

    public enum UpdateState {
        NotStarted,
        Prepare,
        FlashImages,
        Finish,
        Complete;

        /**
         * Linear search over values(): any out-of-range ordinal, such as -1 or 5, returns null.
         */
        static UpdateState fromOrdinal(int i) {
            for (UpdateState state : values()) {
                if (state.ordinal() == i) {
                    return state;
                }
            }

            return null;
        }
    }

    UpdateState state = UpdateState.NotStarted;
    final ArrayList<ImageTransferStatus> imageProgress = new ArrayList<>();
    int attempts = 0;

    final ArrayList operations = new ArrayList<>();

    FirmwareUpdateRequest() {
        super(null, null);
        // firmwareSet is still null at this point. So this only sets postFlashTimeout to 300,000
        // and postFlashDiscoveryDelay to 20,000, and leaves imagesToFlash empty.
        this.resetDefaults();
    }

    private void resetDefaults() {
        this.postFlashTimeout = 300_000;
        this.postFlashDiscoveryDelay = 20_000;

        this.imagesToFlash.clear();
        // With a bundle present, each of its images gets one Boolean.FALSE entry in bundle order,
        // so every image starts unselected.
        if (this.firmwareSet != null) {
            ArrayList images = this.firmwareSet.getImages();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    this.imagesToFlash.add(Boolean.FALSE);
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    @Override
    protected FrameworkError validate() {

        // Entries are cast to Boolean, so a non-Boolean entry throws ClassCastException, and null
        // entries count as unselected.
        for (Object shouldFlash : imagesToFlash) {
            Boolean selected = (Boolean) shouldFlash;
            if (selected != null && selected) {
                return super.validate();
            }
        }

        return FrameworkError.invalidParam("request", "No firmware images selected");
    }

    public void writeToParcel(Parcel dest, int flags) {
        CONVERTER.writeToParcel(this, dest, flags);
    }
}
