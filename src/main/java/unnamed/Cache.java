/*
 * An LruCache keyed by String; since sizeOf is not overridden, each entry counts as 1, so maxSize
 * is a count of entries.
 */
package unnamed;

import android.util.LruCache;

/** A store that keeps at most maxSize entries, dropping the least recently used first. */
public final class Cache extends LruCache<String, Object> {
    public Cache(int maxSize) {
        super(maxSize);
    }
}
