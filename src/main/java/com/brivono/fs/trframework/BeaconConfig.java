/*
 * Holds one device's beacon, naming, location and iBeacon settings. Instances are built in-package
 * from a DeviceNameRecord plus SiteInfo, or rebuilt from a Parcel. A Parcel carries the whole
 * object as one JSON string: writeToParcel writes the output of toJson, and CREATOR goes through
 * the private constructor, which parses that string and fills the fields with readFields. Both
 * directions use the BeaconConfigKey constants as keys, so a field added to one side must also be
 * added to the other.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The configuration details of a device.
 */
public final class BeaconConfig implements Parcelable {
	/**
	 * Android finds this static field to rebuild instances, so each one comes back from the single
	 * string that writeToParcel wrote.
	 */
	public static final Parcelable.Creator<BeaconConfig> CREATOR = new Parcelable.Creator<BeaconConfig>() {
		@Override
		public BeaconConfig createFromParcel(Parcel source) {
			return new BeaconConfig(source);
		}

		@Override
		public BeaconConfig[] newArray(int size) {
			return new BeaconConfig[size];
		}

	};
	/**
	 * readFields looks up each key by the constant's name() and toJson passes the same constants,
	 * so renaming a constant changes the key on both sides.
	 */
	private enum BeaconConfigKey
	{
		accessCategoryId,
		ownerId,
		beaconPeriodMs,
		beaconTxPower,
		description,
		deviceName,
		deviceNameId,
		gpsLatitude,
		gpsLongitude,
		iBeaconEnabled,
		eventDataEnabled,
		iBeaconUuid,
		iBeaconMajor,
		iBeaconMinor,
		iBeaconPower,
		assignedDeviceSerial,
		owner
	}
	
	/**
	 * If the string does not parse to an object, readFields is skipped and every field stays null.
	 */
	private BeaconConfig(Parcel source) {
		JSONObject data = JsonUtil.parseObject(source.readString());
		
		if (data != null) {
			readFields(data);
		}
	}

	/**
	 * The SiteInfo reference is kept as given, and assignedDeviceSerial is not set here, so it
	 * stays null until a parcel round trip supplies one.
	 */
	BeaconConfig(DeviceNameRecord deviceRecord, SiteInfo siteInfo)
	{
		ownerDetails = siteInfo;
		accessCategoryId = deviceRecord.getAccessCategoryId();
		ownerId = deviceRecord.getOwnerId();
		beaconPeriodMs = deviceRecord.getBeaconPeriodMs();
		beaconTxPower = deviceRecord.getBeaconTransmitPowerPercentage();;
		description = deviceRecord.getDescription();
		deviceName = deviceRecord.getDeviceName();
		deviceNameId = deviceRecord.getDeviceNameId();
		gpsLatitude = deviceRecord.getGpsLatitude();
		gpsLongitude = deviceRecord.getGpsLongitude();
		eventDataEnabled = deviceRecord.getEventDataEnabled();

		iBeaconEnabled = deviceRecord.getIBeaconEnabled();
		iBeaconUuid = deviceRecord.getIBeaconUuid();
		iBeaconMajor = deviceRecord.getIBeaconMajorVer();
		iBeaconMinor = deviceRecord.getIBeaconMinorVer();
		iBeaconPower = deviceRecord.getIBeaconPower();
	}

	private Long accessCategoryId;

	private Long ownerId;

	private SiteInfo ownerDetails;

	private Integer beaconPeriodMs;

	private Integer beaconTxPower;

	private String description;

	private String deviceName;

	private Long deviceNameId;

	private Double gpsLatitude;

	private Double gpsLongitude;

	private Boolean iBeaconEnabled;

	private String eventDataEnabled;

	/**
	 * Held as raw bytes in memory, but carried as a hex string inside the JSON.
	 */
	private byte[] iBeaconUuid;

	private Integer iBeaconMajor;

	private Integer iBeaconMinor;

	private Byte iBeaconPower;

	private Long assignedDeviceSerial;
	
	/**
	 * Any key that is missing reads back as null, using the JsonUtil read helpers, so a partial
	 * JSON object still yields an instance.
	 */
	private void readFields(JSONObject data)
	{
		this.accessCategoryId = JsonUtil.readLong(data, BeaconConfigKey.accessCategoryId.name());
		this.ownerId = JsonUtil.readLong(data, BeaconConfigKey.ownerId.name());
		this.beaconPeriodMs = JsonUtil.readInteger(data, BeaconConfigKey.beaconPeriodMs.name());
		this.beaconTxPower = JsonUtil.readInteger(data, BeaconConfigKey.beaconTxPower.name());
		this.description = JsonUtil.readString(data, BeaconConfigKey.description.name());
		this.deviceName = JsonUtil.readString(data, BeaconConfigKey.deviceName.name());
		this.deviceNameId = JsonUtil.readLong(data, BeaconConfigKey.deviceNameId.name());
		this.gpsLatitude = JsonUtil.readDouble(data, BeaconConfigKey.gpsLatitude.name(), null);
		this.gpsLongitude = JsonUtil.readDouble(data, BeaconConfigKey.gpsLongitude.name(), null);
		this.iBeaconEnabled = JsonUtil.readNullableBoolean(data, BeaconConfigKey.iBeaconEnabled.name());
		this.eventDataEnabled = JsonUtil.readString(data, BeaconConfigKey.eventDataEnabled.name());
		// The UUID bytes travel as a string produced by HexFormatter.bytesToHex in toJson and
		// decoded here.
		this.iBeaconUuid = HexFormatter.hexToBytes(JsonUtil.readString(data, BeaconConfigKey.iBeaconUuid.name()));
		this.iBeaconMajor = JsonUtil.readInteger(data, BeaconConfigKey.iBeaconMajor.name());
		this.iBeaconMinor = JsonUtil.readInteger(data, BeaconConfigKey.iBeaconMinor.name());
		Integer iBeaconPowerValue = JsonUtil.readInteger(data, BeaconConfigKey.iBeaconPower.name());
		// The stored integer is narrowed to a byte, so values outside -128..127 wrap. For example,
		// 200 becomes (byte) 200 = -56.
		this.iBeaconPower = (iBeaconPowerValue != null) ? Byte.valueOf((byte) (int) iBeaconPowerValue) : null;
		this.assignedDeviceSerial = JsonUtil.readLong(data, BeaconConfigKey.assignedDeviceSerial.name());
		
		// Clearing ownerDetails first means a missing or non-object owner entry leaves null rather
		// than an earlier value.
		ownerDetails = null;
		JSONObject ownerAsJson = JsonUtil.readObject(data, BeaconConfigKey.owner.name());
		if (ownerAsJson != null) {
			ownerDetails = new SiteInfo();
			ownerDetails.fromJson(ownerAsJson);
		}
	}
	
	private JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		JsonUtil.put(json, BeaconConfigKey.accessCategoryId, accessCategoryId);
		JsonUtil.put(json, BeaconConfigKey.ownerId, ownerId);
		JsonUtil.put(json, BeaconConfigKey.beaconPeriodMs, beaconPeriodMs);
		JsonUtil.put(json, BeaconConfigKey.beaconTxPower, beaconTxPower);
		JsonUtil.put(json, BeaconConfigKey.description, description);
		JsonUtil.put(json, BeaconConfigKey.deviceName, deviceName);
		JsonUtil.put(json, BeaconConfigKey.deviceNameId, deviceNameId);
		JsonUtil.put(json, BeaconConfigKey.gpsLatitude, gpsLatitude);
		JsonUtil.put(json, BeaconConfigKey.gpsLongitude, gpsLongitude);
		JsonUtil.put(json, BeaconConfigKey.iBeaconEnabled, iBeaconEnabled);
		
		JsonUtil.put(json, BeaconConfigKey.eventDataEnabled, eventDataEnabled);
		
		JsonUtil.put(json, BeaconConfigKey.iBeaconUuid, HexFormatter.bytesToHex(iBeaconUuid));
		JsonUtil.put(json, BeaconConfigKey.iBeaconMajor, iBeaconMajor);
		JsonUtil.put(json, BeaconConfigKey.iBeaconMinor, iBeaconMinor);
		JsonUtil.put(json, BeaconConfigKey.iBeaconPower, iBeaconPower);		
		JsonUtil.put(json, BeaconConfigKey.assignedDeviceSerial, assignedDeviceSerial);

		// The owner key is written only when details exist, which matches readFields leaving
		// ownerDetails null when that key is absent.
		if (ownerDetails != null) {
			JsonUtil.put(json, BeaconConfigKey.owner, ownerDetails.toJson());
		}

		return json;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString()
	{
		try{
			// With Locale.US the format does not depend on the device locale. If formatting
			// throws, the catch falls through to Object.toString.
			return String.format(Locale.US, "deviceName: %s, deviceNameId: %d, ownerId: %d", deviceName, deviceNameId, ownerId);
		}
		catch(Exception er){}
		return super.toString();
	}

	/* Writes the object to a Parcel. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags are ignored, and the whole object travels as one string that the private
		// constructor reads back.
		dest.writeString(toJson().toString());
	}
}
