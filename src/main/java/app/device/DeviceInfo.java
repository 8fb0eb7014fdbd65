/*
 * Parcelable device summary built from framework scan records. groupScans buckets the scans by
 * permission id, turns each bucket into one instance copied from its first scan, and sorts the
 * result by display name. Instances are rebuilt through the parcel constructor and written by
 * writeToParcel, which must keep the same field order.
 */
package app.device;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import util.StringUtils;

public class DeviceInfo implements Parcelable
{
    private String name;
    private String alias;
    private String serial;
    private Bitmap image;
    private String status;
    private String location;
    private String label;
    private app.framework.DeviceInfo scanResult;

    public app.framework.DeviceInfo getScanResult() {
        return scanResult;
    }

    /**
     * A null or empty list leaves every field null; otherwise the first scan's getters fill the
     * fields as mapped here, and alias stays null.
     */
    private DeviceInfo(ArrayList<app.framework.DeviceInfo> deviceScans)
    {
        if( deviceScans != null && deviceScans.size() > 0) {

            app.framework.DeviceInfo firstScan = deviceScans.get(0);
            this.name     = firstScan.getCardCategoryName();
            this.serial   = firstScan.getOwnerName();
            this.image    = firstScan.getAvatar();
            this.status   = firstScan.getOwnerPhone();
            this.location = firstScan.getOwnerAddress();
            this.label    = firstScan.getEmailAddress();
            scanResult = firstScan;
        }
    }


    public String getLocation() {
        return this.location;
    }


    public Bitmap getImage() {
        return image;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public String getSerial()   { return serial; }
    public String getName()     { return name;}
    public String getAlias()     { return alias;}
    public String getLabel()     { return label;}


    /**
     * A non-empty alias wins; instances built from scans have no alias, so they show name.
     */
    public String getDisplayName()
    {
        return StringUtils.isNotEmpty(this.alias)? this.alias : this.name;
    }

    public String getStatus() { return this.status; }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, and reordering either side
     * corrupts unparcelling; scanResult is not parcelled, so it is null after unparcelling.
     */
    private DeviceInfo(Parcel in)
    {
        name     = in.readString();
        alias     = in.readString();
        serial   = in.readString();
        image    = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        status   = in.readString();
        location = in.readString();
        label    = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(serial);
        dest.writeParcelable(image, flags);
        dest.writeString(status);
        dest.writeString(location);
        dest.writeString(label);
    }


    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>()
    {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Raw Comparator that casts both arguments to DeviceInfo and orders them by String.compareTo
     * on display names, which is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private static Comparator displayNameComparator()
    {
        return new Comparator() {

            public int compareByDisplayName(DeviceInfo a, DeviceInfo b)
            {
                return a.getDisplayName().compareTo( b.getDisplayName());
            }

            @Override
            public int compare(Object a, Object b)
            {
                return compareByDisplayName((DeviceInfo) a, (DeviceInfo) b);
            }

        };
    }

    /**
     * Scans are grouped by getPermissionId, and each group becomes one DeviceInfo built from its
     * first scan in input order. Empty input gives an empty list; null input throws.
     */
    public static ArrayList<DeviceInfo> groupScans(ArrayList<app.framework.DeviceInfo> scans)
    {
        ArrayList<DeviceInfo> groupedScans = new ArrayList<DeviceInfo>();
        HashMap<String, ArrayList> groupedDeviceInfos = new HashMap<String, ArrayList>();

        for(app.framework.DeviceInfo deviceInfo : scans) {

            ArrayList<app.framework.DeviceInfo> mappedDeviceInfos = new ArrayList<app.framework.DeviceInfo>();

            // Ids become String keys, so permission ids 5, 7, 5 yield two buckets: "5" holding the
            // first and third scans, "7" the second.
            if( groupedDeviceInfos.containsKey(String.valueOf(deviceInfo.getPermissionId())) ) {
                mappedDeviceInfos = groupedDeviceInfos.get(String.valueOf(deviceInfo.getPermissionId()));
            }

            mappedDeviceInfos.add(deviceInfo);
            // The same list object is stored back under its key, so later scans with that id
            // append to it.
            groupedDeviceInfos.put(String.valueOf(deviceInfo.getPermissionId()), mappedDeviceInfos);
        }

        Set<Map.Entry<String, ArrayList>> mappedInfos = groupedDeviceInfos.entrySet();

        // HashMap iteration order is arbitrary; the sort below fixes the final order.
        for(Map.Entry mapInfo : mappedInfos) {

            ArrayList<app.framework.DeviceInfo> infos = (ArrayList<app.framework.DeviceInfo>) mapInfo.getValue();
            // Only the bucket's first scan supplies the fields; the other scans in the bucket are
            // not read.
            DeviceInfo som = new DeviceInfo(infos);
            groupedScans.add(som);
        }

        Collections.sort(groupedScans, DeviceInfo.displayNameComparator());
        return groupedScans;
    }
}
