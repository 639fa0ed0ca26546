/*
 * Global load gauges that background work reads to scale itself down. Four shared atomics hold the
 * state: whether a manual update is running and when it started, when the device was last busy (on
 * the SystemClock.elapsedRealtime clock), and how many busy periods are active. The methods here
 * only read that state. They turn it into caps on cache, batch and row sizes and on concurrency,
 * and into short waits or sleeps off the main thread. A busy mark within the last 2.5 s counts as
 * recent load and gets the tightest limits.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

public abstract class DeviceLoad {
    public static final AtomicBoolean manualUpdateActive = new AtomicBoolean(false);
    public static final AtomicLong manualUpdateStartedAt = new AtomicLong(0);
    public static final AtomicLong lastBusyAt = new AtomicLong(0);
    public static final AtomicInteger activeBusyCount = new AtomicInteger(0);

    /**
     * Non-positive sizes come back unchanged. Example: size 1000, idle now but busy 1 s ago gives
     * 128. Busy now gives at most 384. The result is never below 1.
     */
    public static int limitCacheSize(int size) {
        if (size <= 0) {
            return size;
        }
        if (manualUpdateActive.get() && isUnderPressure()) {
            size = (int) (size * 0.75f);
            if (size < 1800) {
                size = 1800;
            }
        }
        if (wasBusyWithin(2500L)) {
            size = Math.min(size, 128);
        } else if (isBusy()) {
            size = Math.min(size, 384);
        }
        return Math.max(1, size);
    }

    /**
     * Caps by load: 96 if busy within 2.5 s, 320 if busy now, otherwise 800. For example, 1000
     * while idle gives 800. Non-positive input is returned as is.
     */
    public static int limitBatchSize(int batchSize) {
        if (batchSize <= 0) {
            return batchSize;
        }
        if (wasBusyWithin(2500L)) {
            return Math.max(1, Math.min(batchSize, 96));
        }
        return isBusy() ? Math.max(1, Math.min(batchSize, 320)) : Math.max(1, Math.min(batchSize, 800));
    }

    /**
     * Example: 4 under pressure gives 1, and 4 during a manual update without pressure gives 2. A
     * request of 1 or less, or any request when nothing is active, is returned unchanged.
     */
    public static int limitConcurrency(int requested) {
        if (requested > 1) {
            if (isUnderPressure()) {
                return 1;
            }
            if (manualUpdateActive.get()) {
                return Math.max(1, Math.min(2, requested));
            }
        }
        return requested;
    }

    /**
     * Returns whether the caller should go on. It returns false at once if the condition is
     * already false or the thread is interrupted. Otherwise it may wait up to 1500 ms, polling at
     * most every 25 ms, while the device was busy in the last 300 ms.
     */
    public static boolean waitWhile(BooleanSupplier booleanSupplier) {
        if (!booleanSupplier.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            return false;
        }
        // The main thread is never blocked here. With no current or recent load there is nothing
        // to wait for.
        if (Looper.myLooper() == Looper.getMainLooper() || (!isBusy() && !wasBusyWithin(2500L))) {
            return true;
        }
        // When the deadline passes it still returns true, so callers proceed after at most about
        // 1.5 s even under steady load.
        long deadline = SystemClock.elapsedRealtime() + 1500;
        while (wasBusyWithin(300L)) {
            if (!booleanSupplier.getAsBoolean() || Thread.currentThread().isInterrupted()) {
                return false;
            }
            long remainingMs = deadline - SystemClock.elapsedRealtime();
            if (remainingMs <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(25L, remainingMs));
            } catch (InterruptedException unused) {
                // Restores the interrupt flag that sleep cleared, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return booleanSupplier.getAsBoolean() && !Thread.currentThread().isInterrupted();
    }

    /**
     * Only acts off the main thread and under contention. It sleeps 4 ms after recent load and 1
     * ms while busy now. When only a manual update is active, it just yields.
     */
    public static void throttle() {
        if (Looper.myLooper() != Looper.getMainLooper() && isContended()) {
            long sleepMs = 0;
            if (wasBusyWithin(2500L)) {
                sleepMs = 4;
            } else if (isBusy()) {
                sleepMs = 1;
            }
            if (sleepMs <= 0) {
                Thread.yield();
                return;
            }
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException unused) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A stored time of zero or below means never marked busy. The difference is taken on
     * elapsedRealtime, so lastBusyAt must be recorded on that same clock.
     */
    public static boolean wasBusyWithin(long windowMs) {
        long lastBusy = lastBusyAt.get();
        if (lastBusy <= 0) {
            return false;
        }
        return SystemClock.elapsedRealtime() - lastBusy <= windowMs;
    }

    public static boolean isBusy() {
        return activeBusyCount.get() > 0;
    }

    /**
     * Same shape as limitBatchSize but with tighter caps of 48 and 128. Unlike limitBatchSize, any
     * non-positive input becomes 0.
     */
    public static int limitRowBatch(int batchSize) {
        if (batchSize <= 0) {
            return 0;
        }
        if (wasBusyWithin(2500L)) {
            return Math.max(1, Math.min(batchSize, 48));
        }
        return isBusy() ? Math.max(1, Math.min(batchSize, 128)) : Math.max(1, Math.min(batchSize, 800));
    }

    /**
     * Fixed limits from tightest to loosest: 128 after recent load, 512 while busy, 1024 during a
     * manual update, otherwise 4096.
     */
    public static int cacheSizeLimit() {
        if (wasBusyWithin(2500L)) {
            return 128;
        }
        if (isBusy()) {
            return 512;
        }
        return manualUpdateActive.get() ? 1024 : 4096;
    }

    /**
     * Sends a local broadcast carrying the active flag and the recorded start time. A null context
     * sends nothing, and any failure to send is swallowed.
     */
    public static void broadcastManualUpdate(Context context, boolean active) {
        if (context != null) {
            Intent intent = new Intent("com.albevo.wave_iptv.action.MANUAL_UPDATE_STATE");
            intent.putExtra("extra_manual_update_active", active);
            intent.putExtra("extra_manual_update_started_at", manualUpdateStartedAt.get());
            try {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Pressure means busy now or busy within the last 2.5 s. Contention also counts a running
     * manual update.
     */
    public static boolean isUnderPressure() {
        return isBusy() || wasBusyWithin(2500L);
    }

    public static boolean isContended() {
        return manualUpdateActive.get() || isUnderPressure();
    }
}
