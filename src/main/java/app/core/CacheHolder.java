/*
 * Holds one process-wide WeightedCache, shared through the static INSTANCE singleton.
 */
package app.core;

import app.cache2.WeightedCache;

public final class CacheHolder {
    public static final CacheHolder INSTANCE = new CacheHolder();
    public final WeightedCache cache = new WeightedCache(4194304, 5);
}
