/*
 * Maps a JSON record for a media id into a CandidateItem, and builds a text key identifying that
 * id. Title, overview, date and rating are each read from alternative JSON keys, so records of
 * different shapes map the same way.
 */
package app.ui;

import org.json.JSONObject;

import app.privavia.sync.MediaId;
import app.playback.MediaUtils;
import app.ratings.CandidateItem;

public final class TmdbMovieMapper {
    public final long timestamp;
    public final MediaId source;
    public final JSONObject json;
    public final double rating;
    public final int dbId;

    public TmdbMovieMapper(MediaId source, JSONObject json, double rating, long timestamp, int dbId) {
        this.source = source;
        this.json = json;
        this.rating = rating;
        this.timestamp = timestamp;
        this.dbId = dbId;
    }

    /**
     * Returns null when the tmdbId string is not an integer.
     */
    public CandidateItem toMovie() {
        int id;
        try {
            id = Integer.parseInt(this.source.tmdbId);
        } catch (NumberFormatException unused) {
            return null;
        }
        double voteAverage = this.json.optDouble("vote_average", -1.0d);
        // Without vote_average, score is divided by 10, so score 73 gives 7.3 and a missing score
        // gives 0. The result is then clamped to 0 to 10, with NaN or infinity treated as 0.
        if (voteAverage < 0.0d) {
            voteAverage = this.json.optDouble("score", 0.0d) / 10.0d;
        }
        String title = title();
        String overview = MediaUtils.optFirstNonNullString(this.json, "overview", "description");
        String releaseDate = releaseDate();
        double clamped = Math.min(10.0d, Math.max(0.0d, Double.isFinite(voteAverage) ? voteAverage : 0.0d));
        String poster = MediaUtils.resolveImageUrl("poster", "poster_path", "w500", this.json);
        String backdrop = MediaUtils.resolveImageUrl("backdrop", "backdrop_path", "w1280", this.json);
        return new CandidateItem(clamped, id, title, overview, releaseDate, poster, backdrop);
    }

    public String releaseDate() {
        String date = MediaUtils.optFirstNonNullString(this.json, "release_date", "first_air_date", "released");
        // Full-date keys are tried first; a year key is used only when they yield an empty string.
        return date.isEmpty() ? MediaUtils.optFirstNonNullString(this.json, "release_year", "year") : date;
    }

    public String uniqueKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.source.mediaType).append(":");
        // Falls back to the imdb id when the tmdb id is empty. For example, a media type printing
        // as movie with tmdbId 42 gives movie:tmdb:42.
        sb.append(!this.source.tmdbId.isEmpty() ? "tmdb:" + this.source.tmdbId : "imdb:" + this.source.imdbId);
        return sb.toString();
    }

    public String title() {
        return MediaUtils.optFirstNonNullString(this.json, "title", "name");
    }
}
