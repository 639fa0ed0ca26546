package app.series;

import android.text.TextUtils;

import app.ratings.EpisodeUpdate;
import app.ratings.FeatureFlags;
import app.ratings.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TMDB details of one season of a series, for the series details screen's season prefetch
 * (app.epg3.DetailsSupplier). The result is a RequestParams: kind is the season number,
 * profileName the season's poster (the season image and the episode cards' fallback), url its
 * name, and headers maps each episode number to its EpisodeUpdate.
 * Nothing found gives empty values, which the season update step (SerieUpdateTask kind 5) skips.
 */
public final class SerieSourceResolver {

    private SerieSourceResolver() {
    }

    /**
     * Season details for a local playlist's series. The update step applies them with the local
     * rules (runtime and air date always taken).
     */
    public static RequestParams localSerie(int season, String tmdbId, String language) {
        return fetchSeason(season, tmdbId, language);
    }

    /**
     * Season details for a provider's series. The update step applies them with the provider
     * rules (runtime only where none is known, no air date).
     */
    public static RequestParams remoteSerie(int season, String tmdbId, String language) {
        return fetchSeason(season, tmdbId, language);
    }

    /** GET tv/{id}/season/{season} in language; runs on the calling thread. */
    static RequestParams fetchSeason(int season, String tmdbId, String language) {
        HashMap episodes = new HashMap();
        String id = tmdbId == null ? null : tmdbId.trim();
        if (season < 0 || !FeatureFlags.isEnabled() || !FeatureFlags.isNumericId(id)) {
            return new RequestParams(season, null, null, episodes);
        }
        JSONObject json = FeatureFlags.getJson("tv/" + id + "/season/" + season,
                FeatureFlags.params("language", language));
        if (json == null) {
            return new RequestParams(season, null, null, episodes);
        }
        JSONArray list = json.optJSONArray("episodes");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || !item.has("episode_number")) {
                    continue;
                }
                EpisodeUpdate update = new EpisodeUpdate();
                update.title = text(item.optString("name", null));
                update.imageUrl = text(FeatureFlags.imageUrl("w300", item.optString("still_path", null)));
                update.plot = text(item.optString("overview", null));
                update.airDate = text(item.optString("air_date", null));
                update.runtimeMinutes = Math.max(0, item.optInt("runtime", 0));
                episodes.put(item.optInt("episode_number"), update);
            }
        }
        String name = FeatureFlags.normalizeText(json.optString("name", null));
        String poster = FeatureFlags.imageUrl("w342", json.optString("poster_path", null));
        return new RequestParams(season, name, poster, episodes);
    }

    /** EpisodeUpdate's "no value" is the empty text. */
    private static String text(String value) {
        String normalized = FeatureFlags.normalizeText(value);
        return TextUtils.isEmpty(normalized) ? "" : normalized;
    }
}
