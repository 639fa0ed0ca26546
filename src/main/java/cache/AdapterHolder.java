package cache;

import android.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Cache of content-info lookups: finished entries by key, the lookups still running by key, and
 * the executor the lookups run on. Callers lock on the holder while they read or change it.
 */
public final class AdapterHolder {
    public final LruCache<String, Object> cache;
    public final HashMap<String, CompletableFuture<?>> pending = new HashMap<>();
    public final Executor executor;

    public AdapterHolder(int maxEntries, Executor executor) {
        this.cache = new LruCache<>(maxEntries);
        this.executor = executor;
    }
}
