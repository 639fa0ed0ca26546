package app.privavia.sync;

import android.text.TextUtils;

import app.onboarding.callbacks.LatencyCache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.JsonUtil;

/**
 * The account's remote watched list, as the import and its preview read it (the watched snapshot
 * of /sync/watched, loaded whole): which media it already holds, and which media types it can only
 * match by IMDb id. cache holds the media types the list holds; mapper those of them whose every
 * entry carries a TMDB id, so local items known by their TMDB id alone are matched without a
 * lookup.
 */
public final class WatchedIndex {
    public final PrivaViaRepository repository;
    public final LatencyCache session;
    public final LinkedHashMap<MediaId, PlaybackEntry> entries;
    public final LinkedHashSet<String> cache = new LinkedHashSet<>();
    public final LinkedHashSet<String> mapper = new LinkedHashSet<>();

    public WatchedIndex(PrivaViaRepository repository, LatencyCache session, JSONObject snapshot) {
        this.repository = repository;
        this.session = session;
        this.entries = JsonUtil.indexEntries(JsonUtil.watchedEntries(snapshot));
        LinkedHashSet<String> withoutTmdb = new LinkedHashSet<>();
        for (MediaId id : entries.keySet()) {
            cache.add(id.mediaType);
            if (id.tmdbId.isEmpty()) {
                withoutTmdb.add(id.mediaType);
            }
        }
        for (String mediaType : cache) {
            if (!withoutTmdb.contains(mediaType)) {
                mapper.add(mediaType);
            }
        }
    }

    /** The list already holds this media (same type, season and episode, and a shared id). */
    public boolean hasCachedEntry(MediaId item) {
        return JsonUtil.findEntry(entries, item) != null;
    }

    /**
     * The item can be matched against the list: it has an IMDb id, or its TMDB id is enough
     * because no entry of its type lacks one.
     */
    public boolean isFiltered(MediaId item) {
        return !item.imdbId.isEmpty() || (!item.tmdbId.isEmpty() && (!cache.contains(item.mediaType) || mapper.contains(item.mediaType)));
    }

    /**
     * The media of one type that the account's search finds for these ids of idType ("tmdb"),
     * each with its "ids"; null when the answer holds no list.
     */
    public JSONArray fetchItems(String idType, String mediaType, List<String> ids) {
        String path = "/search/" + idType + "/" + TextUtils.join(",", ids) + "?type=" + mediaType;
        JSONObject response = (JSONObject) repository.callApi(session, "GET", path, null).purchase;
        return response == null ? null : response.optJSONArray("items");
    }

    /** The idType id of a search or list item, from its own "ids" or its media's; "" without one. */
    public static String extractId(JSONObject item, String idType) {
        JSONObject ids = item.optJSONObject("ids");
        for (String type : new String[]{"movie", "show"}) {
            JSONObject media = item.optJSONObject(type);
            if (ids == null && media != null) {
                ids = media.optJSONObject("ids");
            }
        }
        if (ids == null) {
            return "";
        }
        Object value = ids.opt(idType);
        return value instanceof String || value instanceof Number ? value.toString().trim() : "";
    }
}
