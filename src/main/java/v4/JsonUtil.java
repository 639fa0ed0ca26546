package v4;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.privavia.sync.MediaId;
import app.privavia.sync.PlaybackEntry;

/**
 * Helpers for the sync service's JSON: media identities (MediaId) read from request bodies and
 * compared, watched / playback snapshots turned into PlaybackEntry lists and looked up by media,
 * ISO timestamps, and single-value document queries.
 *
 * <p>Snapshot and response objects hold their items under "items" (or "movies", "shows",
 * "episodes", "results"). An item names its media under "movie" or "show" (with "ids"), an
 * episode under "episode" ("season", "number"), or lists watched episodes under "seasons".
 */
public final class JsonUtil {
    private static final String[] ITEM_ARRAYS = {"items", "movies", "shows", "episodes", "results"};

    private JsonUtil() {
    }

    // ── Time ────────────────────────────────────────────────────────────────────────────────

    /** ISO-8601 instant to epoch milliseconds; 0 for null, blank or unparsable text. */
    public static long parseTimestamp(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0L;
        }
        try {
            return Instant.parse(text.trim()).toEpochMilli();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long parseServerTime(String text) {
        return parseTimestamp(text);
    }

    // ── Document queries ────────────────────────────────────────────────────────────────────

    /** One column of the first row for uri; null when absent, null or the query fails. */
    public static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    public static long queryLong(Context context, Uri uri, String column, long defaultValue) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            closeQuietly(cursor);
        }
    }

    /** Closes without throwing checked failures; runtime failures still propagate. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }

    // ── Media identity ──────────────────────────────────────────────────────────────────────

    /**
     * Same type, season and episode, and the ids agree: every id both carry is equal and at
     * least one is shared.
     */
    public static boolean matches(MediaId a, MediaId b) {
        if (a == null || b == null || !a.mediaType.equals(b.mediaType)
                || !Objects.equals(a.season, b.season) || !Objects.equals(a.episode, b.episode)) {
            return false;
        }
        boolean shared = false;
        if (!a.tmdbId.isEmpty() && !b.tmdbId.isEmpty()) {
            if (!a.tmdbId.equals(b.tmdbId)) {
                return false;
            }
            shared = true;
        }
        if (!a.imdbId.isEmpty() && !b.imdbId.isEmpty()) {
            if (!a.imdbId.equals(b.imdbId)) {
                return false;
            }
            shared = true;
        }
        return shared;
    }

    public static boolean sameMedia(MediaId a, MediaId b) {
        return matches(a, b);
    }

    public static boolean sameIdentity(MediaId a, MediaId b) {
        return matches(a, b);
    }

    public static boolean canMerge(MediaId a, MediaId b) {
        return matches(a, b);
    }

    private static String externalId(JSONObject object, String idKey) {
        if (object == null) {
            return "";
        }
        JSONObject ids = object.optJSONObject("ids");
        if (ids != null) {
            return idValue(ids, idKey);
        }
        for (String key : new String[]{idKey + "_id", idKey, idKey + "id"}) {
            String value = idValue(object, key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    /** A string or numeric id, trimmed; "" when absent, blank or "null". */
    private static String idValue(JSONObject object, String key) {
        Object value = object.opt(key);
        if (value instanceof String || value instanceof Number) {
            String text = value.toString().trim();
            if (!text.isEmpty() && !"null".equalsIgnoreCase(text)) {
                return text;
            }
        }
        return "";
    }

    private static MediaId newMediaId(String type, String tmdbId, String imdbId, Integer season, Integer episode) {
        try {
            return new MediaId(type, tmdbId, imdbId, season, episode, -1L, -1L);
        } catch (Exception e) {
            return null;
        }
    }

    private static MediaId newMediaId(String type, JSONObject media, Integer season, Integer episode) {
        return newMediaId(type, externalId(media, "tmdb"), externalId(media, "imdb"), season, episode);
    }

    /** A MediaId from an "ids" object; null when the ids or the season / episode are unusable. */
    public static MediaId buildMediaId(String type, JSONObject ids, Integer season, Integer episode) {
        if (ids == null) {
            return null;
        }
        return newMediaId(type, idValue(ids, "tmdb"), idValue(ids, "imdb"), season, episode);
    }

    private static Integer optNumber(JSONObject object, String key) {
        if (object == null || !(object.opt(key) instanceof Number)) {
            return null;
        }
        return ((Number) object.opt(key)).intValue();
    }

    /**
     * The media of a queued request body: a scrobble / progress body
     * ({"movie"|"show": {"ids", "season": {"number", "episode": {"number"}}}} or a top-level
     * "episode" {"season", "number"}), or a sync body ({"movies"|"shows": [{"ids", "seasons":
     * [{"number", "episodes": [{"number"}]}]}]}, first item). Null when none is usable.
     */
    public static MediaId parseMediaId(JSONObject body) {
        if (body == null) {
            return null;
        }
        for (String type : new String[]{"movie", "show"}) {
            JSONObject media = body.optJSONObject(type);
            if (media == null) {
                continue;
            }
            Integer season = null;
            Integer episode = null;
            JSONObject seasonJson = media.optJSONObject("season");
            JSONObject episodeJson = body.optJSONObject("episode");
            if (seasonJson != null) {
                season = optNumber(seasonJson, "number");
                episode = optNumber(seasonJson.optJSONObject("episode"), "number");
            } else if (episodeJson != null) {
                season = optNumber(episodeJson, "season");
                episode = optNumber(episodeJson, "number");
            }
            return newMediaId(type, media, season, episode);
        }
        String[][] lists = {{"movies", "movie"}, {"shows", "show"}};
        for (String[] list : lists) {
            JSONArray items = body.optJSONArray(list[0]);
            JSONObject media = items == null ? null : items.optJSONObject(0);
            if (media == null) {
                continue;
            }
            Integer season = null;
            Integer episode = null;
            JSONArray seasons = media.optJSONArray("seasons");
            JSONObject seasonJson = seasons == null ? null : seasons.optJSONObject(0);
            if (seasonJson != null) {
                season = optNumber(seasonJson, "number");
                JSONArray episodes = seasonJson.optJSONArray("episodes");
                episode = optNumber(episodes == null ? null : episodes.optJSONObject(0), "number");
            }
            return newMediaId(list[1], media, season, episode);
        }
        return null;
    }

    public static MediaId readMediaId(JSONObject body) {
        return parseMediaId(body);
    }

    public static MediaId extractMediaId(JSONObject body) {
        return parseMediaId(body);
    }

    public static MediaId toMediaId(JSONObject body) {
        return parseMediaId(body);
    }

    // ── Snapshot items ──────────────────────────────────────────────────────────────────────

    private static List<JSONObject> items(JSONObject snapshot) {
        List<JSONObject> result = new ArrayList<>();
        if (snapshot == null) {
            return result;
        }
        for (String key : ITEM_ARRAYS) {
            JSONArray array = snapshot.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /** "movie" or "show" for an item, from its media object or its "type"; null if neither. */
    private static String itemType(JSONObject item) {
        if (item.optJSONObject("movie") != null) {
            return "movie";
        }
        if (item.optJSONObject("show") != null || item.optJSONObject("episode") != null) {
            return "show";
        }
        String type = item.optString("type", "");
        if ("movie".equals(type)) {
            return "movie";
        }
        if ("show".equals(type) || "episode".equals(type) || "season".equals(type)) {
            return "show";
        }
        return null;
    }

    /** True when the snapshot holds at least one item of type ("movie" or "show"). */
    public static boolean hasType(JSONObject snapshot, String type) {
        for (JSONObject item : items(snapshot)) {
            if (type.equals(itemType(item))) {
                return true;
            }
        }
        return false;
    }

    private static long firstTime(JSONObject object, String... keys) {
        if (object == null) {
            return 0L;
        }
        for (String key : keys) {
            long time = parseTimestamp(object.optString(key, ""));
            if (time > 0L) {
                return time;
            }
        }
        return 0L;
    }

    /** Runtime in minutes (1 to 1439) as milliseconds, else 0. */
    private static long duration(JSONObject media) {
        long minutes = media == null ? 0L : media.optLong("runtime", 0L);
        return minutes > 0L && minutes < 1440L ? minutes * 60000L : 0L;
    }

    /**
     * Appends the entries of one item. Watched items give one entry per listed episode (a season
     * without episodes gives a season entry, a show without seasons a show entry); an item with
     * an "episode" gives that episode. Progress is "progress_at_update", else "progress", else
     * 100 when watchedDefault is set; items without usable progress or ids are skipped.
     */
    private static void addEntries(List<PlaybackEntry> out, JSONObject item, boolean watchedDefault) {
        String type = itemType(item);
        if (type == null) {
            return;
        }
        double progress;
        Object rawProgress = !item.isNull("progress_at_update") ? item.opt("progress_at_update") : item.opt("progress");
        if (rawProgress instanceof Number && Double.isFinite(((Number) rawProgress).doubleValue())) {
            progress = Math.max(0d, Math.min(100d, ((Number) rawProgress).doubleValue()));
        } else if (watchedDefault) {
            progress = 100d;
        } else {
            return;
        }
        JSONObject episodeJson = item.optJSONObject("episode");
        JSONObject media = item.optJSONObject(type);
        if (media == null && episodeJson != null) {
            media = episodeJson.optJSONObject("show");
        }
        if (media == null) {
            return;
        }
        long itemTime = firstTime(item, "paused_at", "watched_at", "last_watched_at", "updated_at", "last_updated_at");
        long length = duration("movie".equals(type) ? media : episodeJson);
        if ("movie".equals(type)) {
            add(out, newMediaId(type, media, null, null), itemTime, progress, length);
            return;
        }
        if (episodeJson != null) {
            long time = firstTime(episodeJson, "watched_at", "last_watched_at");
            add(out, newMediaId(type, media, optNumber(episodeJson, "season"), optNumber(episodeJson, "number")),
                    time > 0L ? time : itemTime, progress, length);
            return;
        }
        JSONArray seasons = item.optJSONArray("seasons");
        if (seasons == null || seasons.length() == 0) {
            add(out, newMediaId(type, media, null, null), itemTime, progress, 0L);
            return;
        }
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject season = seasons.optJSONObject(i);
            Integer seasonNumber = optNumber(season, "number");
            if (seasonNumber == null) {
                continue;
            }
            JSONArray episodes = season.optJSONArray("episodes");
            if (episodes == null || episodes.length() == 0) {
                long time = firstTime(season, "watched_at", "last_watched_at");
                add(out, newMediaId(type, media, seasonNumber, null), time > 0L ? time : itemTime, progress, 0L);
                continue;
            }
            for (int j = 0; j < episodes.length(); j++) {
                JSONObject episode = episodes.optJSONObject(j);
                Integer number = optNumber(episode, "number");
                if (number == null) {
                    continue;
                }
                long time = firstTime(episode, "watched_at", "last_watched_at");
                add(out, newMediaId(type, media, seasonNumber, number), time > 0L ? time : itemTime, progress, duration(episode));
            }
        }
    }

    private static void add(List<PlaybackEntry> out, MediaId key, long updatedAt, double progress, long duration) {
        if (key != null) {
            out.add(new PlaybackEntry(key, updatedAt, progress, duration));
        }
    }

    private static List<PlaybackEntry> parse(JSONObject snapshot, boolean watchedDefault) {
        List<PlaybackEntry> entries = new ArrayList<>();
        for (JSONObject item : items(snapshot)) {
            addEntries(entries, item, watchedDefault);
        }
        return entries;
    }

    /** Entries of a watched or history snapshot; progress 100 unless the item gives one. */
    public static List<PlaybackEntry> parseWatched(JSONObject snapshot) {
        return parse(snapshot, true);
    }

    /** Entries of a playback snapshot; items without a progress are skipped. */
    public static List<PlaybackEntry> parsePlayback(JSONObject snapshot) {
        return parse(snapshot, false);
    }

    public static List<PlaybackEntry> parseEntries(JSONObject snapshot) {
        return parsePlayback(snapshot);
    }

    /** Progress items ({"items": [...]}) as entries. */
    public static List<PlaybackEntry> toProgressPayload(JSONObject response) {
        return parsePlayback(response);
    }

    /** Watched status items as entries. */
    public static List<PlaybackEntry> toStatusMap(JSONObject response) {
        return parseWatched(response);
    }

    /** The items of a watched snapshot, as an {"items": [...]} object. */
    public static JSONObject watchedEntries(JSONObject snapshot) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items(snapshot)) {
            array.put(item);
        }
        return new JSONObject(Collections.singletonMap("items", array));
    }

    /**
     * A playback or now-playing response as an {"items": [...]} object: its item arrays, or the
     * response itself when it is a single item, or no items.
     */
    public static JSONObject playbackEntries(JSONObject response) {
        JSONArray array = new JSONArray();
        if (response != null) {
            List<JSONObject> listed = items(response);
            if (listed.isEmpty() && itemType(response) != null) {
                array.put(response);
            }
            for (JSONObject item : listed) {
                array.put(item);
            }
        }
        return new JSONObject(Collections.singletonMap("items", array));
    }

    /** Entries of an {"items": [...]} object, indexed by media; watched items count as 100%. */
    public static LinkedHashMap<MediaId, PlaybackEntry> indexEntries(JSONObject entries) {
        return toLinkedMap(parse(entries, true));
    }

    /**
     * Entries indexed by media, in first-seen order; of two entries for the same media (same
     * MediaId.key()), the newer one is kept.
     */
    public static LinkedHashMap<MediaId, PlaybackEntry> toLinkedMap(List<PlaybackEntry> entries) {
        LinkedHashMap<MediaId, PlaybackEntry> map = new LinkedHashMap<>();
        HashMap<String, MediaId> keys = new HashMap<>();
        if (entries == null) {
            return map;
        }
        for (PlaybackEntry entry : entries) {
            MediaId existing = keys.get(entry.key.key());
            if (existing == null) {
                keys.put(entry.key.key(), entry.key);
                map.put(entry.key, entry);
            } else if (entry.updatedAt > map.get(existing).updatedAt) {
                map.put(existing, entry);
            }
        }
        return map;
    }

    public static LinkedHashMap<MediaId, PlaybackEntry> indexByKey(List<PlaybackEntry> entries) {
        return toLinkedMap(entries);
    }

    public static LinkedHashMap<MediaId, PlaybackEntry> toLookupMap(List<PlaybackEntry> entries) {
        return toLinkedMap(entries);
    }

    /** The entry for id's media, season and episode (see matches); null when none. */
    public static PlaybackEntry get(Map<?, ?> map, MediaId id) {
        if (map == null || id == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() instanceof MediaId && matches((MediaId) entry.getKey(), id)) {
                return (PlaybackEntry) entry.getValue();
            }
        }
        return null;
    }

    public static PlaybackEntry findEntry(Map<?, ?> map, MediaId id) {
        return get(map, id);
    }

    public static PlaybackEntry findRecord(Map<?, ?> map, MediaId id) {
        return get(map, id);
    }
}
