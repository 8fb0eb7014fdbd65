/*
 * Keeps user-chosen display names for readers, keyed by numeric id, in a static list that also
 * lives in persistent settings. The first getInstance call adopts the stored list. putName, and
 * loadFromJson through it, updates an entry in place or appends one, then writes the whole list
 * back. getName returns a stored name when one exists and otherwise unwraps the caller's default
 * name. toMap reads the persisted list rather than the in-memory one.
 */
package app.notification;

import com.brivono.lenel.omc.OmcSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNameCache {
    /**
     * Created lazily by getInstance and dropped by clear(), so the next getInstance reloads
     * entries from settings.
     */
    private static DeviceNameCache instance;
    /**
     * Shared by all callers; replaced by the persisted list when the instance is first created.
     */
    private static ArrayList entries = new ArrayList();

    /**
     * One id-to-name pair; the name is mutable so addEntry can rename an existing reader without
     * replacing the entry.
     */
    public static class Entry {
        private String value;
        private long id;

        public Entry(long j, String str) {
            this.value = str;
            this.id = j;
        }

        public String getValue() {
            return this.value;
        }

        public long getId() {
            return id;
        }

        public void setValue(String str) {
            this.value = str;
        }
    }

    public static DeviceNameCache getInstance() {
        if (instance == null) {
            instance = new DeviceNameCache();
            if (OmcSettings.getRenameReaders() != null) {
                entries = OmcSettings.getRenameReaders();
            }
        }
        return instance;
    }

    /**
     * Each key is parsed as a long id and each value's toString becomes the name. Keys that fail
     * to parse are skipped silently. Every accepted pair is saved at once, so N keys cause N
     * saves. Example: {"42":"Lobby","abc":"X"} stores 42→Lobby and skips abc.
     */
    public void loadFromJson(JSONObject jSONObject) throws JSONException {
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jSONObject.get(key).toString();
            if (value != null && key != null) {
                try {
                    putName(Long.parseLong(key), value);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Built from the stored list, with ids written as decimal strings (42 becomes "42"); returns
     * an empty map when settings hold nothing.
     */
    public HashMap toMap() {
        ArrayList<Entry> arrayList = OmcSettings.getRenameReaders();
        HashMap hashMap = new HashMap();
        if (arrayList == null) {
            return hashMap;
        }
        Iterator<Entry> it = arrayList.iterator();
        while (it.hasNext()) {
            Entry next = it.next();
            hashMap.put("" + next.getId(), next.getValue());
        }
        return hashMap;
    }

    /**
     * Scans every entry and renames the one whose id matches; if none matched, a new Entry is
     * appended. Returns the shared list itself, which putName hands to save.
     */
    public ArrayList addEntry(long j, String str) {
        Boolean bool = Boolean.FALSE;
        if (entries.size() > 0) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                if (entry.getId() == j) {
                    entry.setValue(str);
                    bool = !bool;
                }
            }
        }
        if (!bool.booleanValue()) {
            Entry entry2 = new Entry(j, str);
            entries.add(entry2);
        }
        return entries;
    }

    /**
     * A stored name for id j wins. Otherwise str must be non-null, and its marker wrappers are
     * removed. Example: "yyxxHallxxyy" becomes "xxHallxx" after the first step, then "Hall".
     */
    public String getName(long j, String str) {
        ArrayList arrayList = entries;
        if (arrayList != null && arrayList.size() > 0) {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                if (entry.getId() == j) {
                    return entry.getValue();
                }
            }
        }
        // Strip the two-letter markers around the reader name
        if (str.startsWith("yy") && str.endsWith("yy")) {
            String substring = str.substring(2);
            str = substring.substring(0, substring.length() - 2);
        }
        if (str.startsWith("xx") && str.endsWith("xx")) {
            String substring2 = str.substring(2);
            return substring2.substring(0, substring2.length() - 2);
        }
        // A name not wrapped in FG on both ends comes back unchanged at this point.
        if (!str.startsWith("FG") || !str.endsWith("FG")) {
            return str;
        }
        String substring3 = str.substring(2);
        return substring3.substring(0, substring3.length() - 2);
    }

    /**
     * Upserts in memory, then persists the full list so a later getInstance sees the change.
     */
    public void putName(long j, String str) {
        save(addEntry(j, str));
    }

    /**
     * Empties the shared list and forgets the instance.
     */
    public void clear() {
        entries.clear();
        instance = null;
    }

    public void save(ArrayList arrayList) {
        OmcSettings.saveRenameReaders(arrayList);
    }
}
