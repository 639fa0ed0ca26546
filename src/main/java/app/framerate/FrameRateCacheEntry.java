package app.framerate;

/** One stream URL's cached frame rate: the rate, its source label and rank, and when it was stored. */
public final class FrameRateCacheEntry {
    public final float fps;
    public final String label;
    public final int rank;
    public final long timestamp;

    public FrameRateCacheEntry(float fps, String label, int rank, long timestamp) {
        this.fps = fps;
        this.label = label;
        this.rank = rank;
        this.timestamp = timestamp;
    }
}
