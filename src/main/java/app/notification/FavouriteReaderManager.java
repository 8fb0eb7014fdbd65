/*
 * Keeps the app-wide list of favourite readers and persists it through OmcSettings under the key
 * favouriteReaders. getInstance creates the single instance lazily and seeds it from settings.
 * favouriteReaders holds the FavouriteReader objects. favouriteReaderSerials mirrors their serial
 * numbers, so add and isFavourite can test membership by serial. Each successful add and each
 * remove writes the whole list back through save. reset drops the shared instance, so the next
 * getInstance builds a new one from the saved settings.
 */
package app.notification;

import com.brivono.lenel.omc.OmcSettings;

import logging2.OmcLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteReaderManager {
    /**
     * Null until the first getInstance call, and null again after reset.
     */
    private static volatile FavouriteReaderManager instance;
    /**
     * FavouriteReader objects in insertion order; this is what save persists, and add and remove
     * keep it in step with favouriteReaderSerials.
     */
    private ArrayList favouriteReaders = new ArrayList();
    /**
     * Boxed Long serial numbers, one for each entry in favouriteReaders, used for duplicate and
     * favourite checks.
     */
    private ArrayList favouriteReaderSerials = new ArrayList();
    /**
     * Only the write side is used, around clearing the shared reference in reset.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock writeLock = this.lock.writeLock();

    private void save() {
        OmcSettings.saveJsonList("favouriteReaders", this.favouriteReaders);
    }

    private FavouriteReaderManager() {
    }

    public static synchronized FavouriteReaderManager getInstance() {
        synchronized (FavouriteReaderManager.class) {
            try {
                if (instance == null) {
                    instance = new FavouriteReaderManager();
                    // The stored list replaces the empty default only when it is non-empty. Its
                    // serials are then copied into the mirror, so later duplicate checks see them.
                    if (OmcSettings.getFavouriteReaders()!= null && OmcSettings.getFavouriteReaders().size() > 0) {
                        instance.favouriteReaders = OmcSettings.getFavouriteReaders();
                        Iterator it = instance.favouriteReaders.iterator();
                        while (it.hasNext()) {
                            FavouriteReader favouriteReader = (FavouriteReader) it.next();
                            instance.favouriteReaderSerials.add(Long.valueOf(favouriteReader.serialNumber));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while loading is logged and swallowed, and the caller still gets the
                // instance. If the failure happens mid-loop, the list may already be replaced
                // while only some of its serials are mirrored.
                OmcLog.debug("Favorite Reader Manager Exception: " + e.toString());
            }
            return instance;
        }
    }

    /**
     * Ignores null and any reader whose serial is already present, so adding serial 5 twice keeps
     * one entry and saves once.
     */
    public void add(FavouriteReader favouriteReader) {
        if (favouriteReader != null && !this.favouriteReaderSerials.contains(Long.valueOf(favouriteReader.serialNumber))) {
            this.favouriteReaders.add(favouriteReader);
            this.favouriteReaderSerials.add(Long.valueOf(favouriteReader.serialNumber));
            OmcLog.debug(getClass(), "add favouriteReader", "favouriteReader " + favouriteReader.deviceName);
            save();
        }
    }

    /**
     * Each entry goes through add, so duplicate serials are skipped and each accepted entry
     * triggers its own save. Entries with serialNumber zero or below are dropped. A missing
     * deviceName or serialNumber key makes org.json throw JSONException, which stops the loop, and
     * entries added before that point stay.
     */
    public void loadFromJson(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String deviceName = jsonObject.get("deviceName").toString();
            long serialNumber = jsonObject.getLong("serialNumber");
            if (deviceName != null && serialNumber > 0) {
                add(new FavouriteReader(deviceName, serialNumber));
            }
        }
    }

    /**
     * Applies the same filter as loadFromJson but only returns new FavouriteReader objects. The
     * manager's lists are untouched, and duplicate serials in the array are all kept.
     */
    public ArrayList parseFromJson(JSONArray array) throws JSONException {
        ArrayList readers = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String deviceName = jsonObject.get("deviceName").toString();
            long serialNumber = jsonObject.getLong("serialNumber");
            if (deviceName != null && serialNumber > 0) {
                readers.add(new FavouriteReader(deviceName, serialNumber));
            }
        }
        return readers;
    }

    /**
     * Returns the live list itself, not a copy, so changes made through it bypass the serial
     * mirror and save.
     */
    public ArrayList getFavouriteReaders() {
        return this.favouriteReaders;
    }

    /**
     * Linear scan that returns the first reader with that serial, or null when none matches.
     */
    public FavouriteReader getReaderBySerial(long serialNumber) {
        Iterator it = this.favouriteReaders.iterator();
        while (it.hasNext()) {
            FavouriteReader favouriteReader = (FavouriteReader) it.next();
            if (favouriteReader.serialNumber == serialNumber) {
                return favouriteReader;
            }
        }
        return null;
    }

    /**
     * Matches by serial number only, so a different object with the same serial is found. Returns
     * -1 when the serial is absent. favouriteReader must be non-null.
     */
    public int indexOfReader(ArrayList readers, FavouriteReader favouriteReader) {
        for (int i = 0; i < readers.size(); i++) {
            if (((FavouriteReader) readers.get(i)).getSerialNumber() == favouriteReader.getSerialNumber()) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFavourite(long serialNumber) {
        return this.favouriteReaderSerials.contains(Long.valueOf(serialNumber));
    }

    /**
     * The stored reader is found by serial, so any object with the right serial removes it. The
     * serial is dropped from the mirror and the list saved even when no entry matched.
     */
    public void remove(FavouriteReader favouriteReader) {
        int i = indexOfReader(this.favouriteReaders, favouriteReader);
        if (i >= 0 && i < this.favouriteReaders.size()) {
            this.favouriteReaders.remove(i);
        }
        OmcLog.debug(getClass(), "remove favouriteReader", "favouriteReader " + favouriteReader.deviceName);
        this.favouriteReaderSerials.remove(Long.valueOf(favouriteReader.serialNumber));
        save();
    }

    /**
     * Clears only the shared reference; this object's lists stay as they are.
     */
    public void reset() {
        this.writeLock.lock();
        try {
            instance = null;
        } finally {
            this.writeLock.unlock();
        }
    }
}
