package util.lrucache;

/**
 * Type of the caches that CacheProvider hands out; declares no members of its own.
 */
public interface Cache {}
