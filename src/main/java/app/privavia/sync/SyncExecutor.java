/*
 * Static sync state shared by every instance: a 128-entry LRU cache, a pending map, the last run
 * time and a single-thread executor.
 */
package app.privavia.sync;

import android.content.Context;
import android.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SyncExecutor {
    public static final LruCache cache = new LruCache<>(128);
    public static final HashMap pending = new HashMap();
    public static volatile long lastRunTime;
    /**
     * With one thread and a queue of 8, a new submission is rejected by the default policy while
     * nine tasks are held. The idle thread ends after 30 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue(8));
    public final PrivaViaRepository database;

    public SyncExecutor(Context context) {
        this.database = PrivaViaRepository.getInstance(context);
    }
}
