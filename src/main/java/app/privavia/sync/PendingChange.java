package app.privavia.sync;

/**
 * A scrobble or watched change waiting to be presented (WaveUtils.buildScrobbleEvent): the media,
 * when it was meant to happen, its version (the outbox binding id), the progress in percent and
 * whether it removes the playback entry (stop-like).
 */
public final class PendingChange {
    public final MediaId media;
    public final long intentAt;
    public final long version;
    public final double progress;
    public final boolean remove;

    public PendingChange(MediaId media, long intentAt, long version, double progress, boolean remove) {
        this.media = media;
        this.intentAt = intentAt;
        this.version = version;
        this.progress = progress;
        this.remove = remove;
    }
}
