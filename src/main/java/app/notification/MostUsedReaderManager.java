/*
 * Counts how often each reader is used, keyed by serial number, and persists the counts through
 * OmcSettings as "serial;count" strings. getInstance creates the single instance, starts a badge
 * list load whose result is ignored, and fills readCounts from settings. recordUse, remove and
 * clear change the counts and save at once. setReaders supplies stored reader records, which
 * sortByUsage uses for readers that are not currently in range. sortByUsage merges both sources,
 * sorts the trackers by their counts and marks each one in or out of range.
 */
package app.notification;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;

import app.device.DeviceTracker;
import app.framework.DeviceInfo;

import logging2.OmcLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MostUsedReaderManager {

    private static volatile MostUsedReaderManager instance;
    /**
     * Maps a Long serial to an Integer use count; only readers with an entry here appear in
     * sortByUsage.
     */
    private HashMap readCounts = new HashMap();
    /**
     * DeviceInfo records set by setReaders; sortByUsage parses their device ids as long.
     */
    private ArrayList mostUsedReaders = new ArrayList();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock writeLock = this.lock.writeLock();

    private MostUsedReaderManager() {
    }

    /**
     * Static bridge that lets the anonymous comparator call the private compareReaderUsage.
     */
    static int compareUsageCounts(MostUsedReaderManager mostUsedReaderManager, long first, long second) {
        return mostUsedReaderManager.compareReaderUsage(first, second);
    }

    /**
     * Both ids must be keys in readCounts, because a missing one unboxes null and throws
     * NullPointerException. The ordering itself comes from DeviceTracker.compareOrdered, called
     * with false as its third argument.
     */
    private int compareReaderUsage(long first, long second) {
        return DeviceTracker.compareOrdered(((Integer) this.readCounts.get(Long.valueOf(first))).intValue(), ((Integer) this.readCounts.get(Long.valueOf(second))).intValue(), false);
    }

    // Stored entries have the form "serialNumber;count"
    private static HashMap loadUsageCounts() {
        // An entry that does not split into exactly two parts, such as "a;b;c", is skipped
        // silently. A parse failure such as "1234;x" is logged and skipped, while "1234;7" maps
        // 1234 to 7.
        HashMap readCounts = new HashMap();
        Iterator it = OmcSettings.getMostUsedReaders().iterator();
        while (it.hasNext()) {
            String[] split = ((String) it.next()).split(";");
            if (split.length == 2) {
                try {
                    readCounts.put(Long.parseLong(split[0]), Integer.parseInt(split[1]));
                }
                catch (Exception e) {
                    OmcLog.debug("Exception MostUsedReaderManager convertToMap. " + e.toString());
                }
            }
        }
        return readCounts;
    }

    /**
     * Produces one string per count, so serial 1234 used 7 times gives "1234;7"; the order of
     * entries is not kept.
     */
    private Set toStoredStrings() {
        HashSet set = new HashSet();
        for (Map.Entry entry : (Set<Map.Entry>) this.readCounts.entrySet()) {
            set.add(entry.getKey() + ";" + entry.getValue());
        }
        return set;
    }

    /**
     * A first use stores 1 and each later one adds 1, so three calls for serial 5 leave 5 -> 3.
     * Every call saves.
     */
    private void incrementUsage(long deviceId) {
        if (this.readCounts.containsKey(Long.valueOf(deviceId))) {
            this.readCounts.put(Long.valueOf(deviceId), Integer.valueOf(((Integer) this.readCounts.get(Long.valueOf(deviceId))).intValue() + 1));
        } else {
            this.readCounts.put(Long.valueOf(deviceId), 1);
        }
        save();
    }

    /**
     * Starts a badge list load and ignores the list passed to the listener.
     */
    private static void refreshReaders() {
        CredentialSyncManager.loadBadgeList(new CredentialSyncManager.BadgeListListener() {
            @Override
            public void onBadgeListReady(ArrayList arrayList) {
            }
        });
    }

    /**
     * Compares trackers by the counts of their device ids, so every tracker sorted with it needs
     * an entry in readCounts.
     */
    private Comparator createUsageComparator(){
        return new Comparator() {
            public int compareDevices(DeviceTracker deviceTracker, DeviceTracker otherTracker) {
                return MostUsedReaderManager.compareUsageCounts(MostUsedReaderManager.this, deviceTracker.getDeviceId(), otherTracker.getDeviceId());
            }

            @Override
            public int compare(Object obj, Object other) {
                return compareDevices((DeviceTracker) obj, (DeviceTracker) other);
            }
        };
    }

    private void save() {
        OmcSettings.setMostUsedReaders(toStoredStrings());
    }

    public static synchronized MostUsedReaderManager getInstance() {
        MostUsedReaderManager mostUsedReaderManager;
        synchronized (MostUsedReaderManager.class) {
            if (instance == null) {
                // Runs only on the first call, before the instance exists.
                refreshReaders();
                instance = new MostUsedReaderManager();
                instance.readCounts = loadUsageCounts();
            }
            mostUsedReaderManager = instance;
        }
        return mostUsedReaderManager;
    }


    /**
     * Takes the DeviceTracker objects currently in range and returns trackers only for readers
     * that have a usage count. Example: counts for 1, 2 and 3, tracker 2 in range and a stored
     * record for 1 only. That gives records for 1 and 2, drops 3, and after sorting marks 2
     * InRange and 1 OutOfRange.
     */
    public ArrayList sortByUsage(ArrayList trackers) {

        HashMap storedReadersById = new HashMap();

        for (DeviceInfo storedReader : (ArrayList<DeviceInfo>) this.mostUsedReaders){
            // Throws NumberFormatException if a stored record's device id is not a decimal long.
            storedReadersById.put(Long.parseLong(storedReader.getDeviceId()), storedReader);
        }

        HashMap currentReadersById = new HashMap();

        for (DeviceTracker tracker : (ArrayList<DeviceTracker>) trackers){
            currentReadersById.put(tracker.getDeviceId(), tracker.getRepresentativeRecord());
        }

        ArrayList unsortedDevices = new ArrayList();

        // Prefer the record of a reader currently in range over the stored one
        for (Map.Entry usageEntry : (Set<Map.Entry>) this.readCounts.entrySet()){
            long deviceId = ((Long) usageEntry.getKey()).longValue();
            DeviceInfo di = currentReadersById.containsKey(Long.valueOf(deviceId)) ? (DeviceInfo) currentReadersById.get(Long.valueOf(deviceId)) : (DeviceInfo) storedReadersById.get(Long.valueOf(deviceId));
            if (di != null){
                unsortedDevices.add(di);
            }
        }

        // Records are grouped into trackers by device id, and excluded readers are removed before
        // sorting.
        ArrayList sortedReaders = CredentialSyncManager.filterOutExcluded(DeviceTracker.groupByDeviceId(unsortedDevices));
        Collections.sort(sortedReaders, createUsageComparator());

        // Range state depends only on whether the id was among the trackers passed in.
        for (DeviceTracker tracker : (ArrayList<DeviceTracker>) sortedReaders){
            if (currentReadersById.containsKey(tracker.getDeviceId())){
                tracker.setState(DeviceTracker.RangeState.InRange);
            } else {
                tracker.setState(DeviceTracker.RangeState.OutOfRange);
            }
        }
        return sortedReaders;
    }

    public void clear() {
        this.readCounts.clear();
        save();
    }

    public void remove(Long serialNumber) {
        this.readCounts.remove(serialNumber);
        save();
    }

    /**
     * Keeps the given list by reference; sortByUsage reads it on each call.
     */
    public void setReaders(ArrayList readers) {
        this.mostUsedReaders = readers;
    }

    public void recordUse(long deviceId) {
        incrementUsage(deviceId);
    }
}
