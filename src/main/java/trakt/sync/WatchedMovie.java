package trakt.sync;

/**
 * A movie of the profile's Trakt watched list; lastWatchedAt is the ISO time as Trakt sends it.
 */
public final class WatchedMovie {
    public final MediaIds ids;
    public final String title;
    public final int year;
    public final String lastWatchedAt;

    public WatchedMovie(MediaIds ids, String title, int year, String lastWatchedAt) {
        this.ids = ids;
        this.title = title;
        this.year = year;
        this.lastWatchedAt = lastWatchedAt;
    }
}
