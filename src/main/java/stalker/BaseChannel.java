package stalker;

/**
 * One VOD film or series of a Stalker portal as PortalClient parses it. The fields carry the names
 * of the FilmEntity fields they are copied to (see StalkerMapper.toFilm); the portal value each
 * holds is given beside it.
 */
public abstract class BaseChannel {
    /** Portal id ("id", "movie_id", ...). */
    public final String providerId;
    /** Local numeric id, unique within the vod or series scope. */
    public final int id;
    /** "name" / "title". */
    public final String title;
    /** Category id. */
    public final String description;
    /** Cover URL. */
    public final String releaseDate;
    /** Backdrop URL. */
    public final String subtitleUrl;
    /** Description text. */
    public final String imageUrl;
    /** Rating. */
    public final String posterUrl;
    /** Year, or null. */
    public final Integer score;
    /** Director. */
    public final String streamUrl;
    /** Actors. */
    public final String tmdbId;
    /** Genres. */
    public final String director;
    /** Duration. */
    public final String cast;
    /** Release date. */
    public final String writer;
    /** TMDB id. */
    public final String trailerUrl;
    /** Container extension. */
    public final String studio;
    /** Time added, in seconds. */
    public final int episodeCount;

    public BaseChannel(String providerId, int id, String title, String description, String releaseDate,
                       String subtitleUrl, String imageUrl, String posterUrl, Integer score, String streamUrl,
                       String tmdbId, String director, String cast, String writer, String trailerUrl,
                       String studio, int episodeCount) {
        this.providerId = providerId;
        this.id = id;
        this.title = title;
        this.description = description;
        this.releaseDate = releaseDate;
        this.subtitleUrl = subtitleUrl;
        this.imageUrl = imageUrl;
        this.posterUrl = posterUrl;
        this.score = score;
        this.streamUrl = streamUrl;
        this.tmdbId = tmdbId;
        this.director = director;
        this.cast = cast;
        this.writer = writer;
        this.trailerUrl = trailerUrl;
        this.studio = studio;
        this.episodeCount = episodeCount;
    }
}
