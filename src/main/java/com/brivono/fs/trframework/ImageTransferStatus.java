package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains metrics and other information pertaining to the sending and receipt
 * of a firmware image to a device.
 */
public final class ImageTransferStatus implements Parcelable {
	/**
	 * The state of the image transfer command.
	 */
	public enum TransferState {
		/**
		 * The image has been queued for transmission, but transmission has not
		 * started.
		 */
		Pending,
		
		/**
		 * The image is being transmitted to the controller.
		 */
		Transmit,
		/**
		 * The image has been transmitted, a reboot is pending.
		 */
		WaitForReboot,

		/**
		 * The controller has rebooted, and the image is being verified.
		 */
		Verify,
		
		/**
		 * Transmission is complete.
		 */
		Complete;

		/**
		 * Linear search over the constants. Any value outside the ordinal range, including the -1
		 * default used by fromJson, yields null.
		 */
		static TransferState fromOrdinal(int value){
			TransferState result = null;
			for(TransferState val : TransferState.values()){
				if(val.ordinal() == value){
					result = val;
					break;
				}
			}
			return result;
		}
	}

	private enum ImageTransferField{
		image,
		state,
		transmitTimeMetric,
		rebootTimeMetric,
		verifyTimeMetric,
		totalTimeMetric,
		transmitProgress
	}

	/**
	 * The timings for transmitting the image.
	 */
	final TimeSpan transmitTime = new TimeSpan();

	/**
	 * The timings for waiting for the controller to reboot.
	 */
	final TimeSpan rebootTime = new TimeSpan();

	/**
	 * The timings for verifying the image after a reboot.
	 */
	final TimeSpan verifyTime = new TimeSpan();

	/**
	 * The total timings for this image transfer metric
	 */
	final TimeSpan totalTime = new TimeSpan();

	ImageTransferStatus() {

	}

	/**
	 * Never returns null: a missing or unconvertible array gives an empty list. Every element must
	 * be a JSON object, or the cast throws.
	 */
	static ArrayList parseList(JSONObject json, Object field){
		final ArrayList list = new ArrayList<>();
		final JSONArray jsonArray = JsonUtil.getJsonArray(json, field.toString());
		if(jsonArray != null) {
			final ArrayList jsonArrayList = JsonUtil.toList(jsonArray);
			if(jsonArrayList != null) {
				for (Object o : jsonArrayList) {
					final JSONObject jsonObject = (JSONObject) o;
					final ImageTransferStatus imageTransferStatus = new ImageTransferStatus();
					imageTransferStatus.fromJson(jsonObject);
					list.add(imageTransferStatus);
				}
			}
		}
		return list;
	}

	void fromJson(JSONObject jsonObject){
		// Cleared first so that a missing image key leaves null rather than an earlier value.
		this.image = null;
		final JSONObject imageJson = JsonUtil.getJsonObject(jsonObject,ImageTransferField.image.name());
		if(imageJson != null){
			this.image = (FirmwareImage)FirmwareImage.serializer.fromJson(imageJson);
		}
		// A missing state key reads as -1, which fromOrdinal turns into a null state.
		state = TransferState.fromOrdinal(JsonUtil.getInt(jsonObject, ImageTransferField.state.name(), -1));
		transmitTime.fromJson(JsonUtil.getJsonObject(jsonObject, ImageTransferField.transmitTimeMetric.name()));
		rebootTime.fromJson(JsonUtil.getJsonObject(jsonObject, ImageTransferField.rebootTimeMetric.name()));
		verifyTime.fromJson(JsonUtil.getJsonObject(jsonObject, ImageTransferField.verifyTimeMetric.name()));
		totalTime.fromJson(JsonUtil.getJsonObject(jsonObject, ImageTransferField.totalTimeMetric.name()));
		// Narrowed from double to float, so precision beyond float is dropped.
		transmitProgress = JsonUtil.getDouble(jsonObject, ImageTransferField.transmitProgress.name(), 0.0).floatValue();
	}

	JSONObject toJson(){
		final JSONObject jsonObject = new JSONObject();
		// Image and state are left out when null, and fromJson reads those absent keys back as
		// null.
		if(image != null) {
			JsonUtil.putValue(jsonObject, ImageTransferField.image, FirmwareImage.serializer.toJson(image));
		}
		if(state != null) {
			// Stored by ordinal, so reordering or inserting TransferState constants changes the
			// meaning of saved or parceled values.
			JsonUtil.putValue(jsonObject, ImageTransferField.state, state.ordinal());
		}
		JsonUtil.putValue(jsonObject, ImageTransferField.transmitTimeMetric, transmitTime.toJson());
		JsonUtil.putValue(jsonObject, ImageTransferField.rebootTimeMetric, rebootTime.toJson());
		JsonUtil.putValue(jsonObject, ImageTransferField.verifyTimeMetric, verifyTime.toJson());
		JsonUtil.putValue(jsonObject, ImageTransferField.totalTimeMetric, totalTime.toJson());
		JsonUtil.putValue(jsonObject, ImageTransferField.transmitProgress, transmitProgress);
		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The whole object travels as one JSON string, and the parcel constructor must read
		// exactly one string back.
		out.writeString(toJson().toString());
	}

	private ImageTransferStatus(Parcel parcel){
		final String jsonString = parcel.readString();
		final JSONObject jsonObject = JsonUtil.parseObject(jsonString);
		// An unparseable string leaves the defaults: null image, null state and zero progress.
		if(jsonObject != null){
			fromJson(jsonObject);
		}
	}

	public static final Creator<ImageTransferStatus> CREATOR = new Creator<ImageTransferStatus>() {
		@Override
		public ImageTransferStatus createFromParcel(Parcel parcel) {
			return new ImageTransferStatus(parcel);
		}

		@Override
		public ImageTransferStatus[] newArray(int size) {
			return new ImageTransferStatus[size];
		}
	};

	FirmwareImage image;
	TransferState state;
	float transmitProgress;
}
