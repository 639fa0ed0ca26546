package util;

import android.util.LruCache;

import java.util.HashMap;

/**
 * Process-wide cache dropped on memory pressure: an LRU part and a plain map, cleared together
 * under the LRU cache's lock.
 */
public final class RestartHelperCache {
    private static volatile RestartHelperCache instance;

    public final LruCache<String, Object> lruCache = new LruCache<>(64);
    public final HashMap<String, Object> entries = new HashMap<>();

    private RestartHelperCache() {
    }

    public static RestartHelperCache getInstance() {
        RestartHelperCache cache = instance;
        if (cache == null) {
            synchronized (RestartHelperCache.class) {
                cache = instance;
                if (cache == null) {
                    cache = new RestartHelperCache();
                    instance = cache;
                }
            }
        }
        return cache;
    }
}
