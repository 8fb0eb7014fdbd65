/*
 * Converts Parcelable objects to and from byte arrays through a temporary Parcel. Each conversion
 * obtains a Parcel, does the work inside a try block, logs any exception and returns null, and
 * always recycles the Parcel in a finally block through safeRecycle.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

abstract class ParcelUtils {

    /**
     * Returns null for null input or on any failure; flags 0 means no special write options.
     */
    public static byte[] serializeParcelable(Parcelable p) {
        byte[] result = null;
        Parcel parcel = null;
        if (p != null) {
            try {
                parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                result = parcel.marshall();
            } catch (Exception e) {
                Logger.error(ParcelUtils.class, "serializeParcel", e);
            } finally {
                ParcelUtils.safeRecycle(parcel);
            }
        }
        return result;
    }

    /**
     * Returns null for null bytes or on failure; creator must be the Creator of the type that
     * wrote the bytes.
     */
    public static Parcelable deserializeParcelable(Parcelable.Creator creator, byte[] serialized) {
        Parcelable result = null;
        Parcel parcel = null;
        if (serialized != null) {
            try {
                parcel = Parcel.obtain();
                parcel.unmarshall(serialized, 0, serialized.length);
                // unmarshall leaves the read position at the end of the data, so it must be reset
                // before the creator reads.
                parcel.setDataPosition(0);
                result = (Parcelable)creator.createFromParcel(parcel);
            } catch (Exception e) {
                Logger.error(ParcelUtils.class, "deserializeParcelable", e);
            } finally {
                ParcelUtils.safeRecycle(parcel);
            }
        }
        return result;
    }

    /**
     * Accepts null, so callers can recycle in finally even when Parcel.obtain was never reached.
     */
    public static void safeRecycle(Parcel parcel) {
        try {
            if (parcel != null) {
                parcel.recycle();
            }
        } catch (Exception e) {
            Logger.error(ParcelUtils.class, "safeRecycle", e);
        }
    }

}
