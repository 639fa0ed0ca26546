/*
 * Holds a validated movie or show reference and turns it into the JSON bodies for progress and
 * sync requests. The constructor turns malformed ids into empty strings and rejects the object
 * only when no id is left or the season and episode do not fit the media type. key, progressBody,
 * syncBody and ids all read the same final fields and rely on those checks: tmdbId and imdbId are
 * never null, and a season or episode is set only for shows.
 */
package app.privavia.sync;

import com.google.protobuf.ThrowHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaId {
    public final String mediaType;
    public final String tmdbId;
    public final String imdbId;
    public final Integer season;
    public final Integer episode;
    public final long playlistId;
    public final long contentId;

    public MediaId(String mediaType, String str2, String str3, Integer num, Integer num2, long playlistId, long contentId) {
        String str4 = "";
        // A failed check never yields an object: if ThrowHelper.throwIllegalArgument returns, throw null still throws
        if (!"movie".equals(mediaType) && !"show".equals(mediaType)) {
            ThrowHelper.throwIllegalArgument("invalid_media_type");
            throw null;
        }
        this.mediaType = mediaType;
        // A tmdb id must be a positive decimal without leading zeros; anything else, such as 007
        // or an empty string, becomes empty here instead of failing.
        if (str2 == null || !str2.matches("[1-9][0-9]*")) {
            str2 = str4;
        }
        this.tmdbId = str2;
        if (str3 == null || !str3.matches("tt[0-9]+")) {
            str3 = str4;
        }
        this.imdbId = str3;
        // Fails only when both ids were dropped, e.g. tmdb abc with imdb null.
        if (str2.isEmpty() && str3.isEmpty()) {
            ThrowHelper.throwIllegalArgument("missing_media_id");
            throw null;
        }
        if (num != null && (num.intValue() < 0 || !"show".equals(mediaType))) {
            ThrowHelper.throwIllegalArgument("invalid_season");
            throw null;
        }
        // An episode needs a non-negative season, a number of at least 1 and a show; season 0 with
        // episode 3 passes, while an episode without a season fails.
        if (num2 != null && (num == null || num.intValue() < 0 || num2.intValue() <= 0 || !"show".equals(mediaType))) {
            ThrowHelper.throwIllegalArgument("invalid_episode");
            throw null;
        }
        this.season = num;
        this.episode = num2;
        this.playlistId = playlistId;
        this.contentId = contentId;
    }

    public final boolean hasEpisode() {
        return this.episode != null;
    }

    public final String key() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.mediaType);
        stringBuilder.append(":");
        // The tmdb id wins when both ids exist. A show with tmdb 42, season 1 and episode 2 gives
        // show:tmdb:42:s1:e2, and a movie with only imdb tt1 gives movie:imdb:tt1.
        stringBuilder.append(this.tmdbId.isEmpty() ? "imdb:" + this.imdbId : "tmdb:" + this.tmdbId);
        stringBuilder.append(this.season == null ? "" : ":s" + this.season);
        stringBuilder.append(this.episode != null ? ":e" + this.episode : "");
        return stringBuilder.toString();
    }

    public final JSONObject progressBody(double progress) throws JSONException {
        // NaN and infinities fail isFinite, and the range is inclusive, so 0 and 100 are accepted
        // while 100.01 throws invalid_progress.
        if (Double.isFinite(progress) && !(progress < 0.0) && !(progress > 100.0)) {
            JSONObject jSONObject = new JSONObject().put("ids", ids());
            if (hasEpisode()) {
                jSONObject.put("season",
                        new JSONObject().put("number", this.season).put("episode", new JSONObject().put("number", this.episode)));
            }
            String type = this.mediaType;
            if ("show".equals(type) && !hasEpisode()) {
                ThrowHelper.throwIllegalArgument("episode_required");
                return null;
            }
            // Truncated, not rounded, to two places: 33.339 becomes 33.33.
            BigDecimal decimal = BigDecimal.valueOf(progress).setScale(2, RoundingMode.DOWN);
            return new JSONObject().put(type, jSONObject).put("progress", decimal);
        }
        ThrowHelper.throwIllegalArgument("invalid_progress");
        return null;
    }

    public final JSONObject syncBody(Object value, String field) {
        try {
            JSONObject put = new JSONObject().put("ids", ids());
            JSONObject jSONObject;
            if (this.season != null) {
                jSONObject = new JSONObject().put("number", this.season);
                put.put("seasons", new JSONArray().put(jSONObject));
                if (this.episode != null) {
                    JSONObject episodeObject = new JSONObject().put("number", this.episode);
                    jSONObject.put("episodes", new JSONArray().put(episodeObject));
                    jSONObject = episodeObject;
                }
            } else {
                jSONObject = put;
            }
            // The value goes on the most specific level: episode, season or the media itself
            if (field != null) {
                jSONObject.put(field, value);
            }
            // A movie goes under movies and every other type, which after the constructor can only
            // be show, goes under shows, each as a one-element array.
            return new JSONObject().put("movie".equals(this.mediaType) ? "movies" : "shows", new JSONArray().put(put));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final JSONObject ids() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        if (!this.tmdbId.isEmpty()) {
            // The regex sets no length limit, so a digit string beyond the long range makes
            // parseLong throw NumberFormatException.
            jSONObject.put("tmdb", Long.parseLong(this.tmdbId));
        }
        if (!this.imdbId.isEmpty()) {
            jSONObject.put("imdb", this.imdbId);
        }
        return jSONObject;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
