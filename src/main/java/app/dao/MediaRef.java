/*
 * Holds one validated reference to a movie, show or anime: its sanitized external ids, an optional
 * season and episode, and the local playlist and content ids. The constructor rejects bad input,
 * so every instance has a valid type and at least one usable id. fromJson reads back what toJson
 * writes, and fromSimklIds builds a bare reference from a Simkl ids object. The remaining methods
 * render the reference as Simkl ids, progress and history payloads, or string keys.
 */
package app.dao;

import com.google.protobuf.ThrowHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaRef {
    public final String type;
    public final String simklId;
    public final String tmdbId;
    public final String imdbId;
    public final String tvdbId;
    public final Integer season;
    public final Integer episode;
    public final long playlistId;
    public final long contentId;
    public final boolean tvdbCoordinates;

    public MediaRef(String type, String simklId, String tmdbId, String imdbId, String tvdbId,
             Integer season, Integer episode, long playlistId, long contentId, boolean tvdbCoordinates) {
        if (!"movie".equals(type) && !"show".equals(type) && !"anime".equals(type)) {
            ThrowHelper.throwIllegalArgument("invalid_media_type");
            throw null;
        }
        this.type = type;
        // Any value that is not a positive decimal of up to 19 digits becomes "", so ids like "0",
        // "-5" or "abc" count as absent.
        this.simklId = sanitizeNumericId(simklId);
        this.tmdbId = sanitizeNumericId(tmdbId);
        this.tvdbId = sanitizeNumericId(tvdbId);
        // An IMDb id is kept only if it is "tt" followed by digits, for example "tt0133093";
        // anything else is stored as "".
        imdbId = imdbId == null || !imdbId.matches("tt[0-9]+") ? "" : imdbId;
        this.imdbId = imdbId;
        // This check runs after sanitizing. For example, simkl "0" with tmdb "abc" and no other
        // ids leaves every id empty and is rejected.
        if (this.simklId.isEmpty() && this.tmdbId.isEmpty() && imdbId.isEmpty() && this.tvdbId.isEmpty()) {
            ThrowHelper.throwIllegalArgument("missing_media_id");
            throw null;
        }
        // Season 0 is accepted, negatives are not, and a movie may not carry any season.
        if (season != null && (season < 0 || "movie".equals(type))) {
            ThrowHelper.throwIllegalArgument("invalid_season");
            throw null;
        }
        // An episode needs a season and must be 1 or more, so a non-null episode always implies a
        // non-null season. MediaMatcher and progressJson rely on this.
        if (episode != null && (season == null || episode < 1)) {
            ThrowHelper.throwIllegalArgument("invalid_episode");
            throw null;
        }
        this.season = season;
        this.episode = episode;
        this.playlistId = playlistId;
        this.contentId = contentId;
        this.tvdbCoordinates = tvdbCoordinates;
    }

    /**
     * Reads the shape that toJson writes. A missing or JSON-null season or episode becomes null,
     * and playlist and content default to -1. A JSONException is rethrown unchecked, and
     * constructor validation errors propagate to the caller.
     */
    public static MediaRef fromJson(JSONObject json) {
        try {
            JSONObject ids = json.getJSONObject("ids");
            return new MediaRef(
                json.getString("type"),
                readTrimmedId(ids, "simkl"),
                readTrimmedId(ids, "tmdb"),
                readTrimmedId(ids, "imdb"),
                readTrimmedId(ids, "tvdb"),
                json.isNull("season") ? null : json.getInt("season"),
                json.isNull("episode") ? null : json.getInt("episode"),
                json.optLong("playlist", -1),
                json.optLong("content", -1),
                json.optBoolean("tvdb_coordinates", false)
            );
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null rather than throwing when the object or its "ids" is missing, or when the
     * constructor rejects the input (for example, no usable id). It also falls back to the
     * "simkl_id" key when "simkl" is empty.
     */
    public static MediaRef fromSimklIds(JSONObject mediaObject, String fallbackType) {
        if (mediaObject == null) {
            return null;
        }
        JSONObject ids = mediaObject.optJSONObject("ids");
        if (ids == null) {
            return null;
        }
        try {
            String simklId = readTrimmedId(ids, "simkl");
            if (simklId.isEmpty()) {
                simklId = readTrimmedId(ids, "simkl_id");
            }
            return new MediaRef(
                fallbackType,
                simklId,
                readTrimmedId(ids, "tmdb"),
                readTrimmedId(ids, "imdb"),
                readTrimmedId(ids, "tvdb"),
                null,
                null,
                -1,
                -1,
                false
            );
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static String sanitizeNumericId(String value) {
        // The regex allows 19 digits, which can exceed Long.MAX_VALUE. For example,
        // "9999999999999999999" makes parseLong throw, and it falls through to "".
        if (value != null && value.matches("[1-9][0-9]{0,18}")) {
            try {
                if (Long.parseLong(value) > 0) {
                    return value;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return "";
    }

    /**
     * A missing key, a JSON null or the literal text "null" in any case all give "". Numeric
     * values come back as their string form, and surrounding whitespace is trimmed.
     */
    public static String readTrimmedId(JSONObject ids, String key) {
        if (ids == null || ids.isNull(key)) {
            return "";
        }
        String value = ids.optString(key, "").trim();
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * Empty ids are left out. The Simkl id is written as a number, which cannot fail because the
     * constructor already limited it to a positive long; the other ids stay strings.
     */
    public JSONObject idsJson() throws JSONException {
        JSONObject ids = new JSONObject();
        if (!simklId.isEmpty()) ids.put("simkl", Long.parseLong(simklId));
        if (!tmdbId.isEmpty()) ids.put("tmdb", tmdbId);
        if (!imdbId.isEmpty()) ids.put("imdb", imdbId);
        if (!tvdbId.isEmpty()) ids.put("tvdb", tvdbId);
        return ids;
    }

    /**
     * Progress must be finite and within 0 to 100, and shows and anime need an episode. The value
     * is truncated to two decimals, so 42.137 becomes 42.13.
     */
    public JSONObject progressJson(double progress) throws JSONException {
        if (!Double.isFinite(progress) || progress < 0d || progress > 100d) {
            ThrowHelper.throwIllegalArgument("invalid_progress");
            return null;
        }
        if (!"movie".equals(type) && episode == null) {
            ThrowHelper.throwIllegalArgument("episode_required");
            return null;
        }
        JSONObject json = new JSONObject()
            .put(type, new JSONObject().put("ids", idsJson()))
            .put("progress", BigDecimal.valueOf(progress).setScale(2, RoundingMode.DOWN));
        if (episode != null) {
            json.put("episode", new JSONObject().put("season", season).put("number", episode));
        }
        return json;
    }

    /**
     * The keys written here are the ones fromJson reads back.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                .put("type", type)
                .put("ids", idsJson())
                .put("season", season)
                .put("episode", episode)
                .put("playlist", playlistId)
                .put("content", contentId)
                .put("tvdb_coordinates", tvdbCoordinates);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Example: a show with simkl id 123, season 1, episode 2 and TVDB coordinates gives
     * "show:simkl:123:s1:e2:tvdb".
     */
    public String fullKey() {
        return baseKey()
            + (season == null ? "" : ":s" + season)
            + (episode == null ? "" : ":e" + episode)
            + (tvdbCoordinates ? ":tvdb" : "");
    }

    /**
     * Nests ids, then seasons[], then episodes[], as deep as season and episode allow, and puts
     * the action pair at the deepest level. Anime is filed under "shows" just as shows are.
     */
    public JSONObject toHistoryJson(String actionKey, String actionValue) throws JSONException {
        JSONObject remote = new JSONObject().put("ids", idsJson());
        if (tvdbCoordinates) remote.put("use_tvdb_anime_seasons", true);
        JSONObject target = remote;
        if (season != null) {
            JSONObject seasonJson = new JSONObject().put("number", season);
            remote.put("seasons", new JSONArray().put(seasonJson));
            target = seasonJson;
            if (episode != null) {
                JSONObject episodeJson = new JSONObject().put("number", episode);
                seasonJson.put("episodes", new JSONArray().put(episodeJson));
                target = episodeJson;
            }
        }
        if (actionKey != null) target.put(actionKey, actionValue);
        return new JSONObject().put(
            "movie".equals(type) ? "movies" : "shows",
            new JSONArray().put(remote)
        );
    }

    /**
     * Keeps every id and flag and drops only the season and episode.
     */
    public MediaRef withoutSeasonEpisode() {
        return new MediaRef(
            type,
            simklId,
            tmdbId,
            imdbId,
            tvdbId,
            null,
            null,
            playlistId,
            contentId,
            tvdbCoordinates
        );
    }

    /**
     * Picks the first non-empty id in the order simkl, tmdb, imdb, tvdb. The constructor
     * guarantees at least one is set, so the tvdb fallback is never empty, as in "movie:tmdb:603".
     */
    public String baseKey() {
        String id;
        if (!simklId.isEmpty()) id = "simkl:" + simklId;
        else if (!tmdbId.isEmpty()) id = "tmdb:" + tmdbId;
        else if (!imdbId.isEmpty()) id = "imdb:" + imdbId;
        else id = "tvdb:" + tvdbId;
        return type + ":" + id;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged. Its RuntimeException return
        // type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
