/*
 * Immutable record of one queued rasterisation request: it holds the requesting drawable weakly,
 * the copy to draw strongly, the cache key, whether only alpha matters, and the cache generation
 * current when the request was queued.
 */
package gradient;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public final class CacheEntry {
    public final WeakReference<Drawable> drawableRef;
    public final RasterCacheKey key;
    public final Drawable drawable;
    public final boolean alphaOnly;
    public final long generation;

    public CacheEntry(Drawable target, RasterCacheKey key,
            Drawable temp, boolean alphaOnly, long gen) {
        this.drawableRef = new WeakReference<>(target);
        this.key = key;
        this.drawable = temp;
        this.alphaOnly = alphaOnly;
        this.generation = gen;
    }
}
