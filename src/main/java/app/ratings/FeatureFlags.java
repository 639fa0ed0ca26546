package app.ratings;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.dispatch.ListPair;
import pair.ValuePair;
import ratings.RatingEntry;

/**
 * Movie and series metadata (TMDB API v3) for the details, search and home screens, and the
 * switches that tell whether those lookups can run. Without a user key the requests go through
 * the ratings proxy, which adds the credentials itself (bundled-credential mode).
 */
public final class FeatureFlags {

    /** Base of the metadata API; requests go through the ratings proxy. */
    public static final String apiBaseUrl = RatingsFetcher.getProxyBaseUrl() + "/3";

    public static final String baseUrl = apiBaseUrl;

    public static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/";

    public static final OkHttpClient httpClient = RatingsFetcher.client;

    /** Image URLs of the TMDB image host: group 1 the base, 2 the size, 3 the file path. */
    public static final Pattern TMDB_IMAGE_PATTERN = Pattern.compile("^(https?://image\\.tmdb\\.org/t/p/)([^/]+)(/.+)$");

    public static final String[] BACKDROP_SIZES = {"w300", "w780", "w1280", "original"};
    public static final String[] LOGO_SIZES = {"w45", "w92", "w154", "w185", "w300", "w500", "original"};
    public static final String[] POSTER_SIZES = {"w92", "w154", "w185", "w342", "w500", "w780", "original"};

    /** Backdrop lookups by content id and languages, kept for 30 minutes. */
    public static final LruCache<String, TimestampedValue> backdropCache = new LruCache<>(200);
    public static final long BACKDROP_CACHE_MS = 30L * 60L * 1000L;

    /** Result of a single-value lookup; value is null when nothing was found. */
    public static final class Lookup {
        public final String value;

        public Lookup(String value) {
            this.value = value;
        }
    }

    /** One page of person search results: StreamInfo items (kind = TMDB id, path = profile URL). */
    public static final class SearchPage {
        public final int page;
        public final int totalPages;
        public final List results;

        public SearchPage(int page, int totalPages, List results) {
            this.page = page;
            this.totalPages = totalPages;
            this.results = results;
        }
    }

    private FeatureFlags() {
    }

    // ─── Credentials and switches ───────────────────────────────────────────

    /** The user's own API key. None is stored by the app, so defaultValue is returned. */
    public static String getApiKey(String defaultValue) {
        return defaultValue;
    }

    public static boolean hasTmdbApiKey() {
        return !TextUtils.isEmpty(getApiKey(""));
    }

    /** Without a user key the proxy supplies the credentials, when a proxy is configured. */
    public static boolean isBundledCredentialMode() {
        return !hasTmdbApiKey() && !TextUtils.isEmpty(RatingsFetcher.getProxyBaseUrl());
    }

    public static boolean usesProxy() {
        return isBundledCredentialMode();
    }

    public static boolean isProxyEnabled() {
        return isBundledCredentialMode();
    }

    /** Lookups can run when a key or the proxy is available. */
    public static boolean isEnabled() {
        return isBundledCredentialMode() || hasTmdbApiKey();
    }

    public static boolean isAvailable() {
        return isEnabled();
    }

    public static boolean isTmdbEnabled() {
        return isEnabled();
    }

    public static boolean isContentInfoEnabled() {
        return isEnabled();
    }

    public static boolean isActorsEnabled() {
        return isEnabled();
    }

    public static boolean isTitleLookupEnabled() {
        return isEnabled();
    }

    public static boolean isLocalizedTitlesEnabled() {
        return isEnabled();
    }

    public static String trendingTimeWindow() {
        return "week";
    }

    // ─── Text and JSON helpers ──────────────────────────────────────────────

    /** Trimmed text; null, blank and the literal "null" give null. */
    public static String normalizeText(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    public static String cleanString(String value) {
        return normalizeText(value);
    }

    public static String cleanText(String value) {
        return normalizeText(value);
    }

    /** Full image URL for a TMDB file path; an absolute URL is kept as is. */
    public static String imageUrl(String size, String path) {
        String p = normalizeText(path);
        if (p == null) {
            return null;
        }
        if (p.startsWith("http://") || p.startsWith("https://")) {
            return p;
        }
        return IMAGE_BASE_URL + size + (p.startsWith("/") ? p : "/" + p);
    }

    public static String buildImageUrl(String size, String path) {
        return imageUrl(size, path);
    }

    /** Names of a JSON array of {"name": ...} objects joined with ", ", at most limit of them. */
    public static String joinNames(JSONArray array, int limit) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < array.length() && count < limit; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String name = normalizeText(item.optString("name", null));
            if (name == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name);
            count++;
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public static String formatGenres(JSONArray genres) {
        return joinNames(genres, Integer.MAX_VALUE);
    }

    public static String formatCreators(JSONArray creators) {
        return joinNames(creators, Integer.MAX_VALUE);
    }

    /** The first ten cast members, in billing order. */
    public static String formatCast(JSONArray cast) {
        return joinNames(cast, 10);
    }

    /** YouTube URL of the first trailer, else of the first YouTube video; null when none. */
    public static String findTrailer(JSONArray videos) {
        if (videos == null) {
            return null;
        }
        String fallback = null;
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video == null || !"YouTube".equalsIgnoreCase(video.optString("site", ""))) {
                continue;
            }
            String key = normalizeText(video.optString("key", null));
            if (key == null) {
                continue;
            }
            String url = "https://www.youtube.com/watch?v=" + key;
            if ("Trailer".equalsIgnoreCase(video.optString("type", ""))) {
                return url;
            }
            if (fallback == null) {
                fallback = url;
            }
        }
        return fallback;
    }

    /**
     * File path of the best image: the highest-voted one in language, then in
     * secondLanguage (null meaning images without text), then any.
     */
    public static String pickImagePath(JSONArray images, String language, String secondLanguage) {
        if (images == null || images.length() == 0) {
            return null;
        }
        String lang = TextUtils.isEmpty(language) ? null : Locale.forLanguageTag(language).getLanguage();
        String[] best = new String[3];
        double[] bestVote = {-1, -1, -1};
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            if (image == null) {
                continue;
            }
            String path = normalizeText(image.optString("file_path", null));
            if (path == null) {
                continue;
            }
            String iso = image.isNull("iso_639_1") ? null : normalizeText(image.optString("iso_639_1", null));
            double vote = image.optDouble("vote_average", 0.0);
            int rank;
            if (lang != null && lang.equalsIgnoreCase(iso)) {
                rank = 0;
            } else if (TextUtils.equals(secondLanguage, iso)) {
                rank = 1;
            } else {
                rank = 2;
            }
            if (vote > bestVote[rank]) {
                bestVote[rank] = vote;
                best[rank] = path;
            }
        }
        for (String path : best) {
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public static String pickBackdropPath(JSONArray backdrops, String language) {
        return pickImagePath(backdrops, language, null);
    }

    public static String pickLogoPath(JSONArray logos, String language) {
        return pickImagePath(logos, language, "en");
    }

    // ─── Image sizes ────────────────────────────────────────────────────────

    /** Size ladder by image kind: 1 backdrop, 2 logo, any other a poster or still. */
    public static String[] sizesFor(int kind) {
        return kind == 1 ? BACKDROP_SIZES : kind == 2 ? LOGO_SIZES : POSTER_SIZES;
    }

    /** Index of the smallest size at least width pixels wide ("original" when none is). */
    public static int sizeIndexFor(String[] sizes, int width) {
        for (int i = 0; i < sizes.length - 1; i++) {
            if (Integer.parseInt(sizes[i].substring(1)) >= width) {
                return i;
            }
        }
        return sizes.length - 1;
    }

    public static boolean isResizableImageUrl(String url) {
        return !TextUtils.isEmpty(url) && TMDB_IMAGE_PATTERN.matcher(url).matches();
    }

    /** The TMDB image URL rewritten to the size that fits width; other URLs are returned unchanged. */
    public static String getSizedImageUrl(int kind, int width, String url) {
        if (!isResizableImageUrl(url)) {
            return url;
        }
        Matcher m = TMDB_IMAGE_PATTERN.matcher(url);
        m.matches();
        String[] sizes = sizesFor(kind);
        return m.group(1) + sizes[sizeIndexFor(sizes, width)] + m.group(3);
    }

    public static String sizedImageUrl(int kind, int width, String url) {
        return getSizedImageUrl(kind, width, url);
    }

    public static String tmdbImageUrl(int kind, Integer width, String url) {
        return getSizedImageUrl(kind, width == null ? 0 : width, url);
    }

    public static String buildImageUrl(int kind, int width, String url) {
        return getSizedImageUrl(kind, width, url);
    }

    /** One size below the one that fits width, for a quick preview; null for other URLs. */
    public static String getAlternateImageUrl(int kind, int width, String url) {
        if (!isResizableImageUrl(url)) {
            return null;
        }
        Matcher m = TMDB_IMAGE_PATTERN.matcher(url);
        m.matches();
        String[] sizes = sizesFor(kind);
        int index = Math.max(0, sizeIndexFor(sizes, width) - 1);
        return m.group(1) + sizes[index] + m.group(3);
    }

    public static String tmdbThumbnailUrl(int kind, Integer width, String url) {
        return getAlternateImageUrl(kind, width == null ? 0 : width, url);
    }

    // ─── Requests ───────────────────────────────────────────────────────────

    /**
     * GET apiBaseUrl/path with the given query parameters; null on a missing key, a failed
     * response or unreadable JSON. A 32-character hex key goes in the query, any other key as a
     * bearer token; in bundled-credential mode no key is sent.
     */
    public static JSONObject getJson(String path, Map<String, String> params) {
        boolean bundled = isBundledCredentialMode();
        String apiKey = bundled ? "" : getApiKey("");
        if (!bundled && TextUtils.isEmpty(apiKey)) {
            return null;
        }
        boolean queryKey = !bundled && apiKey.matches("(?i)[a-f0-9]{32}");
        Uri.Builder builder = Uri.parse(apiBaseUrl + "/" + path).buildUpon();
        if (queryKey) {
            builder.appendQueryParameter("api_key", apiKey);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder request = new Request.Builder().url(builder.build().toString()).get()
                .header("Accept", "application/json");
        if (!bundled && !queryKey) {
            request.header("Authorization", apiKey.regionMatches(true, 0, "Bearer ", 0, 7) ? apiKey : "Bearer " + apiKey);
        }
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            return body == null ? null : new JSONObject(body.string());
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static boolean isNumericId(String id) {
        return id != null && id.trim().matches("\\d+");
    }

    // ─── Lookups ────────────────────────────────────────────────────────────

    /** TMDB id of the first search hit for title (type "movie" or "tv"); null when none. */
    public static String findId(String type, String title, String year, String language) {
        if (!isEnabled() || TextUtils.isEmpty(title)) {
            return null;
        }
        String yearKey = "movie".equals(type) ? "year" : "first_air_date_year";
        String y = year != null && year.trim().matches("\\d{4}.*") ? year.trim().substring(0, 4) : null;
        JSONObject json = getJson("search/" + type, params("query", title.trim(), yearKey, y, "language", language));
        JSONArray results = json == null ? null : json.optJSONArray("results");
        if (results == null) {
            return null;
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item != null && item.optInt("id", 0) > 0) {
                return String.valueOf(item.optInt("id"));
            }
        }
        return null;
    }

    /** Title in language of the first search hit for title (type "movie" or "tv"). */
    public static String findTitle(String title, String type, String language) {
        if (!isEnabled() || TextUtils.isEmpty(title)) {
            return null;
        }
        String searchType = "tv".equals(type) || "series".equals(type) || "serie".equals(type) ? "tv" : "movie";
        JSONObject json = getJson("search/" + searchType, params("query", title.trim(), "language", language));
        JSONArray results = json == null ? null : json.optJSONArray("results");
        JSONObject first = results == null ? null : results.optJSONObject(0);
        if (first == null) {
            return null;
        }
        return normalizeText(first.optString("tv".equals(searchType) ? "name" : "title", null));
    }

    public static SerieMetadata loadSerie(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        return (SerieMetadata) new MediaDetailsRequest(0, tmdbId, imageLanguage, includeImageLanguage, language).fetch();
    }

    public static SerieMetadata fetchSerieDetails(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        return loadSerie(tmdbId, imageLanguage, includeImageLanguage, language);
    }

    public static FilmMetadata loadFilm(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        return (FilmMetadata) new MediaDetailsRequest(1, tmdbId, imageLanguage, includeImageLanguage, language).fetch();
    }

    /** Backdrop URL of a movie. */
    public static Lookup movieMetadata(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return new Lookup(null);
        }
        return new Lookup(loadFilm(tmdbId, imageLanguage, includeImageLanguage, language).backdropUrl);
    }

    /** Backdrop URL of a series. */
    public static Lookup seriesMetadata(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return new Lookup(null);
        }
        return new Lookup(loadSerie(tmdbId, imageLanguage, includeImageLanguage, language).backdropUrl);
    }

    /** Backdrop URL of a film, fetched now; the result is also kept for queryCached. */
    public static Lookup query(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        Lookup result = movieMetadata(tmdbId, imageLanguage, includeImageLanguage, language);
        if (result.value != null) {
            backdropCache.put(tmdbId + "|" + imageLanguage + "|" + includeImageLanguage + "|" + language, new TimestampedValue(result.value));
        }
        return result;
    }

    /** As query, answered from the last 30 minutes' results when possible. */
    public static Lookup queryCached(String tmdbId, String imageLanguage, String includeImageLanguage, String language) {
        TimestampedValue cached = backdropCache.get(tmdbId + "|" + imageLanguage + "|" + includeImageLanguage + "|" + language);
        if (cached != null && android.os.SystemClock.elapsedRealtime() - cached.createdAt < BACKDROP_CACHE_MS) {
            return new Lookup((String) cached.payload);
        }
        return query(tmdbId, imageLanguage, includeImageLanguage, language);
    }

    /** Trailer URL of a movie or series (type "movie" or "tv"); null when none. */
    public static String findTrailerUrl(String tmdbId, String type, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return null;
        }
        JSONObject json = getJson(type + "/" + tmdbId.trim() + "/videos", params("language", language));
        return json == null ? null : findTrailer(json.optJSONArray("results"));
    }

    /** IMDb id ("tt…") of a TMDB movie or series; null when none. */
    public static String lookupExternalId(String tmdbId, String type) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return null;
        }
        JSONObject json = getJson(type + "/" + tmdbId.trim() + "/external_ids", null);
        return json == null ? null : normalizeText(json.optString("imdb_id", null));
    }

    public static String lookupImdbId(String tmdbId, String type) {
        return lookupExternalId(tmdbId, type);
    }

    /** Average vote (Double) and vote count (Integer) of a movie or series; both null when unknown. */
    public static ValuePair fetchScores(String type, String tmdbId, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return new ValuePair(null, null);
        }
        JSONObject json = getJson(type + "/" + tmdbId.trim(), params("language", language));
        if (json == null || !json.has("vote_average")) {
            return new ValuePair(null, null);
        }
        return new ValuePair(json.optDouble("vote_average", 0.0), json.optInt("vote_count", 0));
    }

    /**
     * Credits of a movie or series (type "movie" or "tv"): first the cast, then the crew, each in
     * the service's order. Both lists are empty when disabled, for a non-numeric id or on a failed
     * request.
     */
    public static ListPair fetchEntries(String type, String tmdbId, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return new ListPair(new ArrayList<RatingEntry>(), new ArrayList<RatingEntry>());
        }
        JSONObject json = getJson(type + "/" + tmdbId.trim() + "/credits", params("language", language));
        if (json == null) {
            return new ListPair(new ArrayList<RatingEntry>(), new ArrayList<RatingEntry>());
        }
        return new ListPair(parseEntries(json.optJSONArray("cast")), parseEntries(json.optJSONArray("crew")));
    }

    /**
     * The people of a credits "cast" or "crew" array, in the array's order; items that are not
     * objects are skipped. A missing id reads 0, absent texts are null, and profile_path becomes a
     * w185 image URL. Empty for a null array.
     */
    public static List<RatingEntry> parseEntries(JSONArray people) {
        List<RatingEntry> entries = new ArrayList<>();
        if (people == null) {
            return entries;
        }
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.optJSONObject(i);
            if (person == null) {
                continue;
            }
            entries.add(new RatingEntry(person.optLong("id", 0L), normalizeText(person.optString("name", null)),
                    normalizeText(person.optString("character", null)), normalizeText(person.optString("job", null)),
                    normalizeText(person.optString("department", null)), imageUrl("w185", person.optString("profile_path", null))));
        }
        return entries;
    }

    /**
     * Titles of a TMDB list endpoint (e.g. "movie/popular", "trending/tv/week"), first page, in
     * the service's order; empty when disabled or on a failed request.
     */
    public static List<CandidateItem> fetchList(String endpoint, String language) {
        if (!isEnabled() || TextUtils.isEmpty(endpoint)) {
            return new ArrayList<>();
        }
        return parseCandidates(getJson(endpoint, params("language", language)));
    }

    /**
     * Titles related to a movie or series (type "movie" or "tv"); kind is the TMDB endpoint,
     * "recommendations" or "similar". Empty when disabled, for a non-numeric id or on a failed
     * request.
     */
    public static List<CandidateItem> fetchRelated(String type, String tmdbId, String kind, String language) {
        if (!isEnabled() || !isNumericId(tmdbId)) {
            return new ArrayList<>();
        }
        return parseCandidates(getJson(type + "/" + tmdbId.trim() + "/" + kind, params("language", language)));
    }

    /**
     * The "results" of a TMDB list response as candidates; items without a positive id are
     * skipped. The rating is vote_average clamped to 0..10.
     */
    public static List<CandidateItem> parseCandidates(JSONObject json) {
        List<CandidateItem> items = new ArrayList<>();
        JSONArray results = json == null ? null : json.optJSONArray("results");
        if (results == null) {
            return items;
        }
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null || item.optInt("id", 0) <= 0) {
                continue;
            }
            double vote = item.optDouble("vote_average", 0.0);
            double rating = Math.min(10.0, Math.max(0.0, Double.isFinite(vote) ? vote : 0.0));
            String title = normalizeText(item.optString("title", item.optString("name", null)));
            String releaseDate = normalizeText(item.optString("release_date", item.optString("first_air_date", null)));
            items.add(new CandidateItem(rating, item.optInt("id"), title, normalizeText(item.optString("overview", null)),
                    releaseDate, imageUrl("w500", item.optString("poster_path", null)),
                    imageUrl("w1280", item.optString("backdrop_path", null))));
        }
        return items;
    }

    /**
     * One page of person search results. Each item is a StreamInfo with kind the TMDB id, name,
     * path the profile image URL and score the popularity.
     */
    public static PageResult fetchPage(int page, String query, String language, boolean includeAdult) {
        if (!isEnabled() || TextUtils.isEmpty(query)) {
            return new PageResult(page, 0, new ArrayList());
        }
        JSONObject json = getJson("search/person", params("query", query.trim(), "page", String.valueOf(Math.max(1, page)),
                "language", language, "include_adult", String.valueOf(includeAdult)));
        if (json == null) {
            return new PageResult(page, 0, new ArrayList());
        }
        ArrayList items = new ArrayList();
        JSONArray results = json.optJSONArray("results");
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject person = results.optJSONObject(i);
                if (person == null || person.optInt("id", 0) <= 0) {
                    continue;
                }
                String name = normalizeText(person.optString("name", null));
                if (name == null) {
                    continue;
                }
                ArrayList knownFor = new ArrayList();
                JSONArray known = person.optJSONArray("known_for");
                if (known != null) {
                    for (int k = 0; k < known.length(); k++) {
                        JSONObject work = known.optJSONObject(k);
                        String workTitle = work == null ? null
                                : normalizeText(work.optString("title", work.optString("name", null)));
                        if (workTitle != null) {
                            knownFor.add(workTitle);
                        }
                    }
                }
                items.add(new StreamInfo(person.optInt("id"), name, imageUrl("w185", person.optString("profile_path", null)),
                        person.optDouble("popularity", 0.0), knownFor));
            }
        }
        return new PageResult(json.optInt("page", page), json.optInt("total_pages", 0), items);
    }

    public static SearchPage search(int page, String query, String language, boolean includeAdult) {
        PageResult result = fetchPage(page, query, language, includeAdult);
        return new SearchPage(result.pageIndex, result.pageCount, result.items);
    }
}
