/*
 * Wraps a scanned AccessDevice, copying its details into plain fields, and carries extra string
 * properties across a Parcel. writeToParcel writes the device's data, then the property count,
 * then key and value pairs. CREATOR reads them back in that same order: the private constructor
 * consumes the device data and the loop consumes the rest, so any change to one side must be
 * matched on the other. A static avatar bitmap and attempt flag cache the owner's logo once for
 * all instances until Companion.reset clears them.
 */
package app.framework;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivono.fs.trframework.AccessDevice;
import com.brivono.fs.trframework.SiteInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parcelable wrapper around an AccessDevice device. The parcel holds the device's own data, then an int
 * count, then that many key and value string pairs.
 */
public final class DeviceInfo implements Parcelable {
    /**
     * A null parcel yields null instead of throwing.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel parcel) {
            DeviceInfo deviceInfo = null;
            if (parcel != null) {
                DeviceInfo deviceInfo2 = new DeviceInfo(parcel);
                deviceInfo2.setProperties(new HashMap<>());
                // The count is the size of the writer's map; a count of 0 or less leaves the map
                // empty.
                int N = parcel.readInt();
                for (int i = 0; i < N; i++) {
                    String string = parcel.readString();
                    String string2 = parcel.readString();
                    // Both strings are read before this check so the parcel stays in step. Pairs
                    // with a null part, or where StringsKt.isBlank is true, are dropped, so the map can end
                    // up smaller than the count.
                    if (string != null && !kotlin.text.StringsKt.isBlank(string) && string2 != null && !kotlin.text.StringsKt.isBlank(string2)) {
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

    /**
     * Null both before the first load and when the load found no logo; avatarLoadAttempted tells
     * these two cases apart.
     */
    public static Bitmap avatar;
    public static boolean avatarLoadAttempted;
    public static final Companion Companion = new Companion();
    public Integer lastRssi;
    public Integer averageRssi;
    public Integer batteryCapacity;
    public String ownerAddress;
    public String ownerName;
    public String permissionName;
    public String emailAddress;
    public String ownerPhone;
    public String permissionDescription;
    public String deviceDescription;
    public String deviceName;
    public String setId;
    public String deviceId;
    public String cardCategoryName;
    /**
     * Raw map: writeToParcel casts every key and value to String, so a non-String entry throws
     * ClassCastException when parcelled, and a null key or value is written but dropped on
     * reading.
     */
    public HashMap properties;
    public String accessCategory;
    public String cardCategoryDescription;
    public AccessDevice device;
    public Long lastUpdated;
    public Long permissionId;
    public String accessCategoryDescription;
    public Double latitude;
    public Double longitude;
    public Long accessEndDate;
    public Long accessStartDate;

    /**
     * Field values are copied once here, so later changes on the device do not show up in them.
     * lastRssi and averageRssi fall back to 0 when the device returns null.
     */
    public DeviceInfo(AccessDevice device) {
        this.device = device;
        // A null device throws NullPointerException here, before any field is set.
        deviceId = device.getSerialNumber();
        lastRssi = device.getLastRssiValue() != null ? device.getLastRssiValue() : 0;
        averageRssi = device.getAverageRssiValue() != null ? device.getAverageRssiValue() : 0;
        deviceName = device.getDeviceName();
        deviceDescription = device.getDeviceDescription();
        accessCategory = device.getAccessCategory();
        accessCategoryDescription = device.getAccessCategoryDescriptionText();
        lastUpdated = device.getLastUpdated();
        permissionId = device.getPermissionId();
        batteryCapacity = device.getBatteryCapacity();
        cardCategoryName = device.getCardCategoryName();
        ownerName = device.getOwnerName();
        // The owner is fetched again for each owner field; a null owner leaves phone, address and
        // email null.
        SiteInfo owner = device.getOwner();
        ownerPhone = owner != null ? owner.getPhone() : null;
        SiteInfo owner2 = device.getOwner();
        ownerAddress = (owner2 != null ? owner2.getAddress() : null);
        SiteInfo owner3 = device.getOwner();
        emailAddress = (owner3 != null ? owner3.getEmail() : null);
        permissionName = device.getPermissionName();
        permissionDescription = device.getPermissionDescription();
        accessStartDate = device.getAccessStartDate();
        accessEndDate = device.getAccessEndDate();
        cardCategoryDescription = device.getCardCategoryDescription();
        setId = device.getSetId();
        latitude = device.getLatitude();
        longitude = device.getLongitude();
        properties = new HashMap<>();
    }

    /**
     * Consumes only the device's own data, leaving the parcel positioned at the property count
     * that CREATOR reads next.
     */
    private DeviceInfo(Parcel parcel) {
        this(AccessDevice.CREATOR.createFromParcel(parcel));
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

    public final AccessDevice getDevice() {
        return device;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final Long getPermissionId() {
        return permissionId;
    }

    // The avatar is cached statically and shared by all instances; Companion.reset() clears it.
    public final Bitmap getAvatar() {
        // The flag is set before loading, so a missing owner or logo is not retried on every call.
        // Until reset, every instance returns this first result; a second device with a different
        // owner still gets the first device's logo.
        if (avatar == null && !avatarLoadAttempted) {
            avatarLoadAttempted = true;
            SiteInfo owner = device.getOwner();
            avatar = owner != null ? owner.loadLogo() : null;
        }
        return avatar;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final String getEmailAddress() {
        return emailAddress;
    }

    public final String getOwnerAddress() {
        return ownerAddress;
    }

    public final String getOwnerPhone() {
        return ownerPhone;
    }

    public final String getCardCategoryName() {
        return cardCategoryName;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final Integer getAverageRssi() {
        return averageRssi;
    }

    public final Integer getBatteryCapacity() {
        return batteryCapacity;
    }

    public final Integer getLastRssi() {
        return lastRssi;
    }

    public final HashMap getProperties() {
        return properties;
    }

    public final void setProperties(HashMap hashMap) {
        properties = hashMap;
    }

    @Override
    public int describeContents() {
        // The wrapper adds only an int and strings, so the device's flags describe the whole
        // parcel.
        return device.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written first so CREATOR can hand the parcel straight to AccessDevice.CREATOR; the count
        // and pairs must follow in this order.
        device.writeToParcel(parcel, i);
        if (parcel != null) {
            parcel.writeInt(properties.size());
        }
        // For properties {a=1, b=2} the parcel receives the device data, then 2, then a, 1, b, 2
        // in the map's iteration order.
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
         * Clearing both the bitmap and the flag lets the next getAvatar call load the logo again.
         */
        public final void reset() {
            DeviceInfo.setAvatar(null);
            DeviceInfo.setAvatarLoadAttempted(false);
        }
    }
}
