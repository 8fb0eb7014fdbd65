package util.lrucache;

import java.util.LinkedHashMap;
import java.util.Map;

/**********************************
 * Cache with LRU discard policy. *
 **********************************/
public class LruCache {
    //------------------------------------------- CLASSES ------------------------------------------

    /**
     * Cache map provider with LRU discard policy.
     */
    private static class LruMap {
        //----------------------------------------- ATTRIBUTES ---------------------------------

        private int capacity;
        private LinkedHashMap map;

        /**
         * Creates a map that holds at most <tt>capacity</tt> entries.
         */
        public LruMap(final int capacity) {
            // Must be set before any insertion, because removeEldestEntry reads it on every put.
            this.capacity = capacity;

            // Sized so the map never resizes before it is full: capacity 100 gives 100 * 4 / 3 + 1
            // = 134, and 134 * 0.75 is at least 100. The final true switches to access order, so
            // every get moves an entry to the tail and the head is the least recently used.
            map = new LinkedHashMap(capacity * 4 / 3 + 1, 0.75f, true) {
                /**
                 * Drops the eldest entry once the capacity is exceeded.
                 */
                @Override
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    // Runs after each insertion and drops at most one entry, so size never stays
                    // above capacity. With capacity 0, every new entry is discarded at once.
                    return size() > LruMap.this.capacity;
                }
            };
        }
    }
    //----------------------------------------- ATTRIBUTES -----------------------------------------

    private LruMap store;

    //----------------------------------------- METHODS --------------------------------------------

    /**
     * Constructs <tt>LruCache</tt>.
     *
     * @param capacity Maximum number of cached objects.
     */
    public LruCache(final int capacity) {
        store = new LruMap(capacity);
    }

}
