package app.privavia.sync;

/**
 * One remote watched or playback record: the media it is for, when the server last changed it,
 * the progress in percent and the duration.
 */
public final class PlaybackEntry {
    public final MediaId key;
    public final long updatedAt;
    public final double progress;
    public final long duration;

    public PlaybackEntry(MediaId key, long updatedAt, double progress, long duration) {
        this.key = key;
        this.updatedAt = updatedAt;
        this.progress = progress;
        this.duration = duration;
    }
}
