/*
 * Carries one device-and-key activity record taken from a TrackingRecord, and lets it be passed as
 * a Parcelable. The constructor copies each tracking field and replaces missing values with
 * defaults. The static converter maps a record to and from a JSON object, and a list of records to
 * and from a JSON array. writeToParcel and CREATOR both hand their parcel work to that converter.
 * The converter reaches the private fields only through the static getters and setters.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceKeyRecord implements Parcelable {

    private long deviceSerial;
    private long keySerial;
    private long deviceTimestamp;
    private String keyInfoString;
    private long keyReadTime;
    private int operationCode;
    private int checksum;
    private long keySystemCode;
    private long brokerReferenceTime;

    /**
     * Private, and used by fromJson, which then sets every field.
     */
    private DeviceKeyRecord() {
    }

    DeviceKeyRecord(TrackingRecord tr) {
        // A missing tracking value becomes 0 or an empty string, except operationCode, which falls
        // back to -1. fromJson uses the same defaults, so a record read from JSON with keys absent
        // matches one built from empty tracking data.
        deviceSerial = Defaults.orDefaultLong(tr.getDeviceSerial(), 0L);
        keySerial = Defaults.orDefaultLong(tr.getKeySerial(), 0L);
        deviceTimestamp = Defaults.orDefaultLong(tr.getActivityTimestamp(), 0L);
        keyInfoString = Defaults.orDefaultString(tr.getKeyholderInfo(), "");
        keyReadTime = Defaults.orDefaultLong(tr.getKeyTimestamp(), 0L);
        operationCode = Defaults.orDefaultInt(tr.getOperationCode(), -1);
        checksum = Defaults.orDefaultInt(tr.getChecksum(), 0);
        keySystemCode = Defaults.orDefaultLong(tr.getKeySystemCodeValue(), 0L);
        brokerReferenceTime = Defaults.orDefaultLong(tr.getBrokerReferenceTime(), 0L);
    }

    public static final Creator<DeviceKeyRecord> CREATOR = new Creator<DeviceKeyRecord>() {
        @Override
        public DeviceKeyRecord createFromParcel(Parcel source) {
            // Reading is delegated to the shared converter. The cast assumes the converter returns
            // a DeviceKeyRecord.
            return (DeviceKeyRecord) converter.fromParcel(source);
        }

        @Override
        public DeviceKeyRecord[] newArray(int size) {
            return new DeviceKeyRecord[size];
        }
    };

    static final ParcelableJsonAdapter converter = new ParcelableJsonAdapter() {
        @Override
        JSONObject toJson(Object object) {
            return toJsonObject((DeviceKeyRecord) object);
        }

        // Key names match the field names and must stay identical to those read in fromJson. A
        // renamed key reads back as the default that fromJson gives for it.
        JSONObject toJsonObject(DeviceKeyRecord x) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "deviceSerial", getDeviceSerial(x));
            JsonUtil.put(json, "keySerial", getKeySerial(x));
            JsonUtil.put(json, "deviceTimestamp", getDeviceTimestamp(x));
            JsonUtil.put(json, "keyInfoString", getKeyInfoString(x));
            JsonUtil.put(json, "keyReadTime", getKeyReadTime(x));
            JsonUtil.put(json, "operationCode", getOperationCode(x));
            JsonUtil.put(json, "checksum", getChecksum(x));
            JsonUtil.put(json, "keySystemCode", getKeySystemCode(x));
            JsonUtil.put(json, "brokerReferenceTime", getBrokerReferenceTime(x));
            return json;
        }

        @Override
        DeviceKeyRecord fromJson(JSONObject json) {
            DeviceKeyRecord x = new DeviceKeyRecord();
            setDeviceSerial(x, JsonUtil.getLong(json, "deviceSerial", 0L));
            setKeySerial(x, JsonUtil.getLong(json, "keySerial", 0L));
            setDeviceTimestamp(x, JsonUtil.getLong(json, "deviceTimestamp", 0L));
            setKeyInfoString(x, JsonUtil.getString(json, "keyInfoString", ""));
            setKeyReadTime(x, JsonUtil.getLong(json, "keyReadTime", 0L));
            setOperationCode(x, JsonUtil.getInt(json, "operationCode", -1));
            setChecksum(x, JsonUtil.getInt(json, "checksum", 0));
            setKeySystemCode(x, JsonUtil.getLong(json, "keySystemCode", 0L));
            setBrokerReferenceTime(x, JsonUtil.getLong(json, "brokerReferenceTime", 0L));
            return x;
        }

        @Override
        JSONArray toJsonArray(ArrayList records) {
            JSONArray json = new JSONArray();
            try {
                // The element cast is applied item by item, so a list holding anything other than
                // DeviceKeyRecord throws. The catch then returns an empty array, dropping the
                // entries already added.
                for (DeviceKeyRecord it : (ArrayList<DeviceKeyRecord>) records) {
                    json.put(converter.toJson(it));
                }
            }
            catch (Exception e) {
                json = new JSONArray();
            }
            return json;
        }

        @Override
        ArrayList fromJsonArray(JSONArray json) {
            ArrayList records = new ArrayList();
            // A null array gives an empty list. Any failure while reading, such as an element that
            // is not an object, discards everything read so far and returns a new empty list.
            if (json != null) {
                try {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject o = json.getJSONObject(i);
                        if (o != null) {
                            DeviceKeyRecord r = (DeviceKeyRecord) converter.fromJson(o);
                            records.add(r);
                        }
                    }
                }
                catch (Exception e) {
                    return new ArrayList();
                }
            }
            return records;
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing uses the same converter that CREATOR reads with, so any change to the mapping
        // affects both directions.
        converter.writeToParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * These static accessors take the record as an argument instead of acting on this; the
     * converter reads and writes fields only through them.
     */
    static long getDeviceSerial(DeviceKeyRecord x) {
        return x.deviceSerial;
    }

    static long getKeySerial(DeviceKeyRecord x) {
        return x.keySerial;
    }

    static long getDeviceTimestamp(DeviceKeyRecord x) {
        return x.deviceTimestamp;
    }

    static String getKeyInfoString(DeviceKeyRecord x) {
        return x.keyInfoString;
    }

    static long getKeyReadTime(DeviceKeyRecord x) {
        return x.keyReadTime;
    }

    static int getOperationCode(DeviceKeyRecord x) {
        return x.operationCode;
    }

    static int getChecksum(DeviceKeyRecord x) {
        return x.checksum;
    }

    static long getKeySystemCode(DeviceKeyRecord x) {
        return x.keySystemCode;
    }

    static long getBrokerReferenceTime(DeviceKeyRecord x) {
        return x.brokerReferenceTime;
    }

    static void setDeviceSerial(DeviceKeyRecord x, long val) {
        x.deviceSerial = val;
    }

    static void setKeySerial(DeviceKeyRecord x, long val) {
        x.keySerial = val;
    }

    static void setDeviceTimestamp(DeviceKeyRecord x, long val) {
        x.deviceTimestamp = val;
    }

    static void setKeyInfoString(DeviceKeyRecord x, String val) {
        x.keyInfoString = val;
    }

    static void setKeyReadTime(DeviceKeyRecord x, long val) {
        x.keyReadTime = val;
    }

    static void setOperationCode(DeviceKeyRecord x, int val) {
        x.operationCode = val;
    }

    static void setChecksum(DeviceKeyRecord x, int val) {
        x.checksum = val;
    }

    static void setKeySystemCode(DeviceKeyRecord x, long val) {
        x.keySystemCode = val;
    }

    static void setBrokerReferenceTime(DeviceKeyRecord x, long val) {
        x.brokerReferenceTime = val;
    }

}
