/*
 * Holds one key record as a Parcelable value object whose fields are filled either from a
 * TrackingRecord or from a JSONObject, and both paths use the same fallback value for each field.
 * Parceling goes through the JSON adapter: writeToParcel hands the record to
 * jsonSerializer.writeToParcel, and CREATOR rebuilds it through jsonSerializer.fromParcel. The
 * adapter reaches the private fields only through the static package-private getters and setters,
 * which take the record as their first argument. buildJsonObject writes the same keys that
 * fromJson reads, so a record survives a round trip through JSON with every field in place.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyRecord implements Parcelable {

    /**
     * One zero-length array is shared by every record whose battery status fell back to the
     * default; with no elements, nothing can be changed through it.
     */
    private final static byte[] emptyBytes = new byte[0];
    /**
     * Its code is the fallback download type code for both the constructor and fromJson, and it is
     * turned back into a type through TrackingType.fromCode.
     */
    private final static TrackingType defaultDownloadType = TrackingType.Extra;

    /**
     * Converts records to and from JSON objects and arrays, and the parcel path in CREATOR and
     * writeToParcel calls into it as well.
     */
    static final ParcelableJsonAdapter jsonSerializer =
        new ParcelableJsonAdapter() {

            @Override
            KeyRecord fromJson(JSONObject json) {

                // Starts from the protected no-argument constructor, so until a setter runs each
                // field holds its Java default, such as null for keyInfo and downloadType.
                KeyRecord retn = new KeyRecord();

                KeyRecord.setKeySerial(retn, JsonUtil.getLong(json, "keySerial", 0L));
                // operationCode falls back to -1, while the other numeric fields fall back to
                // zero; the constructor uses the same -1.
                KeyRecord.setOperationCode(retn, JsonUtil.getInt(json, "operationCode", -1));
                KeyRecord.setDeviceSerial(retn, JsonUtil.getLong(json, "deviceSerial", 0L));
                KeyRecord.setKeyTimestamp(retn, JsonUtil.getLong(json, "keyTimestamp", 0L));
                KeyRecord.setDeviceSystemCode(retn, JsonUtil.getLong(json, "deviceSystemCode", 0L));
                KeyRecord.setLatitude(retn, JsonUtil.getDouble(json, "latitude", 0.0));
                KeyRecord.setLongitude(retn, JsonUtil.getDouble(json, "longitude", 0.0));
                KeyRecord.setLocationAccuracy(retn, JsonUtil.getDouble(json, "locationAccuracy", 0.0));
                KeyRecord.setLocationTimestamp(retn, JsonUtil.getLong(json, "locationTimestamp", 0L));
                KeyRecord.setRemoteProgrammingId(retn, JsonUtil.getLong(json, "remoteProgrammingId", 0L));
                KeyRecord.setKeyInfo(retn, JsonUtil.getString(json, "keyInfo", ""));
                KeyRecord.setActivityDate(retn, JsonUtil.getLong(json, "activityDate", 0L));
                // A missing downloadType key yields the default type's code, which then takes the
                // same fromCode path the constructor uses.
                KeyRecord.setDownloadType(retn, TrackingType.fromCode(JsonUtil.getInt(json, "downloadType", KeyRecord.getDefaultDownloadType().getCode())));
                KeyRecord.setDeviceBatteryStatus(retn, JsonUtil.getBytes(json, "deviceBatteryStatus", KeyRecord.getEmptyBytes()));
                KeyRecord.setChecksum(retn, JsonUtil.getInt(json, "checksum", 0));
                KeyRecord.setKeySystemCode(retn, JsonUtil.getLong(json, "keySystemCode", 0L));
                KeyRecord.setBrokerReferenceTime(retn, JsonUtil.getLong(json, "brokerReferenceTime", 0L));

                return retn;
            }

            @Override
            JSONObject toJson(Object that) {

                // A non-KeyRecord argument throws ClassCastException here; toJsonArray catches
                // that and returns an empty array.
                KeyRecord key = (KeyRecord) that;

                return buildJsonObject(key);
            }

            // Each key written here is one that fromJson reads back, so adding a field means
            // changing both methods, the constructor and the accessors together.
            JSONObject buildJsonObject(KeyRecord key) {

                JSONObject retn = new JSONObject();

                JsonUtil.put(retn, "keySerial", KeyRecord.getKeySerial(key));
                JsonUtil.put(retn, "operationCode", KeyRecord.getOperationCode(key));
                JsonUtil.put(retn, "deviceSerial", KeyRecord.getDeviceSerial(key));
                JsonUtil.put(retn, "keyTimestamp", KeyRecord.getKeyTimestamp(key));
                JsonUtil.put(retn, "deviceSystemCode", KeyRecord.getDeviceSystemCode(key));
                JsonUtil.put(retn, "latitude", KeyRecord.getLatitude(key));
                JsonUtil.put(retn, "longitude", KeyRecord.getLongitude(key));
                JsonUtil.put(retn, "locationAccuracy", KeyRecord.getLocationAccuracy(key));
                JsonUtil.put(retn, "locationTimestamp", KeyRecord.getLocationTimestamp(key));
                JsonUtil.put(retn, "remoteProgrammingId", KeyRecord.getRemoteProgrammingId(key));
                JsonUtil.put(retn, "keyInfo", KeyRecord.getKeyInfo(key));
                JsonUtil.put(retn, "activityDate", KeyRecord.getActivityDate(key));
                JsonUtil.put(retn, "deviceBatteryStatus", KeyRecord.getDeviceBatteryStatus(key));
                // The type is stored as its integer code, which fromJson converts back with
                // TrackingType.fromCode.
                JsonUtil.put(retn, "downloadType", KeyRecord.getDownloadType(key).getCode());
                JsonUtil.put(retn, "checksum", KeyRecord.getChecksum(key));
                JsonUtil.put(retn, "keySystemCode", KeyRecord.getKeySystemCode(key));
                JsonUtil.put(retn, "brokerReferenceTime", KeyRecord.getBrokerReferenceTime(key));

                return retn;
            }

            @Override
            ArrayList fromJsonArray(JSONArray array) {

                ArrayList retn = new ArrayList();
                // A null array gives an empty list rather than null.
                if (array != null) {

                    try {

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject json = array.getJSONObject(i);
                            // Null entries are skipped, so the list can be shorter than the array.
                            if (json != null) {

                                retn.add(KeyRecord.jsonSerializer.fromJson(json));
                            }
                        }

                    } catch (Exception e) {

                        // Any failure throws away the entries already read, so the caller gets
                        // either every record or none. For example, if the third of five entries
                        // fails, the result is empty, not two records.
                        retn = new ArrayList();
                    }
                }

                return retn;
            }

            @Override
            JSONArray toJsonArray(ArrayList list) {

                JSONArray retn = new JSONArray();

                try {

                    // The cast is unchecked, so a foreign element fails only inside the loop with
                    // ClassCastException, which the catch below turns into an empty array.
                    ArrayList<KeyRecord> keys = (ArrayList<KeyRecord>) list;

                    for (KeyRecord key : keys) {
                        retn.put(KeyRecord.jsonSerializer.toJson(key));
                    }

                } catch (Exception e) {
                    // Like fromJsonArray, this is all-or-nothing: a partial array is never
                    // returned.
                    retn = new JSONArray();
                }

                return retn;
            }
        };

    /**
     * Reads through the same adapter that writeToParcel writes with, so the two must keep the same
     * format.
     */
    public static final Parcelable.Creator<KeyRecord> CREATOR = new Parcelable.Creator<KeyRecord>() {

        @Override
        public KeyRecord createFromParcel(Parcel in) {

            return (KeyRecord) KeyRecord.jsonSerializer.fromParcel(in);
        }

        @Override
        public KeyRecord[] newArray(int size) {
            return new KeyRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // jsonSerializer is static, so this reference reaches the single shared adapter.
        this.jsonSerializer.writeToParcel(this, out, flags);
    }

    private long keySerial;

    private int operationCode;

    private long deviceSerial;

    private long keyTimestamp;

    private long deviceSystemCode;

    private double latitude;

    private double longitude;

    private double locationAccuracy;

    private long locationTimestamp;

    private long remoteProgrammingId;

    private String keyInfo;

    private long activityDate;

    private byte[] deviceBatteryStatus;

    private TrackingType downloadType;

    private int checksum;

    private long keySystemCode;

    private long brokerReferenceTime;

    /**
     * Used by fromJson, which sets every field afterward.
     */
    protected KeyRecord() {
    }

    /**
     * Each parent value is passed to a Defaults helper together with the same fallback that
     * fromJson uses for the matching JSON key.
     */
    KeyRecord(TrackingRecord parent) {

        this.keySerial          = Defaults.orDefaultLong( parent.getKeySerial(), 0L);
        this.operationCode      = Defaults.orDefaultInt( parent.getOperationCode(), -1 );
        this.deviceSerial       = Defaults.orDefaultLong( parent.getDeviceSerial(), 0L );
        this.keyTimestamp       = Defaults.orDefaultLong( parent.getKeyTimestamp(), 0L );
        this.deviceSystemCode   = Defaults.orDefaultLong( parent.getDeviceSystemCode(), 0L );
        this.latitude           = Defaults.orDefaultDouble( parent.getLatitude(), 0.0 );
        this.longitude          = Defaults.orDefaultDouble( parent.getLongitude(), 0.0 );
        this.locationAccuracy   = Defaults.orDefaultDouble( parent.getLocationAccuracy(), 0.0 );
        this.locationTimestamp  = Defaults.orDefaultLong( parent.getLocationTimestamp(), 0L );
        this.remoteProgrammingId = Defaults.orDefaultLong( parent.getRemoteProgrammingId(), 0L );
        // keyInfo is taken from the parent's keyholder info.
        this.keyInfo            = Defaults.orDefaultString( parent.getKeyholderInfo(), "");
        // activityDate is taken from the parent's activity timestamp.
        this.activityDate       = Defaults.orDefaultLong( parent.getActivityTimestamp(), 0L );
        this.deviceBatteryStatus = Defaults.orDefaultBytes( parent.getDeviceBatteryStatus(), emptyBytes);
        // The integer code, or the default type's code, is turned into a TrackingType through
        // fromCode.
        this.downloadType       = TrackingType.fromCode(Defaults.orDefaultInt( parent.getDownloadType(), defaultDownloadType.getCode() ));
        this.checksum           = Defaults.orDefaultInt( parent.getChecksum(), 0 );
        // keySystemCode is taken from the parent's key system code value.
        this.keySystemCode      = Defaults.orDefaultLong( parent.getKeySystemCodeValue(), 0L);
        this.brokerReferenceTime = Defaults.orDefaultLong( parent.getBrokerReferenceTime(), 0L );
    }

    /**
     * These static setters, and the getters below, take the record explicitly and are the only way
     * the JSON adapter reads or writes a field.
     */
    static void setKeySerial(KeyRecord r, long value) {

        r.keySerial = value;
    }

    static void setOperationCode(KeyRecord r, int value) {

        r.operationCode = value;
    }

    static void setDeviceSerial(KeyRecord r, long value) {

        r.deviceSerial = value;
    }

    static void setKeyTimestamp(KeyRecord r, long value) {

        r.keyTimestamp = value;
    }

    static void setDeviceSystemCode(KeyRecord r, long value) {

        r.deviceSystemCode = value;
    }

    static void setLatitude(KeyRecord r, double value) {

        r.latitude = value;
    }

    static void setLongitude(KeyRecord r, double value) {

        r.longitude = value;
    }

    static void setLocationAccuracy(KeyRecord r, double value) {

        r.locationAccuracy = value;
    }

    static void setLocationTimestamp(KeyRecord r, long value) {

        r.locationTimestamp = value;
    }

    static void setRemoteProgrammingId(KeyRecord r, long value) {

        r.remoteProgrammingId = value;
    }

    static void setKeyInfo(KeyRecord r, String value) {

        r.keyInfo = value;
    }

    static void setActivityDate(KeyRecord r, long value) {

        r.activityDate = value;
    }

    static void setDeviceBatteryStatus(KeyRecord r, byte[] value) {

        r.deviceBatteryStatus = value;
    }

    static void setDownloadType(KeyRecord r, TrackingType value) {

        r.downloadType = value;
    }

    static void setChecksum(KeyRecord r, int value) {

        r.checksum = value;
    }

    static void setKeySystemCode(KeyRecord r, long value) {

        r.keySystemCode = value;
    }

    static void setBrokerReferenceTime(KeyRecord r, long value) {

        r.brokerReferenceTime = value;
    }

    /**
     * Lets the adapter use the same shared empty array as the constructor's fallback.
     */
    static byte[] getEmptyBytes() {

        return emptyBytes;
    }

    /**
     * Lets fromJson use the same default code as the constructor.
     */
    static TrackingType getDefaultDownloadType() {

        return defaultDownloadType;
    }

    static long getKeySerial(KeyRecord r) {

        return r.keySerial;
    }

    static int getOperationCode(KeyRecord r) {

        return r.operationCode;
    }

    static long getDeviceSerial(KeyRecord r) {

        return r.deviceSerial;
    }

    static long getKeyTimestamp(KeyRecord r) {

        return r.keyTimestamp;
    }

    static long getDeviceSystemCode(KeyRecord r) {

        return r.deviceSystemCode;
    }

    static double getLatitude(KeyRecord r) {

        return r.latitude;
    }

    static double getLongitude(KeyRecord r) {

        return r.longitude;
    }

    static double getLocationAccuracy(KeyRecord r) {

        return r.locationAccuracy;
    }

    static long getLocationTimestamp(KeyRecord r) {

        return r.locationTimestamp;
    }

    static long getRemoteProgrammingId(KeyRecord r) {

        return r.remoteProgrammingId;
    }

    static String getKeyInfo(KeyRecord r) {

        return r.keyInfo;
    }

    static long getActivityDate(KeyRecord r) {

        return r.activityDate;
    }

    static byte[] getDeviceBatteryStatus(KeyRecord r) {

        // Returns the stored array itself, so a caller that changes its bytes changes the record.
        return r.deviceBatteryStatus;
    }

    static TrackingType getDownloadType(KeyRecord r) {

        return r.downloadType;
    }

    static int getChecksum(KeyRecord r) {

        return r.checksum;
    }

    static long getKeySystemCode(KeyRecord r) {

        return r.keySystemCode;
    }

    static long getBrokerReferenceTime(KeyRecord r) {

        return r.brokerReferenceTime;
    }
}
