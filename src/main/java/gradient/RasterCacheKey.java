package gradient;

/**
 * Key of one drawable's raster in DitheredGradientCache. id is the bitmap cache key; stateKey,
 * width and height tell whether a cached raster still fits the drawable. The flags are read and
 * written only under DitheredGradientCache.lock.
 */
public final class RasterCacheKey {
    public final long id;
    public final long stateKey;
    public final int width;
    public final int height;
    /** A request for this key is waiting in the pending queue. */
    public boolean queued;
    /** Not queued again until 30 seconds after blockedSince, or never when blockedForever. */
    public boolean blocked;
    public boolean blockedForever;
    public long blockedSince;

    public RasterCacheKey(long id, long stateKey, int width, int height) {
        this.id = id;
        this.stateKey = stateKey;
        this.width = width;
        this.height = height;
    }
}
