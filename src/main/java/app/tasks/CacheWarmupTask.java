package app.tasks;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.os.Trace;

import java.util.ArrayDeque;

import app.epg3.DeferredTargetRunnable;
import gradient.CacheEntry;
import gradient.DitheredGradientCache;
import gradient.RasterCacheKey;
import nortador.Config;

/**
 * Runnable whose kind picks the work.
 * Kind 7 closes the trace section that audio SharedTaskRunnable kind 9 opened, once its delay has passed.
 * Kind 9 is DitheredGradientCache's raster thread: it drains the pending queue and stores
 * each raster under its key id.
 * Kind 2 (a chooser's cancel action, ViewFader's placeholder) captures nothing and is empty. Kind 8
 * (SearchEngine's warm-up) captures nothing and its body can't be told from the caller, so it
 * does nothing.
 */
public final class CacheWarmupTask implements Runnable {

    public final int kind;

    public CacheWarmupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                // Only the task still registered closes the section; a newer one replaced
                // and removed this one otherwise.
                synchronized (Config.lock) {
                    if (Config.warmupTask == this) {
                        Trace.endSection();
                        Config.warmupTask = null;
                    }
                }
                return;
            case 9:
                rasterPending();
                return;
            default:
                return;
        }
    }

    /**
     * Runs until the queue is empty. threadStarted is cleared under the lock together with the
     * empty check, so getBitmap starts a new thread for the next request.
     */
    private static void rasterPending() {
        final ArrayDeque<CacheEntry> pending = DitheredGradientCache.pending;
        while (true) {
            final CacheEntry entry;
            synchronized (DitheredGradientCache.lock) {
                if (pending.isEmpty()) {
                    DitheredGradientCache.threadStarted = false;
                    return;
                }
                entry = pending.removeFirst();
            }
            final RasterCacheKey key = entry.key;
            // A collected target has nobody left to draw the raster.
            if (entry.drawableRef.get() == null) {
                synchronized (DitheredGradientCache.lock) {
                    key.queued = false;
                }
                continue;
            }
            Bitmap bitmap = null;
            try {
                bitmap = DitheredGradientCache.rasterize(entry);
            } catch (RuntimeException | OutOfMemoryError e) {
                bitmap = null;
            }
            boolean stored = false;
            synchronized (DitheredGradientCache.lock) {
                key.queued = false;
                if (bitmap == null) {
                    // Same 30-second block getBitmap applies to a dropped request.
                    key.blocked = true;
                    key.blockedSince = SystemClock.uptimeMillis();
                } else if (entry.generation == DitheredGradientCache.generation) {
                    // clearCache raised the generation meanwhile: the raster is not stored.
                    DitheredGradientCache.bitmaps.put(key.id, bitmap);
                    stored = true;
                }
            }
            if (stored) {
                // The drawable redraws on the main thread and then finds its bitmap.
                DitheredGradientCache.mainHandler.post(new DeferredTargetRunnable(entry, 26));
            }
        }
    }
}
