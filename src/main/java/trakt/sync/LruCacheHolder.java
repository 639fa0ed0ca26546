/*
 * Holds one shared static LruCache that, with default sizing, keeps at most 128 entries.
 */
package trakt.sync;

import android.util.LruCache;

public abstract class LruCacheHolder {
    public static final LruCache cache =
            new LruCache<>(128);
}
