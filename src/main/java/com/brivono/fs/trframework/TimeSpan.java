/*
 * Records a start and an end wall-clock time in milliseconds, with 0 meaning not set. It can be
 * copied to and from JSON under the keys startTime and endTime, and to and from a Parcel. The
 * markStart and markEnd calls set a value only once unless forced, so repeated calls keep the
 * first time.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

class TimeSpan implements JsonSerializable, Parcelable {

    TimeSpan() {
        startMillis = endMillis = 0;
    }

    /**
     * Without force, only the first call takes effect; restartStart passes true to overwrite.
     */
    void markStart(boolean force) {
        if (startMillis == 0 || force) {
            startMillis = System.currentTimeMillis();
        }
    }

    void markEndNow() {
        markEnd(true);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // Both fields are replaced from the JSON, and the result depends on what JsonUtil.getLong
        // returns for an absent key.
        startMillis = JsonUtil.getLong(jsonObject, TimeSpanField.startTime.name());
        endMillis = JsonUtil.getLong(jsonObject, TimeSpanField.endTime.name());
    }

    /**
     * Without force, an end time that is already set is kept; markEndNow always overwrites.
     */
    void markEnd(boolean force) {
        if (endMillis == 0 || force) {
            endMillis = System.currentTimeMillis();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives 0 until both ends are set; for example start 1000 and end 4500 give 3500.
     */
    long getDuration() {
        return startMillis != 0 && endMillis != 0 ? endMillis - startMillis : 0;
    }

    void restartStart() {
        markStart(true);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        JsonUtil.putValue(jsonObject, TimeSpanField.startTime, startMillis);
        JsonUtil.putValue(jsonObject, TimeSpanField.endTime, endMillis);
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        writeToParcel2(parcel, i);
    }

    private TimeSpan(Parcel parcel) {
        readFromParcel(parcel);
    }

    private enum TimeSpanField {
        startTime,
        endTime
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<TimeSpan> CREATOR = new Creator<TimeSpan>() {
        @Override
        public TimeSpan createFromParcel(Parcel parcel) {
            return new TimeSpan(parcel);
        }

        @Override
        public TimeSpan[] newArray(int size) {
            return new TimeSpan[size];
        }
    };

    /**
     * Package-visible, so ImageTransferStatus and other package code can read these times
     * directly.
     */
    long startMillis;
    long endMillis;
}
