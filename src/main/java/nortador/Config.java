/*
 * Holds process-wide statics that other classes share: a main-thread handler, a lock object, a set
 * of remote key codes and a slot for a warmup task.
 */
package nortador;

import android.os.Handler;
import android.os.Looper;

import app.tasks.CacheWarmupTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class Config {
    /**
     * Neither literal contains "benchmark", so this is always false.
     */
    public static final boolean isBenchmark = "release".toLowerCase(Locale.ROOT).contains("benchmark")
        || "fire".toLowerCase(Locale.ROOT).contains("benchmark");
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Object lock = new Object();
    // key codes of the remote control (D-pad, enter, back, menu, media keys)
    public static final HashSet ignoredIds = new HashSet<>(Arrays.asList(
        Integer.valueOf(19), Integer.valueOf(20), Integer.valueOf(21), Integer.valueOf(22), Integer.valueOf(23),
        Integer.valueOf(66), Integer.valueOf(4), Integer.valueOf(82), Integer.valueOf(165), Integer.valueOf(172),
        Integer.valueOf(85), Integer.valueOf(126), Integer.valueOf(127)
    ));
    /**
     * Stays null until other code assigns it.
     */
    public static CacheWarmupTask warmupTask;
}
