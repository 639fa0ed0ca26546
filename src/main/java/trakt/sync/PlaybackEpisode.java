/*
 * Immutable value for one episode, carrying its own ids, its show's ids, title, year, season and
 * episode number, rating, overview and runtime.
 */
package trakt.sync;

public final class PlaybackEpisode {
    public final MediaIds ids;
    public final MediaIds showIds;
    public final String title;
    public final int year;
    public final int season;
    public final int number;
    public final double rating;
    public final String overview;
    public final long id;
    public final long runtime;

    /**
     * Sets id to 0 and passes the remaining arguments through in the same order.
     */
    public PlaybackEpisode(MediaIds mediaIds, MediaIds mediaIds2, String str, int i, int i2, int i3, double d, String str2, long j) {
        this(0L, mediaIds, mediaIds2, str, i, i2, i3, d, str2, j);
    }

    public PlaybackEpisode(long id, MediaIds mediaIds, MediaIds showIds, String title, int year, int season, int number, double rating, String overview, long runtime) {
        this.id = id;
        this.ids = mediaIds;
        this.showIds = showIds;
        this.title = title;
        this.year = year;
        this.season = season;
        this.number = number;
        this.rating = rating;
        this.overview = overview;
        this.runtime = runtime;
    }
}
