package util.lrucache;

/**********************************
 * Set up static entry to caches. *
 **********************************/
public final class CacheProvider implements Cache {
    //----------------------------------------- ATTRIBUTES -----------------------------------------

    private final LruCache cache = new LruCache(100);

    /**
     * Creates an instance of <code>CacheProvider</code>.
     *
     */
    private CacheProvider() {
    }

    /**
     * Creates cache provider.
     *
     * @return Instance of cache provider.
     */
    public static Cache create() {
        // Each call builds a new provider holding its own 100-entry cache, so separate calls never
        // share entries.
        return new CacheProvider();
    }
}
