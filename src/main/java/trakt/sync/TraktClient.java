package trakt.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.ContentType;

import com.albevo.wave_iptv.MyApplication;
import com.albevo.wavetvplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lastSession.ActionCodes;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's client for Trakt's public HTTP API (https://api.trakt.tv, API version 2). Every call
 * sends the app's client id (string resource trakt_client_id) as trakt-api-key and, when a token
 * is given, the user's OAuth access token as a Bearer Authorization header. A status outside 2xx
 * raises TraktHttpException with the status and the response body.
 */
public final class TraktClient {

    public static final String API_BASE = "https://api.trakt.tv";
    public static final String API_VERSION = "2";

    /** Episode ids by "showKey|s:season|e:number", filled by the scrobble path. */
    public static final ConcurrentHashMap<String, MediaIds> episodeIdsCache = new ConcurrentHashMap<>();
    /** Parsed shows (AccountHolder) by their ids' key, filled by parseShow. */
    public static final ConcurrentHashMap<String, AccountHolder> showKeyCache = new ConcurrentHashMap<>();
    /** Ids completed by a lookup, by the key of the ids asked for. */
    private static final ConcurrentHashMap<String, MediaIds> resolvedIdsCache = new ConcurrentHashMap<>();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int LIST_LIMIT = 100;

    private static volatile OkHttpClient httpClient;

    public TraktClient() {
    }

    private static OkHttpClient client() {
        OkHttpClient client = httpClient;
        if (client == null) {
            synchronized (TraktClient.class) {
                client = httpClient;
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    httpClient = client;
                }
            }
        }
        return client;
    }

    /**
     * The app's Trakt client id: the setting "trakt_client_id", else the string resource; empty when
     * the build has none.
     */
    public static String clientId() {
        Context context = MyApplication.appContext();
        return setting("trakt_client_id", context.getString(R.string.trakt_client_id)).trim();
    }

    /** The app's Trakt client secret: the setting "trakt_client_secret", else the string resource. */
    public static String clientSecret() {
        Context context = MyApplication.appContext();
        return setting("trakt_client_secret", context.getString(R.string.trakt_client_secret)).trim();
    }

    /** A setting of the app's preferences ("IPTVPrefs"), or fallback when it is not set. */
    private static String setting(String key, String fallback) {
        return MyApplication.appContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString(key, fallback);
    }

    /** Trakt can be used only when the build carries both a client id and a client secret. */
    public static boolean isConfigured() {
        return !clientId().isEmpty() && !clientSecret().isEmpty();
    }

    /**
     * "sync/watchlist" gives "https://api.trakt.tv/sync/watchlist" (the host from the setting
     * "trakt_api_base", default API_BASE); a leading slash is dropped.
     */
    public static String buildApiUrl(String path) {
        String relative = path == null ? "" : path;
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return setting("trakt_api_base", API_BASE) + "/" + relative;
    }

    private static Request.Builder newRequest(String url, String token) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("trakt-api-version", API_VERSION)
                .header("trakt-api-key", clientId());
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    /**
     * Runs the request and returns the response headers and body text. A transport failure is
     * reported as a TraktHttpException with status 0 and the failure's message.
     */
    private static Object[] execute(Request request) throws TraktHttpException {
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            int status = response.code();
            if (status < 200 || status > 299) {
                throw new TraktHttpException(status, text);
            }
            return new Object[]{response.headers(), text};
        } catch (TraktHttpException e) {
            throw e;
        } catch (IOException e) {
            throw new TraktHttpException(0, e.getMessage());
        }
    }

    private static Request buildRequest(String url, String method, String token, JSONObject body) {
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(body.toString(), JSON);
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            requestBody = RequestBody.create("", JSON);
        }
        return newRequest(url, token).method(method, requestBody).build();
    }

    /**
     * Sends method to url with the optional JSON body. An empty response (204) gives an empty
     * object; an array response is returned under "items".
     */
    public static JSONObject requestJson(String url, String method, String token, JSONObject body)
            throws JSONException, TraktHttpException {
        String text = (String) execute(buildRequest(url, method, token, body))[1];
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof JSONArray) {
            return new JSONObject().put("items", value);
        }
        throw new JSONException("not a JSON object");
    }

    /** GETs url and returns its array; an empty response gives an empty array. */
    public static JSONArray requestJsonArray(String url, String token) throws JSONException, TraktHttpException {
        String text = (String) execute(buildRequest(url, "GET", token, null))[1];
        if (text == null || text.trim().isEmpty()) {
            return new JSONArray();
        }
        return new JSONArray(text);
    }

    /**
     * Starts Trakt's device authentication: POST oauth/device/code with the client id. The result
     * holds the device code the app polls with, the user code and the verification URL.
     */
    public static DeviceCode requestDeviceCode() throws IOException, JSONException {
        JSONObject body = new JSONObject().put("client_id", clientId());
        JSONObject json = requestJson(buildApiUrl("oauth/device/code"), "POST", null, body);
        return new DeviceCode(json.getString("device_code"), json.getString("user_code"),
                json.getString("verification_url"));
    }

    /**
     * Trades a refresh token for a new access token: POST oauth/token with grant_type
     * refresh_token. The answer holds access_token, refresh_token and expires_in (seconds).
     */
    public static JSONObject refreshAccessToken(String refreshToken) throws JSONException, TraktHttpException {
        JSONObject body = new JSONObject()
                .put("refresh_token", refreshToken)
                .put("client_id", clientId())
                .put("client_secret", clientSecret())
                .put("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                .put("grant_type", "refresh_token");
        return requestJson(buildApiUrl("oauth/token"), "POST", null, body);
    }

    // ---- ids and small helpers ----

    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static String firstNonBlank(String first, String second) {
        String value = trimToNull(first);
        return value != null ? value : trimToNull(second);
    }

    /** "42" gives 42; null, blank or non-numeric text gives null. */
    public static Long parseLongOrNull(String value) {
        String trimmed = trimToNull(value);
        if (trimmed == null) {
            return null;
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Trakt's ids object; numeric ids are sent as numbers, slug and imdb as strings. */
    public static JSONObject idsToJson(MediaIds ids) throws JSONException {
        JSONObject json = new JSONObject();
        if (ids == null) {
            return json;
        }
        Long trakt = parseLongOrNull(ids.trakt);
        if (trakt != null) {
            json.put("trakt", trakt);
        }
        if (ids.slug != null) {
            json.put("slug", ids.slug);
        }
        if (ids.imdb != null) {
            json.put("imdb", ids.imdb);
        }
        Long tmdb = parseLongOrNull(ids.tmdb);
        if (tmdb != null) {
            json.put("tmdb", tmdb);
        }
        Long tvdb = parseLongOrNull(ids.tvdb);
        if (tvdb != null) {
            json.put("tvdb", tvdb);
        }
        return json;
    }

    private static String idString(JSONObject ids, String name) {
        if (ids == null || !ids.has(name) || ids.isNull(name)) {
            return null;
        }
        return ids.optString(name, null);
    }

    /** Reads Trakt's ids object; a null object gives ids without any value (getKey() null). */
    public static MediaIds parseIds(JSONObject ids) {
        return new MediaIds(idString(ids, "trakt"), idString(ids, "slug"), idString(ids, "imdb"),
                idString(ids, "tmdb"), idString(ids, "tvdb"));
    }

    /** A show object's ids; the parsed show is kept in showKeyCache under its key. */
    public static AccountHolder parseShow(JSONObject show) {
        if (show == null) {
            return null;
        }
        JSONObject idsJson = show.optJSONObject("ids");
        if (idsJson == null) {
            return null;
        }
        AccountHolder holder = new AccountHolder(parseIds(idsJson));
        String key = holder.account.getKey();
        if (key != null) {
            showKeyCache.put(key, holder);
        }
        return holder;
    }

    private static MediaIds merge(MediaIds found, MediaIds known) {
        return new MediaIds(firstNonBlank(found.trakt, known.trakt), firstNonBlank(found.slug, known.slug),
                firstNonBlank(found.imdb, known.imdb), firstNonBlank(found.tmdb, known.tmdb),
                firstNonBlank(found.tvdb, known.tvdb));
    }

    /**
     * Completes a show's ids: ids that already carry a trakt id or slug are returned as they are;
     * otherwise Trakt's id search (tmdb, then tvdb, then imdb) fills in the missing ones. Ids that
     * Trakt does not know are returned unchanged.
     */
    public static MediaIds resolveIds(String token, MediaIds ids) throws JSONException, TraktHttpException {
        if (ids == null) {
            return new MediaIds(null, null, null, null, null);
        }
        if (ids.trakt != null || ids.slug != null) {
            return ids;
        }
        String key = ids.getKey();
        if (key == null) {
            return ids;
        }
        MediaIds cached = resolvedIdsCache.get(key);
        if (cached != null) {
            return cached;
        }
        String idType;
        String idValue;
        if (ids.tmdb != null) {
            idType = "tmdb";
            idValue = ids.tmdb;
        } else if (ids.tvdb != null) {
            idType = "tvdb";
            idValue = ids.tvdb;
        } else {
            idType = "imdb";
            idValue = ids.imdb;
        }
        JSONArray results = requestJsonArray(buildApiUrl("search/" + idType + "/" + Uri.encode(idValue) + "?type=show"), token);
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            JSONObject show = result != null ? result.optJSONObject("show") : null;
            if (show == null) {
                continue;
            }
            MediaIds found = parseIds(show.optJSONObject("ids"));
            if (idValue.equals(idString(show.optJSONObject("ids"), idType))) {
                MediaIds merged = merge(found, ids);
                resolvedIdsCache.put(key, merged);
                return merged;
            }
        }
        return ids;
    }

    // ---- sync bodies ----

    private static JSONObject itemWithIds(MediaIds ids) throws JSONException {
        return new JSONObject().put("ids", idsToJson(ids));
    }

    /**
     * The body of a sync call for one item. A movie, or a show without season, is sent with its
     * ids (and watched_at when given). With a season of 0 or more the show is narrowed to that
     * season, and with a number above 0 as well to that episode; watched_at goes on the innermost
     * entry.
     */
    public static JSONObject buildSingleSyncBody(ContentType type, MediaIds ids, String watchedAt, Integer season,
                                                 Integer number) throws JSONException {
        JSONObject item = itemWithIds(ids);
        JSONObject body = new JSONObject();
        if (type == ContentType.MOVIE) {
            if (watchedAt != null) {
                item.put("watched_at", watchedAt);
            }
            body.put("movies", new JSONArray().put(item));
            return body;
        }
        if (season != null && season.intValue() >= 0) {
            JSONObject seasonJson = new JSONObject().put("number", season.intValue());
            if (number != null && number.intValue() > 0) {
                JSONObject episode = new JSONObject().put("number", number.intValue());
                if (watchedAt != null) {
                    episode.put("watched_at", watchedAt);
                }
                seasonJson.put("episodes", new JSONArray().put(episode));
            } else if (watchedAt != null) {
                seasonJson.put("watched_at", watchedAt);
            }
            item.put("seasons", new JSONArray().put(seasonJson));
        } else if (watchedAt != null) {
            item.put("watched_at", watchedAt);
        }
        body.put("shows", new JSONArray().put(item));
        return body;
    }

    /**
     * The body of a sync call for several items (EpisodeRef: ids, watched_at in name, season in
     * minValue, episode number in maxValue). Movies go out as one list; shows are grouped by their
     * ids' key, with their episodes under their seasons.
     */
    public static JSONObject buildSyncBody(ContentType type, List refs) throws JSONException {
        JSONObject body = new JSONObject();
        if (type == ContentType.MOVIE) {
            JSONArray movies = new JSONArray();
            for (Object value : refs) {
                EpisodeRef ref = (EpisodeRef) value;
                if (ref == null || ref.account == null) {
                    continue;
                }
                JSONObject item = itemWithIds(ref.account);
                if (ref.name != null) {
                    item.put("watched_at", ref.name);
                }
                movies.put(item);
            }
            body.put("movies", movies);
            return body;
        }
        LinkedHashMap<String, JSONObject> shows = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<Integer, JSONArray>> seasonsByShow = new LinkedHashMap<>();
        for (Object value : refs) {
            EpisodeRef ref = (EpisodeRef) value;
            if (ref == null || ref.account == null) {
                continue;
            }
            String key = ref.account.getKey();
            if (key == null) {
                continue;
            }
            JSONObject show = shows.get(key);
            if (show == null) {
                show = itemWithIds(ref.account);
                shows.put(key, show);
                seasonsByShow.put(key, new LinkedHashMap<>());
            }
            if (ref.minValue != null && ref.minValue >= 0 && ref.maxValue != null && ref.maxValue > 0) {
                JSONArray episodes = seasonsByShow.get(key).get(ref.minValue);
                if (episodes == null) {
                    episodes = new JSONArray();
                    seasonsByShow.get(key).put(ref.minValue, episodes);
                }
                JSONObject episode = new JSONObject().put("number", ref.maxValue.intValue());
                if (ref.name != null) {
                    episode.put("watched_at", ref.name);
                }
                episodes.put(episode);
            } else if (ref.name != null) {
                show.put("watched_at", ref.name);
            }
        }
        JSONArray showArray = new JSONArray();
        for (String key : shows.keySet()) {
            JSONObject show = shows.get(key);
            LinkedHashMap<Integer, JSONArray> seasons = seasonsByShow.get(key);
            if (!seasons.isEmpty()) {
                JSONArray seasonArray = new JSONArray();
                for (Integer season : seasons.keySet()) {
                    seasonArray.put(new JSONObject().put("number", season.intValue()).put("episodes", seasons.get(season)));
                }
                show.put("seasons", seasonArray);
            }
            showArray.put(show);
        }
        body.put("shows", showArray);
        return body;
    }

    // ---- scrobble and playback ----

    /** Action codes whose kind is 7, 8 and 9 scrobble start, pause and stop. */
    public static JSONObject postScrobble(int actionCode, String token, JSONObject body)
            throws JSONException, TraktHttpException {
        return requestJson(buildApiUrl("scrobble/" + scrobbleActionName(actionCode)), "POST", token, body);
    }

    /** Scrobbles an episode by its own ids; progress is clamped to 0..100. */
    public static JSONObject scrobbleEpisode(String token, int actionCode, MediaIds episodeIds, int progress)
            throws JSONException, TraktHttpException {
        JSONObject body = new JSONObject();
        body.put("progress", Math.max(0, Math.min(100, progress)));
        body.put("episode", itemWithIds(episodeIds));
        return requestJson(buildApiUrl("scrobble/" + scrobbleActionName(actionCode)), "POST", token, body);
    }

    private static String scrobbleActionName(int actionCode) {
        switch (ActionCodes.kindOf(actionCode)) {
            case 7:
                return "start";
            case 8:
                return "pause";
            case 9:
                return "stop";
            default:
                throw new IllegalArgumentException("not a scrobble action: " + actionCode);
        }
    }

    /** The user's paused movies: playback entry id and the movie's ids. */
    public static ArrayList<TraktListItem> fetchPlaybackMovies(String token) throws JSONException, TraktHttpException {
        JSONArray array = requestJsonArray(buildApiUrl("sync/playback/movies"), token);
        ArrayList<TraktListItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            JSONObject movie = entry != null ? entry.optJSONObject("movie") : null;
            if (movie == null) {
                continue;
            }
            items.add(new TraktListItem(entry.optLong("id", 0L), parseIds(movie.optJSONObject("ids"))));
        }
        return items;
    }

    /** The user's paused episodes, each with its playback entry id, its ids and its show's ids. */
    public static ArrayList<PlaybackEpisode> fetchPlaybackEpisodes(String token) throws JSONException, TraktHttpException {
        JSONArray array = requestJsonArray(buildApiUrl("sync/playback/episodes"), token);
        ArrayList<PlaybackEpisode> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            JSONObject episode = entry != null ? entry.optJSONObject("episode") : null;
            if (episode == null) {
                continue;
            }
            JSONObject show = entry.optJSONObject("show");
            items.add(new PlaybackEpisode(entry.optLong("id", 0L),
                    parseIds(episode.optJSONObject("ids")),
                    parseIds(show != null ? show.optJSONObject("ids") : null),
                    episode.optString("title", null),
                    show != null ? show.optInt("year", 0) : 0,
                    episode.optInt("season", -1),
                    episode.optInt("number", -1),
                    episode.optDouble("rating", 0.0),
                    episode.optString("overview", null),
                    episode.optLong("runtime", 0L)));
        }
        return items;
    }

    public static void removePlaybackItem(long playbackId, String token) throws JSONException, TraktHttpException {
        requestJson(buildApiUrl("sync/playback/" + playbackId), "DELETE", token, null);
    }

    // ---- lists ----

    private static String typeSegment(ContentType type) {
        return type == ContentType.MOVIE ? "movies" : "shows";
    }

    /**
     * The API path of a section's list, or null for the sections the app builds locally
     * (CONTINUE_WATCHING, START_WATCHING).
     */
    public static String listPath(ContentType type, ListType section) {
        String segment = typeSegment(type);
        switch (section) {
            case WATCHLIST:
                return "sync/watchlist/" + segment + "?extended=full";
            case FAVORITES:
                return "sync/favorites/" + segment + "?extended=full";
            case HISTORY:
                return "sync/history/" + segment + "?extended=full";
            case WATCHED:
                return "sync/watched/" + segment + "?extended=full";
            case PLAYBACK_PROGRESS:
                return "sync/playback/" + (type == ContentType.MOVIE ? "movies" : "episodes") + "?extended=full";
            case RECOMMENDED:
                return "recommendations/" + segment + "?extended=full";
            case TRENDING:
                return segment + "/trending?extended=full";
            case POPULAR:
                return segment + "/popular?extended=full";
            case UPCOMING:
                return segment + "/anticipated?extended=full";
            default:
                return null;
        }
    }

    private static int intHeader(Headers headers, String name, int missing) {
        String value = headers.get(name);
        if (value == null) {
            return missing;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    /** GETs one page of a list and reads Trakt's X-Pagination-* headers. */
    public static GridResponse fetchPage(String url, String token) throws JSONException, TraktHttpException {
        Object[] result = execute(buildRequest(url, "GET", token, null));
        Headers headers = (Headers) result[0];
        String text = (String) result[1];
        JSONArray items;
        boolean valid;
        Object value = text == null || text.trim().isEmpty() ? new JSONArray() : new JSONTokener(text).nextValue();
        if (value instanceof JSONArray) {
            items = (JSONArray) value;
            valid = true;
        } else {
            items = new JSONArray();
            valid = false;
        }
        long fingerprint = 17L;
        for (int i = 0; i < items.length(); i++) {
            JSONObject entry = items.optJSONObject(i);
            String key = null;
            if (entry != null) {
                JSONObject media = mediaOf(entry);
                key = media != null ? parseIds(media.optJSONObject("ids")).getKey() : null;
            }
            fingerprint = fingerprint * 31L + (key != null ? key.hashCode() : 0);
        }
        return new GridResponse(items, valid,
                intHeader(headers, "X-Pagination-Page", 0),
                intHeader(headers, "X-Pagination-Limit", 0),
                intHeader(headers, "X-Pagination-Page-Count", -1),
                intHeader(headers, "X-Pagination-Item-Count", 0),
                fingerprint);
    }

    /** The movie or show object of a list entry; entries of bare lists (popular) are the object. */
    private static JSONObject mediaOf(JSONObject entry) {
        JSONObject media = entry.optJSONObject("movie");
        if (media == null) {
            media = entry.optJSONObject("show");
        }
        if (media == null && entry.has("ids")) {
            media = entry;
        }
        return media;
    }

    private static String optText(JSONObject json, String name) {
        if (json == null || !json.has(name) || json.isNull(name)) {
            return null;
        }
        return trimToNull(json.optString(name, null));
    }

    /**
     * Turns list entries into ProgressEntry items: ids, title, overview, release or first-air date,
     * year, rating and the last watched time; history and watched sections mark the entries
     * watched, episode entries carry their season and number, playback entries their progress.
     * With dedupe, only the first entry of each key is kept (a show's latest episode in history).
     * At most max entries are returned.
     */
    public static ArrayList<ProgressEntry> parseEntries(JSONArray array, ContentType type, ListType section,
                                                        boolean dedupe, int max) {
        ArrayList<ProgressEntry> entries = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        boolean watched = section == ListType.HISTORY || section == ListType.WATCHED;
        for (int i = 0; i < array.length() && entries.size() < max; i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            JSONObject media = type == ContentType.MOVIE ? entry.optJSONObject("movie") : entry.optJSONObject("show");
            if (media == null && entry.has("ids")) {
                media = entry;
            }
            if (media == null) {
                continue;
            }
            MediaIds ids = parseIds(media.optJSONObject("ids"));
            String key = ids.getKey();
            if (dedupe && key != null && !seen.add(key)) {
                continue;
            }
            JSONObject episode = entry.optJSONObject("episode");
            Integer season = episode != null && episode.has("season") ? episode.optInt("season") : null;
            Integer number = episode != null && episode.has("number") ? episode.optInt("number") : null;
            Double rating = media.has("rating") && !media.isNull("rating") ? media.optDouble("rating") : null;
            String released = optText(media, type == ContentType.MOVIE ? "released" : "first_aired");
            String lastWatched = optText(entry, "last_watched_at");
            if (lastWatched == null) {
                lastWatched = optText(entry, "watched_at");
            }
            double progress = entry.optDouble("progress", 0.0);
            entries.add(new ProgressEntry(ids, optText(media, "title"), optText(media, "overview"), released,
                    media.optInt("year", 0), rating, lastWatched, watched, watched, season, number,
                    Double.isNaN(progress) ? 0.0 : progress, null, 0L, null, -1L, -1L));
        }
        return entries;
    }

    /** The whole watchlist of one type (Trakt returns it unpaginated when no page is asked). */
    public static ArrayList<ProgressEntry> fetchWatchlist(ContentType type, String token)
            throws JSONException, TraktHttpException {
        JSONArray array = requestJsonArray(buildApiUrl(listPath(type, ListType.WATCHLIST)), token);
        return parseEntries(array, type, ListType.WATCHLIST, true, Integer.MAX_VALUE);
    }

    /**
     * The first page (up to 100 items) of a section; sections without a remote list give an empty
     * list.
     */
    public ArrayList<ProgressEntry> fetchList(String token, ContentType type, ListType section)
            throws JSONException, TraktHttpException {
        String path = listPath(type, section);
        if (path == null) {
            return new ArrayList<>();
        }
        Uri uri = Uri.parse(buildApiUrl(path)).buildUpon()
                .appendQueryParameter("page", "1")
                .appendQueryParameter("limit", String.valueOf(LIST_LIMIT))
                .build();
        GridResponse response = fetchPage(uri.toString(), token);
        return parseEntries(response.items, type, section, true, Integer.MAX_VALUE);
    }
}
