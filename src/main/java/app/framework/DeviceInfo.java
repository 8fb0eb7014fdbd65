package app.framework;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivono.fs.trframework.N1_2;
import com.brivono.fs.trframework.g1_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parcelable wrapper around a g1_2 device. The parcel holds the device's own data, then an int
 * count, then that many key and value string pairs.
 */
public final class DeviceInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel parcel) {
            // A null parcel yields null rather than an exception.
            DeviceInfo deviceInfo = null;
            if (parcel != null) {
                // The device part must be read first, because writeToParcel writes it before the
                // properties.
                DeviceInfo deviceInfo2 = new DeviceInfo(parcel);
                deviceInfo2.setProperties(new HashMap<>());
                int N = parcel.readInt();
                for (int i = 0; i < N; i++) {
                    String string = parcel.readString();
                    String string2 = parcel.readString();
                    // Both strings are read before this check so the parcel stays in step. Pairs
                    // with a null part, or where S2.g_2.O is true, are dropped, so the map can end
                    // up smaller than the count.
                    if (string != null && !S2.g_2.O(string) && string2 != null && !S2.g_2.O(string2)) {
                        deviceInfo2.getProperties().put(string, string2);
                    }
                }
                deviceInfo = deviceInfo2;
            }
            return deviceInfo;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public static Bitmap avatar;
    public static boolean avatarLoadAttempted;
    public static final Companion Companion = new Companion();
    public Integer revision;
    public Integer level;
    public Integer status;
    public String phoneNumber;
    public String serialNumber;
    public String address;
    public String emailAddress;
    public String countryCode;
    public String location;
    public String manufacturer;
    public String model;
    public String label;
    public String deviceId;
    public String name;
    public HashMap properties;
    public String osVersion;
    public String tag;
    public g1_2 device;
    public Long firstSeen;
    public Long lastSeen;
    public String appVersion;
    public Double latitude;
    public Double longitude;
    public Long lastUpdated;
    public Long uptime;

    /**
     * Field values are copied once here, so later changes on the device do not show up in them.
     * Revision and level fall back to 0 when the device returns null.
     */
    public DeviceInfo(g1_2 device) {
        this.device = device;
        deviceId = device.S();
        revision = device.I() != null ? device.I() : 0;
        level = device.B() != null ? device.B() : 0;
        model = device.H();
        manufacturer = device.G();
        osVersion = device.w();
        appVersion = device.x();
        firstSeen = device.J();
        lastSeen = device.P();
        status = device.C();
        name = device.E();
        serialNumber = device.N();
        // The owner is fetched and null-checked separately for each field. Every owner-derived
        // field stays null when there is no owner.
        N1_2 owner = device.M();
        countryCode = owner != null ? owner.g() : null;
        N1_2 owner2 = device.M();
        phoneNumber = (owner2 != null ? owner2.c() : null);
        N1_2 owner3 = device.M();
        emailAddress = (owner3 != null ? owner3.d() : null);
        address = device.Q();
        location = device.O();
        uptime = device.A();
        lastUpdated = device.y();
        tag = device.D();
        label = device.U();
        latitude = device.K();
        longitude = device.L();
        // Starts empty; the parcel creator or setProperties fills it.
        properties = new HashMap<>();
    }

    /**
     * Rebuilds the device from the parcel, then runs the public constructor to copy its fields.
     */
    private DeviceInfo(Parcel parcel) {
        this((g1_2) g1_2.CREATOR.createFromParcel(parcel));
    }

    public static final void setAvatarLoadAttempted(boolean value) {
        avatarLoadAttempted = value;
    }

    public static final void setAvatar(Bitmap value) {
        avatar = value;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final g1_2 getDevice() {
        return device;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final Long getLastUpdated() {
        return lastSeen;
    }

    // The avatar is cached statically and shared by all instances; Companion.reset() clears it.
    public final Bitmap getAvatar() {
        // The lookup runs at most once until Companion.reset(). If the owner has no avatar, the
        // flag still blocks further lookups and null is returned. The first instance to call this
        // decides the avatar for all instances.
        if (avatar == null && !avatarLoadAttempted) {
            avatarLoadAttempted = true;
            N1_2 owner = device.M();
            avatar = owner != null ? owner.h() : null;
        }
        return avatar;
    }

    public final String getPhoneNumber() {
        return serialNumber;
    }

    public final String getEmailAddress() {
        return emailAddress;
    }

    public final String getLabel() {
        return phoneNumber;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final String getModel() {
        return name;
    }

    public final String getManufacturer() {
        return model;
    }

    public final Integer getLevel() {
        return level;
    }

    public final Integer getStatus() {
        return status;
    }

    public final Integer getRevision() {
        return revision;
    }

    public final HashMap getProperties() {
        return properties;
    }

    public final void setProperties(HashMap hashMap) {
        properties = hashMap;
    }

    @Override
    public int describeContents() {
        return device.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match createFromParcel: device data, then the count, then key and
        // value pairs.
        device.writeToParcel(parcel, i);
        if (parcel != null) {
            // The full map size is written, including pairs the reader will drop.
            parcel.writeInt(properties.size());
        }
        // Every key and value must be a String. setProperties accepts a raw map, and any other
        // type throws ClassCastException here.
        for (Map.Entry entry : (Set<Map.Entry>) this.properties.entrySet()) {
            String str = (String) entry.getKey();
            String str2 = (String) entry.getValue();
            if (parcel != null) {
                parcel.writeString(str);
            }
            if (parcel != null) {
                parcel.writeString(str2);
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Clears both statics, so the next getAvatar call asks the owner again.
         */
        public final void reset() {
            DeviceInfo.setAvatar(null);
            DeviceInfo.setAvatarLoadAttempted(false);
        }
    }
}
