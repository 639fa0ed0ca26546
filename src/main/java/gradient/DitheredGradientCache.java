/*
 * Keeps a weight-limited cache of rasterised gradient bitmaps and a queue of pending requests, all
 * guarded by one lock. getBitmap maps each drawable to a RasterCacheKey and returns the cached
 * bitmap if one exists. Otherwise it queues a CacheEntry holding a private copy of the drawable,
 * and on first use it starts one background thread. rasterize turns such an entry into a bitmap,
 * and when alphaOnly is set it stochastically rounds the alpha channel. clearCache evicts
 * everything, bumps the generation and refuses requests for 30 seconds.
 */
package gradient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Half;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import app.cache2.WeightedCache;

import app.epg3.MatchPredicate;

import app.tasks.CacheWarmupTask;

/**
 * Weight-limited cache for rasterised gradient backgrounds.
 */
public abstract class DitheredGradientCache {
    /**
     * Set before the raster thread is started and reset only if starting it fails; it is read and
     * written under lock.
     */
    public static boolean threadStarted;
    public static final Object lock = new Object();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a drawable's mapping disappear once the drawable is otherwise unreachable; the
     * value's id is the key into bitmaps.
     */
    public static final WeakHashMap<Drawable, RasterCacheKey> keysByDrawable = new WeakHashMap<>();
    /**
     * First-in, first-out queue of requests, capped at 64 by getBitmap, which drops the oldest
     * entry first.
     */
    public static final ArrayDeque<CacheEntry> pending = new ArrayDeque<>();
    public static final WeightedCache bitmaps =
            new WeightedCache(/* 24 MiB */ 24 * 1024 * 1024, 6);
    /**
     * Pre-incremented for each new key, so ids start at 1 and a fresh key never shares an id with
     * an older one.
     */
    public static long keyCounter;
    /**
     * Incremented by clearCache; each CacheEntry records the value current when it was queued, so
     * an entry with a smaller value predates the last clear.
     */
    public static long generation;
    /**
     * Uptime in milliseconds before which getBitmap returns null without queueing; it is zero
     * until the first clearCache.
     */
    public static long validUntil;

    public static final Paint sharedPaint = new Paint();

    /**
     * Convert a drawable into a dithered bitmap.
     *
     * @param entry The source drawable.
     * @return The dithered bitmap.
     */
    public static Bitmap rasterize(CacheEntry entry) {
        final RasterCacheKey key = entry.key;
        // Full-colour pass at the key's size; when alphaOnly is false this bitmap is the result.
        final Bitmap raster = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
        raster.setDensity(Bitmap.DENSITY_NONE);

        final Drawable drawable = entry.drawable;
        drawable.draw(new Canvas(raster));

        if (!entry.alphaOnly) {
            return raster;
        }

        final int width = raster.getWidth();
        final int height = raster.getHeight();

        // Alpha is recomputed in strips of up to 32 rows, which bounds the extra memory: a 1000 by
        // 1000 gradient needs a 32-row float buffer rather than 1000 rows.
        final int bufSize = Math.min(32, height);
        // RGBA_F16 keeps the fractional alpha that the 8-bit raster has already rounded away; each
        // pixel is four half floats, or eight bytes.
        final Bitmap buf = Bitmap.createBitmap(width, bufSize, Bitmap.Config.RGBA_F16);
        buf.setDensity(Bitmap.DENSITY_NONE);

        final Canvas bufCanvas;
        final ByteBuffer bufData;
        boolean ditheringNotNeeded;
        try {
            bufCanvas = new Canvas(buf);
            bufData = ByteBuffer.allocate(buf.getAllocationByteCount())
                    .order(ByteOrder.nativeOrder());

            // Stays true only while every raster pixel read so far has zero red, green and blue
            // bits.
            ditheringNotNeeded = true;
            final int[] floatColors = new int[width * bufSize];
            // Capture to dither data
            final int bufBytesPerRow = buf.getRowBytes();
            // 1597334677 = 0x5F356495
            // 521288629 = 0x1f123bb5
            // 2146121005 = 0x7FEB352D
            // -2073254261 = 0x846CA68B
            for (int y = 0; y < height; y += bufSize) {
                // The last strip can be shorter: for height 100, strips start at 0, 32, 64 and 96,
                // and the last one covers 4 rows.
                final int rows = Math.min(bufSize, height - y);
                buf.eraseColor(0);
                // After erasing, the canvas is shifted up by y, so rows y to y+rows-1 of the
                // drawable land in the buffer's top rows; save and restore stop the shift from
                // accumulating across strips.
                int saveCount = bufCanvas.save();
                // Draw the next rows
                bufCanvas.translate(0, -y);
                drawable.draw(bufCanvas);
                bufCanvas.restoreToCount(saveCount);

                ((Buffer) bufData).clear();
                // Copy the pixels
                buf.copyPixelsToBuffer(bufData);
                // Copy output buffer (ARGB_8888)
                raster.getPixels(floatColors, 0, width, 0, y, width, rows);
                // Dither the pixels in place using the floating point buffer.
                for (int j = 0; j < rows; j++) {
                    // Alpha is the fourth half float of each 8-byte pixel, hence byte offset i*8 +
                    // 6 within row j, using the buffer's real row stride.
                    for (int i = 0; i < width; i++) {
                        // Read the 16-bit alpha and scale it to 0..255
                        final float floatAlpha =
                                /* skip to alpha component */
                                Half.toFloat(bufData.getShort(i * 8 + j * bufBytesPerRow + 6))
                                        * 255f;
                        // Hash-based noise, unique output for each x/y coordinate.
                        final int hash = (521288629 * i) ^ ((y + j) * 1597334677);
                        // The coordinate hash goes through alternating xor-shifts and
                        // multiplications so that neighbouring pixels get unrelated noise; a given
                        // x,y always gets the same noise, so repeated renders match.
                        final int dither = hash ^ (hash >>> 16);
                        final int dither2 = dither * 2146121005;
                        final int dither3 = dither2 ^ (dither2 >>> 15);
                        final int dither4 = (dither3 * -2073254261);
                        final int itemp = dither4 ^ (dither4 >>> 16);
                        // The low 16 bits map to noise strictly between 0 and 1. Adding it and
                        // flooring rounds up with a probability equal to the fractional part:
                        // alpha 100.3 becomes 101 where the noise is at least 0.7, about 30% of
                        // pixels, and 100 elsewhere, so the average stays near 100.3 without
                        // banding.
                        final float noise = ((itemp & 0xffff) + 0.5f) / 65536f;
                        final float dfloatAlpha = noise + floatAlpha;
                        // Dithered alpha
                        final int dstAlpha = Math.min(255, Math.max(0, (int) Math.floor(dfloatAlpha)));
                        final int color = j * width + i;
                        final int oldAlpha = floatColors[color] & 0xffffff;
                        // Despite its name, oldAlpha holds the red, green and blue bits; they are
                        // kept, and only the alpha byte is replaced.
                        ditheringNotNeeded &= oldAlpha == 0;
                        floatColors[color] = (dstAlpha << 24) | oldAlpha;
                    }
                }
                // Save them back
                raster.setPixels(floatColors, 0, width, 0, y, width, rows);
            }
        } finally {
            // Recycled even if drawing throws, which releases the float buffer's pixels.
            buf.recycle();
        }

        // Alpha-only input drawable: return an alpha-only bitmap to save memory.
        final Bitmap alphaRaster;
        // When every colour bit was zero the image carries only alpha, so an ALPHA_8 copy uses a
        // quarter of the memory and the ARGB raster is recycled.
        if (ditheringNotNeeded) {
            alphaRaster = raster.extractAlpha();
            alphaRaster.setDensity(Bitmap.DENSITY_NONE);
            raster.recycle();
        } else {
            alphaRaster = raster;
        }

        return alphaRaster;
    }

    /**
     * Holds the lock for the whole reset, so getBitmap never sees the bumped generation while
     * older entries are still queued.
     */
    public static void clearCache() {
        synchronized (lock) {
            // Remove all rasterised gradients
            bitmaps.evictAll();
            // Invalidate the gradients
            generation++;
            // Do not serve or queue gradients for the next 30 seconds
            validUntil = SystemClock.uptimeMillis() + 30_000;

            // Cancel pending
            final ArrayDeque<CacheEntry> pending = DitheredGradientCache.pending;
            // Clearing queued on each dropped entry's key keeps that key from looking permanently
            // in flight.
            while (!pending.isEmpty()) {
                final CacheEntry entry = pending.removeFirst();
                entry.key.queued = false;
            }

            // Clear mapping
            keysByDrawable.clear();
        }
    }

    /**
     * Returns the cached bitmap for this drawable, size and state, or null when none exists; null
     * also covers the post-clear pause, a blocked key, or a request that was just queued. Sizes
     * over 1440*1440 = 2,073,600 pixels are refused: 1920x1080 equals the limit and passes, while
     * 1920x1200 does not. The long product avoids int overflow for huge sizes.
     */
    public static Bitmap getBitmap(int width, int height, Drawable drawable, long stateKey,
            Supplier<Drawable> ditherableProvider,
            boolean alphaOnly) {
        // Over about 2 megapixels? Don't consider.
        if (width <= 0 || height <= 0 || ((long) width * height) > (1440 * 1440)) {
            return null;
        }

        synchronized (lock) {
            // If not usable, early return
            if (SystemClock.uptimeMillis() < validUntil) {
                return null;
            }

            final WeakHashMap<Drawable, RasterCacheKey> mapping = keysByDrawable;
            RasterCacheKey key = mapping.get(drawable);

            // When the state key or size changes, a new key with a fresh id replaces the old one,
            // so a bitmap rendered for other state is never returned.
            final long stamp = stateKey;
            if (key == null || key.stateKey != stamp
                    || key.width != width || key.height != height) {
                // Drop the old key's bitmap as well, if present.
                if (key != null) {
                    bitmaps.remove(key.id);
                }

                mapping.put(drawable, key = new RasterCacheKey(++keyCounter, stamp, width, height));
            }

            final WeightedCache bitmaps = DitheredGradientCache.bitmaps;
            Bitmap bitmap = (Bitmap) bitmaps.get(key.id);

            // Reset blocked state after a timeout
            if (bitmap == null && key.blocked && !key.blockedForever) {
                // A key blocked by queue overflow may retry 30 seconds after blockedSince; a
                // blockedForever key never does.
                if ((SystemClock.uptimeMillis() - key.blockedSince) >= 30_000L) {
                    key.blocked = false;
                }
            }

            // Not in cache; queue if appropriate.
            if (bitmap == null && !key.queued && !key.blocked) {
                // The copy is made on the calling thread under the lock; a null copy means nothing
                // is queued, and a later call tries again.
                Drawable temp = ditherableProvider.get();
                if (temp == null) {
                    // Not possible right now; return
                    return null;
                }


                // Remove other requests for the same drawable instance.
                final ArrayDeque<CacheEntry> pending = DitheredGradientCache.pending;
                pending.removeIf(new MatchPredicate(drawable, 1));

                final int maxQueue = 64; // Up to 64 pending gradient rasterisations
                // At 64 pending requests the oldest one is evicted and its key is blocked, so
                // under heavy load the least recent gradients are not retried for 30 seconds.
                if (pending.size() >= maxQueue) {
                    // Drop the oldest request
                    RasterCacheKey excessKey = pending.removeFirst().key;
                    excessKey.queued = false;
                    excessKey.blocked = true; // Block for 30 seconds
                    excessKey.blockedSince = SystemClock.uptimeMillis();
                }

                key.queued = true;
                // The entry records the current generation, so it can be told apart from requests
                // made after a later clearCache.
                pending.addLast(new CacheEntry(drawable, key, temp, alphaOnly,
                        generation));

                // Start the raster thread once
                if (!threadStarted) {
                    // Set before starting, so a later caller under the lock never starts a second
                    // thread.
                    threadStarted = true;

                    try {
                        final Thread thread = new Thread(new CacheWarmupTask(9),
                                "WaveGradientRaster");
                        thread.setDaemon(true);
                        thread.start();
                    } catch (OutOfMemoryError | SecurityException e) {
                        // If the thread cannot start, every queued key is unqueued and marked
                        // blockedForever, so those drawables are not requeued; threadStarted is
                        // reset, so a later request with a fresh key tries to start the thread
                        // again.
                        threadStarted = false;

                        while (!pending.isEmpty()) {
                            final CacheEntry entry = pending.removeFirst();
                            final RasterCacheKey key1 = entry.key;
                            // Block permanently
                            key1.queued = false;
                            key1.blocked = true;
                            key1.blockedForever = true;
                        }

                        // bitmap is null here, because this branch runs only on a cache miss.
                        return bitmap;
                    }
                }
            }
            return bitmap;
        }
    }
}
