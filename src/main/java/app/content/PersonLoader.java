/*
 * Wraps one of three lookups as a Supplier, with kind choosing the branch in get and the owner,
 * key and arg slots cast per branch. Kind 0 fetches a person's details over HTTP, turning every
 * failure into an all-null PersonInfo and caching the outcome. Kind 1 serves a list from a timed
 * cache, calling a supplied Callable on a miss. The default branch builds a series episode URL
 * without caching.
 */
package app.content;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import app.ratings.FeatureFlags;
import app.ratings.PersonInfo;
import app.core.PlaylistUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.StringUtils;

public final class PersonLoader implements Supplier {
    /**
     * Kind 0 is a person lookup, 1 is a cached list, and any other value builds a series URL.
     */
    public final int kind;
    public final Object owner;
    /**
     * Holds a person id, a cache key or a file extension depending on kind. arg holds the
     * language, the loader Callable or the episode.
     */
    public final String key;
    public final Object arg;

    /**
     * Kind 2 builds an episode URL, with key used as the extension.
     */
    public PersonLoader(SerieDetailsActivity serieDetailsActivity, EpisodeEntity episodeEntity, String key) {
        this.kind = 2;
        this.owner = serieDetailsActivity;
        this.arg = episodeEntity;
        this.key = key;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                {
                    // When the feature flag is off, an all-null PersonInfo is returned without
                    // touching the cache.
                    ContentMatcher contentMatcher = (ContentMatcher) this.owner;
                    String personId = this.key;
                    String language = (String) this.arg;
                    LruCache lruCache = (LruCache) contentMatcher.resolvedByEntity;
                    PersonInfo personInfo;
                    if (!FeatureFlags.isEnabled()) {
                        personInfo = new PersonInfo(null, null, null, null, null, null);
                    } else {
                        // The key holds the trimmed language, or an empty string, with the id as
                        // given, for example person=287|lang=de-DE.
                        String cacheKey = StringUtils.concat("person=", personId, "|lang=",
                                language != null ? language.trim() : "");
                        personInfo = (PersonInfo) ContentMatcher.getFresh(lruCache, cacheKey, 1800000L);
                        // A cache hit is returned as is. Every path inside this block ends in
                        // putCached, so empty and failed results are cached too.
                        if (personInfo == null) {
                            boolean isProxyEnabled = FeatureFlags.isProxyEnabled();
                            // Proxy mode reads no key and sends no credential. Without a proxy, an
                            // empty key ends the lookup with an all-null result.
                            String apiKey = !isProxyEnabled ? FeatureFlags.getApiKey("") : "";
                            if (!isProxyEnabled && TextUtils.isEmpty(apiKey)) {
                                personInfo = new PersonInfo(null, null, null, null, null, null);
                            } else {
                                String trimmedId = personId.trim();
                                // Only all-digit ids are requested, after trimming: " 287 "
                                // becomes 287, while nm287 yields an all-null result.
                                if (!trimmedId.matches("\\d+")) {
                                    personInfo = new PersonInfo(null, null, null, null, null, null);
                                } else {
                                    // a 32-character hex key goes in the query, anything else as a bearer token
                                    boolean useQueryKey = !isProxyEnabled && apiKey.matches("(?i)[a-f0-9]{32}");
                                    Uri.Builder buildUpon = Uri.parse(FeatureFlags.baseUrl + "/person/" + trimmedId)
                                            .buildUpon();
                                    if (useQueryKey) {
                                        buildUpon.appendQueryParameter("api_key", apiKey);
                                    }
                                    // The language parameter is trimmed and left out when blank.
                                    if (language != null && !TextUtils.isEmpty(language.trim())) {
                                        buildUpon.appendQueryParameter("language", language.trim());
                                    }
                                    String uri = buildUpon.build().toString();
                                    Request.Builder requestBuilder = new Request.Builder();
                                    requestBuilder.url(uri);
                                    requestBuilder.get();
                                    requestBuilder.header("Accept", "application/json");
                                    // Keys not sent in the query go in the Authorization header. A
                                    // key already starting with "Bearer " in any letter case is
                                    // sent unchanged, otherwise the prefix is added, so abc.def
                                    // becomes Bearer abc.def.
                                    if (!isProxyEnabled && !useQueryKey) {
                                        requestBuilder.header("Authorization",
                                                !apiKey.regionMatches(true, 0, "Bearer ", 0, 7)
                                                        ? "Bearer ".concat(apiKey) : apiKey);
                                    }
                                    // execute blocks until the response arrives, and
                                    // try-with-resources closes the response on every path.
                                    try (Response response = FeatureFlags.httpClient.newCall(
                                            requestBuilder.build()).execute()) {
                                        // A non-success status, a missing body, an I/O error and
                                        // malformed JSON all yield the all-null PersonInfo.
                                        if (!response.isSuccessful()) {
                                            personInfo = new PersonInfo(null, null, null, null, null, null);
                                        } else {
                                            ResponseBody responseBody = response.body();
                                            if (responseBody == null) {
                                                personInfo = new PersonInfo(null, null, null, null, null, null);
                                            } else {
                                                JSONObject jSONObject = new JSONObject(responseBody.string());
                                                jSONObject.optInt("id", 0);
                                                String name = FeatureFlags.cleanText(jSONObject.optString("name", null));
                                                String biography = FeatureFlags
                                                        .cleanText(jSONObject.optString("biography", null));
                                                String birthday = FeatureFlags
                                                        .cleanText(jSONObject.optString("birthday", null));
                                                // The profile image URL is built at size w342 from
                                                // profile_path.
                                                String profileUrl = FeatureFlags.buildImageUrl("w342",
                                                        jSONObject.optString("profile_path", null));
                                                Double popularity = null;
                                                // Popularity stays null unless the field exists and
                                                // is above zero.
                                                if (jSONObject.has("popularity")) {
                                                    double value = jSONObject.optDouble("popularity", 0.0d);
                                                    if (value > 0.0d) {
                                                        popularity = value;
                                                    }
                                                }
                                                JSONArray optJSONArray = jSONObject.optJSONArray("also_known_as");
                                                // Only the first also_known_as entry is kept as the
                                                // alias.
                                                String alias = optJSONArray != null && optJSONArray.length() > 0
                                                        ? FeatureFlags.cleanText(optJSONArray.optString(0, null))
                                                        : null;
                                                personInfo = new PersonInfo(popularity, name, biography, birthday,
                                                        profileUrl, alias);
                                            }
                                        }
                                    } catch (IOException | JSONException e) {
                                        personInfo = new PersonInfo(null, null, null, null, null, null);
                                    }
                                }
                            }
                            ContentMatcher.putCached(lruCache, cacheKey, personInfo);
                        }
                    }
                    return personInfo;
                }
            case 1:
                {
                    // Kind 1 reads and writes the cache under filmLock but calls the loader
                    // outside it. Two concurrent misses on one key both run the loader, and the
                    // later put wins.
                    MyWaveLookup myWaveLookup = (MyWaveLookup) this.owner;
                    String cacheKey = this.key;
                    Callable loader = (Callable) this.arg;
                    List list;
                    synchronized (myWaveLookup.filmLock) {
                        list = (List) MyWaveLookup.getIfFresh(myWaveLookup.filmCache, cacheKey);
                    }
                    if (list == null) {
                        try {
                            List loaded = (List) loader.call();
                            // A null load result is cached as an empty list. A thrown exception
                            // returns an empty list without caching it, so the next call tries
                            // again.
                            list = loaded == null ? Collections.EMPTY_LIST : loaded;
                            synchronized (myWaveLookup.filmLock) {
                                myWaveLookup.filmCache.put(cacheKey, new CachedValue(list, System.currentTimeMillis()));
                            }
                        } catch (Exception e) {
                            list = Collections.EMPTY_LIST;
                        }
                    }
                    return list;
                }
            default:
                {
                    // The default branch returns PlaylistUtils.seriesUrl for this episode in the
                    // activity's playlist, with no caching or error handling.
                    SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.owner;
                    EpisodeEntity episodeEntity = (EpisodeEntity) this.arg;
                    String extension = this.key;
                    Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                    return PlaylistUtils.seriesUrl(serieDetailsActivity.getApplicationContext(),
                            serieDetailsActivity.playlistId, episodeEntity.streamUrl, episodeEntity.episodeKey, extension);
                }
        }
    }

    /**
     * Takes kind explicitly. arg and key must hold what the chosen kind casts them to.
     */
    public PersonLoader(int kind, Object owner, Object arg, String key) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.arg = arg;
    }
}
