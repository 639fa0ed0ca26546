package trakt.sync;

public final class MediaItem2 {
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
     * Same as the full constructor with id 0.
     */
    public MediaItem2(MediaIds mediaIds, MediaIds mediaIds2, String str, int i, int i2, int i3, double d, String str2, long j) {
        this(0L, mediaIds, mediaIds2, str, i, i2, i3, d, str2, j);
    }

    /**
     * Parameters after the two id sets are title, year, season, number, rating, overview, runtime.
     */
    public MediaItem2(long j, MediaIds mediaIds, MediaIds mediaIds2, String str, int i, int i2, int i3, double d, String str2, long j2) {
        this.id = j;
        this.ids = mediaIds;
        this.showIds = mediaIds2;
        this.title = str;
        this.year = i;
        this.season = i2;
        this.number = i3;
        this.rating = d;
        this.overview = str2;
        this.runtime = j2;
    }
}
