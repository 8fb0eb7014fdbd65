/*
 * Tracks readers the user has hidden, each as a serial number and a name, and persists them
 * through OmcSettings under the key hiddenReaders. The list is a static field, so it is shared by
 * every instance until reset clears it. getInstance creates the single instance and, when settings
 * hold a non-empty list, makes that stored list the shared one. hide adds only serials not yet
 * present and saves; unhide removes by serial and saves. isHidden matches a device by comparing
 * its id with the serial as decimal text, and toMap and loadFromJson convert to and from a
 * serial-to-name map.
 */
package app.notification;

import com.brivono.lenel.omc.OmcSettings;

import app.framework.DeviceInfo;

import logging2.OmcLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class HiddenReaderManager {
    private static volatile HiddenReaderManager instance;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock writeLock = this.lock.writeLock();
    /**
     * Static and shared across instances; getInstance replaces it wholesale with the stored list.
     */
    private static ArrayList hiddenReaders = new ArrayList();

    /**
     * Immutable pair of a reader name and a serial number. nameOf and serialNumberOf give static
     * access to the private fields.
     */
    public static class HiddenReader {
        private String name;
        private long serialNumber;

        public HiddenReader(String name, long serialNumber) {
            this.name = name;
            this.serialNumber = serialNumber;
        }

        static String nameOf(HiddenReader hiddenReader) {
            return hiddenReader.name;
        }

        static long serialNumberOf(HiddenReader hiddenReader) {
            return hiddenReader.serialNumber;
        }

        public String getName() {
            return this.name;
        }

        public long getSerialNumber() {
            return this.serialNumber;
        }
    }

    private void save() {
        OmcSettings.storeJsonList("hiddenReaders", hiddenReaders);
    }

    public static synchronized HiddenReaderManager getInstance() {
        HiddenReaderManager hiddenReaderManager;
        synchronized (HiddenReaderManager.class) {
            try {
                if (instance == null) {
                    instance = new HiddenReaderManager();
                    if (OmcSettings.getHiddenReaders() != null && OmcSettings.getHiddenReaders().size() > 0) {
                        // The stored list object itself becomes the shared list. Each element is
                        // then passed to hide, which finds its own serial already present and
                        // returns without adding or saving.
                        hiddenReaders = OmcSettings.getHiddenReaders();
                        Iterator it = hiddenReaders.iterator();
                        while (it.hasNext()) {
                            instance.hide((HiddenReader) it.next());
                        }
                    }
                }
            } catch (Exception e) {
                // Load failures are logged and swallowed, and the instance is returned either way.
                OmcLog.debug("Hide Reader Manager Exception: " + e.toString());
            }
            hiddenReaderManager = instance;
        }
        return hiddenReaderManager;
    }

    /**
     * Expects each key to be a decimal serial number and each value a reader name, the inverse of
     * toMap. A key that does not parse as a long, such as "abc", throws inside the try and is
     * skipped silently. Each accepted new serial is saved through hide.
     */
    public void loadFromJson(JSONObject jsonObject) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String name = jsonObject.get(key).toString();
            if (name != null && key != null) {
                try {
                    hide(new HiddenReader(name, Long.parseLong(key)));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Keys are the serial as decimal text and values are the name, so a reader with serial 42
     * named Door becomes the entry "42" -> "Door".
     */
    public HashMap toMap() {
        HashMap map = new HashMap();
        Iterator it = hiddenReaders.iterator();
        while (it.hasNext()) {
            HiddenReader hiddenReader = (HiddenReader) it.next();
            map.put("" + HiddenReader.serialNumberOf(hiddenReader), HiddenReader.nameOf(hiddenReader));
        }
        return map;
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public ArrayList getHiddenReaders() {
        return hiddenReaders;
    }

    /**
     * Null is ignored. The whole list is scanned; if any entry already has this serial, nothing
     * changes and nothing is saved. Otherwise the reader is appended and the list saved.
     */
    public void hide(HiddenReader hiddenReader) {
        if (hiddenReader == null) {
            return;
        }
        HiddenReader match = null;
        Iterator it = hiddenReaders.iterator();
        while (it.hasNext()) {
            HiddenReader reader = (HiddenReader) it.next();
            if (reader.getSerialNumber() == hiddenReader.getSerialNumber()) {
                match = reader;
            }
        }
        if (match != null) {
            return;
        }
        OmcLog.debug(getClass(), "hideReader", "hideReader" + HiddenReader.serialNumberOf(hiddenReader) + "Hide reader name: " + HiddenReader.nameOf(hiddenReader));
        hiddenReaders.add(hiddenReader);
        save();
    }

    /**
     * Matches when the serial's decimal text equals the device id, ignoring case. Serial 1234
     * matches id "1234" but not "01234". deviceInfo must be non-null.
     */
    public boolean isHidden(DeviceInfo deviceInfo) {
        Iterator it = hiddenReaders.iterator();
        while (it.hasNext()) {
            if (("" + ((HiddenReader) it.next()).getSerialNumber()).equalsIgnoreCase(deviceInfo.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the shared in-memory list without saving, so the stored list is untouched and the
     * next getInstance reloads it.
     */
    public void reset() {
        hiddenReaders.clear();
        this.writeLock.lock();
        try {
            instance = null;
        } finally {
            this.writeLock.unlock();
        }
        OmcLog.debug(getClass(), "reset", "reset");
    }

    /**
     * Removes the entry whose serial matches, whichever object it is; if several match, the last
     * one found is removed. The list is saved even when nothing matched.
     */
    public void unhide(HiddenReader hiddenReader) {
        if (hiddenReader == null) {
            return;
        }
        HiddenReader match = null;
        Iterator it = hiddenReaders.iterator();
        while (it.hasNext()) {
            HiddenReader reader = (HiddenReader) it.next();
            if (reader.getSerialNumber() == hiddenReader.getSerialNumber()) {
                match = reader;
            }
        }
        if (match != null) {
            OmcLog.debug(getClass(), "unHideReader", "unHideReader " + HiddenReader.nameOf(match));
            hiddenReaders.remove(match);
        }
        save();
    }
}
