/*
 * Memoizes DataSource loads in a process-wide LRU cache keyed by caller-chosen strings, so
 * repeated requests skip the source.
 */
package unnamed;

import android.content.Context;
import android.util.LruCache;

/** Loads data sources, keeping recent results under their cache keys. */
public final class DataSourceLoader {
    /** The most recent loaded results, by cache key. */
    public static final LruCache<String, Object> cache = new LruCache<>(16);

    private DataSourceLoader() {
    }

    /**
     * Returns the result cached under cacheKey, or loads it from source and caches it. A null
     * result is not cached, so the next call tries again.
     */
    public static Object load(String cacheKey, Context context, DataSource source, int mode) {
        // The key alone decides a hit: context and mode are ignored once a result is cached, so
        // different modes need different keys.
        Object cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // At most 16 results stay cached, since LruCache counts each entry as size one by default
        // and drops the least recently used.
        Object result = source.load(context, mode);
        if (result != null) {
            cache.put(cacheKey, result);
        }
        return result;
    }
}
