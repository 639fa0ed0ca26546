package app.dao;

/**
 * One watched item read for an import: the media it refers to and when it was watched.
 */
public final class MediaEntry {
    public final MediaRef media;
    public final long watchedAtMillis;

    public MediaEntry(MediaRef media, long watchedAtMillis) {
        this.media = media;
        this.watchedAtMillis = watchedAtMillis;
    }
}
