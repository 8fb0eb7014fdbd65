/*
 * Tracks one device across repeated scans. groupByDeviceId buckets framework scan records by
 * numeric device id and builds one tracker per bucket, whose first record fixes name, id, RSSI and
 * battery. copyFrom merges a newer tracker into this one and markMissed records an absence;
 * together they drive the RangeState transitions and the miss count. recordRssi keeps a bounded
 * RSSI history that decides isStable, and sortComparator picks the list ordering from the sort
 * mode in OmcSettings.
 */
package app.device;

import com.brivono.lenel.omc.OmcSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.text.TextUtils;

import app.framework.DeviceInfo;

public class DeviceTracker {

    private String name = null;
    private long deviceId;
    private Integer rssi;
    private Integer batteryCapacity;
    private long timestamp;
    private boolean visible = true;

    private int latestRssi = 0;
    private boolean inRange = true;
    private final ArrayList<Integer> rssiHistory = new ArrayList<Integer>();
    private boolean stable = true;
    private long lastSeen = 0;
    private final ArrayList<Integer> missCounts = new ArrayList<Integer>();

    private RangeState state = RangeState.FirstAppearance;

    public enum RangeState
    {
        FirstAppearance,
        InRange,
        TransitionToOutOfRange,
        OutOfRange,
        TransitionToInRange
    }

    private ArrayList<DeviceInfo> records = new ArrayList<DeviceInfo>();


    /**
     * Records are added in list order, so the first scan supplies the identity fields; lastSeen is
     * stamped here, and no other method of this class changes it.
     */
    private DeviceTracker(ArrayList<DeviceInfo> scans)
    {
        for(DeviceInfo scan : scans) {
            this.addRecord(scan);
        }

        latestRssi = 0;
        inRange = true;
        state = RangeState.FirstAppearance;
        lastSeen = System.currentTimeMillis();
    }

    /**
     * Returns -1, 0 or 1. With ascending true the smaller value sorts first, e.g. (3, 5, true)
     * gives -1; with false the larger sorts first, so (3, 5, false) gives 1. Equal values give 0.
     */
    public static int compareOrdered(long aTime, long bTime, boolean ascending)
    {
        int order = 0;

        if(aTime < bTime) {
            order = ascending ? -1 : 1;
        }
        else if(aTime > bTime) {
            order = !ascending ? -1 : 1;
        }

        return order;
    }
    public static Comparator sortComparator()
    {
        // Time sorts by lastSeen, RssiAndCount by timestamp and then RSSI, and every other mode,
        // including RssiOnly, by RSSI alone.
        AutoClearMode mode = OmcSettings.getSortMode();

        switch (mode) {
            case Time:
                return DeviceTracker.timeComparator();
            case RssiAndCount:
                return DeviceTracker.timeThenRssiComparator();
            default:
                return DeviceTracker.rssiComparator();
        }
    }
    public static Comparator timeComparator()
    {
        return new Comparator() {

            public int compareByLastSeen(DeviceTracker a, DeviceTracker b)
            {
                long aTime = a.lastSeen;
                long bTime = b.lastSeen;

                // Ascending, so the tracker constructed earliest comes first.
                return compareOrdered(aTime, bTime, true);
            }

            @Override
            public int compare(Object a, Object b)
            {
                return compareByLastSeen((DeviceTracker) a, (DeviceTracker) b);
            }

        };
    }

    public static Comparator timeThenRssiComparator()
    {
        return new Comparator() {

            public int compareByTimeThenRssi(DeviceTracker a, DeviceTracker b)
            {
                long aTime = a.timestamp;
                long bTime = b.timestamp;

                // Newest timestamp first; equal timestamps fall back to the stronger RSSI, so -40
                // precedes -70.
                int order = compareOrdered(aTime, bTime, false);

                if( order == 0 ) {

                    int aRssi = a.rssi;
                    int bRssi = b.rssi;

                    order = compareOrdered(aRssi, bRssi, false);
                }

                return order;
            }

            @Override
            public int compare(Object a, Object b)
            {
                return compareByTimeThenRssi((DeviceTracker) a, (DeviceTracker) b);
            }
        };
    }


    public static Comparator rssiComparator()
    {
        return new Comparator() {

            public int compareByRssi(DeviceTracker a, DeviceTracker b)
            {
                int aRssi = a.rssi;
                int bRssi = b.rssi;

                // Descending, so -50 compares before -80 because -50 is greater.
                return compareOrdered(aRssi, bRssi, false);
            }

            @Override
            public int compare(Object a, Object b)
            {
                return compareByRssi((DeviceTracker) a, (DeviceTracker) b);
            }

        };
    }


    public static ArrayList<DeviceTracker> groupByDeviceId(ArrayList<DeviceInfo> scans)
    {
        ArrayList<DeviceTracker> groupedScans = new ArrayList<DeviceTracker>();
        HashMap<Long, ArrayList> groupedDeviceInfos = new HashMap<Long, ArrayList>();

        for(DeviceInfo scan : scans) {
            // Scans without a device id are dropped; a non-numeric id makes Long.parseLong throw
            // NumberFormatException.
            if (scan.getDeviceId() != null){
                ArrayList<DeviceInfo> mappedScans = new ArrayList<DeviceInfo>();
                if (groupedDeviceInfos.containsKey(Long.parseLong(scan.getDeviceId()))) {
                    mappedScans = groupedDeviceInfos.get(Long.parseLong(scan.getDeviceId()));
                }
                mappedScans.add(scan);
                groupedDeviceInfos.put(Long.parseLong(scan.getDeviceId()), mappedScans);
            }
        }

        Iterator it = groupedDeviceInfos.entrySet().iterator();

        // Trackers come out in HashMap order, unsorted; the comparators above put them in order.
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            ArrayList<DeviceInfo> scans2 = (ArrayList<DeviceInfo>) pair.getValue();
            DeviceTracker som = new DeviceTracker(scans2);
            groupedScans.add(som);
        }

        return groupedScans;
    }


    /**
     * Matches on getPermissionId, not device id. Returns the first match or null.
     */
    private DeviceInfo findRecordById(long id)
    {
        DeviceInfo result = null;
        for(DeviceInfo scan : records) {

            if( id == scan.getPermissionId()){
                result = scan;
                break;
            }
        }

        return result;
    }


    public void addRecord(DeviceInfo scan)
    {
        records.add(scan);

        // Only the first record sets identity, and an empty device name falls back to the device
        // id string; later records leave these fields untouched.
        if(records.size() == 1) {

            this.name     =  TextUtils.isEmpty(scan.getDeviceName()) ? scan.getDeviceId():scan.getDeviceName();
            this.deviceId = Long.parseLong(scan.getDeviceId());
            this.rssi = scan.getLastRssi();
            this.batteryCapacity = scan.getBatteryCapacity();
        }
    }


    public Integer getBatteryCapacity() { return this.batteryCapacity; }

    public String getName() { return this.name; }

    public long getDeviceId() { return this.deviceId; }


    public long getTimestamp() { return this.timestamp; }


    public Integer getRssi() { return this.rssi; }


    public boolean isInRange() { return this.inRange;}

    public boolean isStable() {return this.stable;}


    public void markMissed()
    {
        // The first miss after being in range gives TransitionToOutOfRange; each further miss
        // gives OutOfRange.
        if( this.inRange) {
            this.state = RangeState.TransitionToOutOfRange;
        }
        else {
            this.state = RangeState.OutOfRange;
        }

        this.inRange = false;
        // Each miss appends one entry, so getMissCount counts the misses since the last copyFrom,
        // which clears the list.
        missCounts.add(0);
    }


    public int getMissCount()
    {
        return missCounts.size();
    }

    public DeviceInfo getRepresentativeRecord()
    {
        DeviceInfo result =  null;
        if( records != null && records.size() > 0) {

            // With several records, the one whose permission id equals the preferred id from
            // OmcSettings is chosen, and null is returned when none matches; a single record is
            // returned as is.
            if( records.size() > 1) {

                long bestId = OmcSettings.getPreferredPermissionId();
                result = findRecordById(bestId);
            }
            else
            {
                result = records.get(0);
            }
        }

        return result;
    }

    public RangeState getState() { return this.state;}

    public void setState(RangeState state) { this.state = state; }

    public void setTimestamp(long time)
    {
        timestamp = time;
    }

    public void recordRssi(int newValue, int historySize)
    {
        latestRssi = newValue;
        rssiHistory.add(newValue);

        // The oldest values are dropped from the front until at most historySize remain; a
        // historySize of 0 empties the list and leaves the tracker stable.
        while( rssiHistory.size() > historySize) {
            rssiHistory.remove(0);
        }

        stable = true;
        for( Integer oldValue : rssiHistory) {

            // The Integer is unboxed here, so values compare numerically. With historySize 3,
            // readings -60, -61, -61 are unstable, and one more -61 makes the history all -61 and
            // stable.
            if( oldValue != newValue ){
                stable = false;
            }
        }
    }


    public void copyFrom(DeviceTracker other, int historySize)
    {
        // Becomes TransitionToInRange only when this tracker was out of range and the other is in
        // range; every other case sets InRange.
        if( !inRange && other.inRange) {
            state = RangeState.TransitionToInRange;
        }
        else {
            state = RangeState.InRange;
        }

        name = other.name;
        deviceId = other.deviceId;
        rssi = other.rssi;
        batteryCapacity = other.batteryCapacity;
        // The records list is now shared with other by reference, not copied.
        records = other.records;

        inRange = other.inRange;
        missCounts.clear();
        // Only other's latest reading is appended, so this tracker's history keeps accumulating
        // across merges; timestamp and lastSeen are not copied.
        recordRssi(other.latestRssi, historySize);
    }
}
