package trakt.sync;

import app.ui.ContentType;

/**
 * One queued Trakt action as TraktActionExecutor.processAction reads it from the queue's payload, and
 * the normalize helper the sync code uses for ids and titles.
 */
public final class TitleUtils {
    public final int actionCode;
    public final ContentType contentType;
    public final MediaIds ids;
    public final String watchedAt;
    public final Integer season;
    public final Integer number;
    public final int progress;
    public final String movieTitle;
    public final Integer releaseYear;
    /** The show's title (payload "showTitle"); TraktSyncTask looks it up when it is absent. */
    public final String episodeTitle;
    public final Integer showYear;
    public final long userId;
    /** The queue entry's playlist id; matched against a film's or series' playlist column. */
    public final long playbackId;

    public TitleUtils(int actionCode, ContentType contentType, MediaIds ids, String watchedAt, Integer season,
            Integer number, int progress, String movieTitle, Integer releaseYear, String episodeTitle,
            Integer showYear, long userId, long playbackId) {
        this.actionCode = actionCode;
        this.contentType = contentType;
        this.ids = ids;
        this.watchedAt = watchedAt;
        this.season = season;
        this.number = number;
        this.progress = progress;
        this.movieTitle = movieTitle;
        this.releaseYear = releaseYear;
        this.episodeTitle = episodeTitle;
        this.showYear = showYear;
        this.userId = userId;
        this.playbackId = playbackId;
    }

    /**
     * The value trimmed, or null when it is null, blank or the literal "null" that optString gives
     * for a JSON null.
     */
    public static String normalize(String value) {
        return MediaIds.nullIfBlank(value);
    }
}
