/*
 * Finds a pair of external ids for a movie or episode; parseIds fills the first from tmdb keys and
 * the second from imdb keys. resolve tries sources in order, starting with ids the caller already
 * has, then the local series row, then cached series info. After that it runs either a title
 * search, when the start intent has a playable stream, or an Xtream info request built from the
 * intent's credentials. A fetched series JSON is cached for later calls, and the interrupt flag is
 * checked between steps so a cancelled worker stops early.
 */
package app.epg2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.dao.SessionUpdateHelper;
import app.epg3.SeriesInfoCache;
import app.ratings.FeatureFlags;
import app.ratings.XtreamApiClient;
import app.wave.util.WaveUtils;
import stalker.StalkerUtils;

import org.json.JSONObject;

public final class ExternalIdResolver {
    public final boolean hasPlayableStream;
    public final SessionUpdateHelper knownIds;
    public final boolean isSeries;
    public final int seriesId;
    public final long seasonNumber;
    public final long episodeNumber;
    public final String title;
    public final String year;
    public final String serverUrl;
    public final String username;
    public final String password;

    /**
     * Reads the credentials and the playable-stream flag from the intent once. Missing extras stay
     * null.
     */
    public ExternalIdResolver(Intent startIntent, boolean isSeries, int seriesId, long season, long episode, SessionUpdateHelper knownIds, String title, String year) {
        this.isSeries = isSeries;
        this.seriesId = seriesId;
        this.seasonNumber = season;
        this.episodeNumber = episode;
        this.knownIds = knownIds;
        this.hasPlayableStream = StalkerUtils.hasPlayableStream(startIntent);
        this.title = title;
        this.year = year;
        this.serverUrl = startIntent.getStringExtra("serverUrl");
        this.username = startIntent.getStringExtra("username");
        this.password = startIntent.getStringExtra("password");
    }

    /**
     * Reads the interrupt flag without clearing it, unlike Thread.interrupted().
     */
    public static void throwIfInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * A null json, or one without an info object, gives both ids null. The imdb id comes from the
     * first of imdb_id, imdb and imdbid that normalizes, while tmdb_id and tmdb are both passed to
     * parseFirstValidId.
     */
    public static SessionUpdateHelper parseIds(JSONObject json) {
        JSONObject info = json != null ? json.optJSONObject("info") : null;
        if (info == null) {
            return new SessionUpdateHelper((String) null, (String) null);
        }
        String tmdbId = WaveUtils.parseFirstValidId(info.optString("tmdb_id", null), info.optString("tmdb", null));
        String imdbId = normalizeImdbId(info.optString("imdb_id", null));
        if (imdbId == null) {
            imdbId = normalizeImdbId(info.optString("imdb", null));
        }
        if (imdbId == null) {
            imdbId = normalizeImdbId(info.optString("imdbid", null));
        }
        return new SessionUpdateHelper(tmdbId, imdbId);
    }

    public static String normalizeImdbId(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        // Allows an optional tt prefix, then digits with at least one non-zero digit. " tt0111161
        // " returns "tt0111161", while "0", "tt" and "nm123" return null.
        if (trimmed.matches("(?:tt)?[0-9]*[1-9][0-9]*")) {
            return trimmed;
        }
        return null;
    }

    public final SessionUpdateHelper resolve(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        throwIfInterrupted();
        // Ids supplied by the caller are returned without any lookup.
        if (knownIds.first != null || knownIds.second != null) {
            return knownIds;
        }
        if (isSeries && seriesId > 0) {
            try {
                // The stored row can supply only the first id. A runtime failure here moves on to
                // the cached series info.
                SerieEntity entity = AppDatabase.getInstance(context).serieDao().findSerie(seriesId, seasonNumber, episodeNumber);
                SessionUpdateHelper cachedIds = new SessionUpdateHelper(entity != null ? entity.externalId : null, (String) null);
                if (cachedIds.first != null || cachedIds.second != null) {
                    return cachedIds;
                }
            } catch (RuntimeException ignored) {
                // fall through to the cached series info
            }
            throwIfInterrupted();
            SessionUpdateHelper parsedIds = parseIds(SeriesInfoCache.getInstance(context).getCachedInfo(seriesId, seasonNumber, episodeNumber));
            if (parsedIds.first != null || parsedIds.second != null) {
                return parsedIds;
            }
        }
        throwIfInterrupted();
        // With a playable stream, a title search replaces the server request. An empty title skips
        // both and falls through to the final return.
        if (hasPlayableStream) {
            if (!TextUtils.isEmpty(title)) {
                // Searches with kind tv or movie plus the device's default language tag, and the
                // result may be null.
                String lookedUpId = isSeries ? FeatureFlags.findId("tv", title, year, Locale.getDefault().toLanguageTag()) : FeatureFlags.findId("movie", title, year, Locale.getDefault().toLanguageTag());
                throwIfInterrupted();
                return new SessionUpdateHelper(lookedUpId, (String) null);
            }
        } else if (seriesId > 0 && !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Requires a positive id and all three credentials. The same id requests series info
            // or VOD info depending on isSeries.
            XtreamApiClient xtreamApiClient = new XtreamApiClient(serverUrl, username, password);
            CompletableFuture future = isSeries ? xtreamApiClient.getSeriesInfo(seriesId) : xtreamApiClient.getVodInfo(seriesId);
            try {
                // Waits at most 30 seconds. A timeout reaches the caller as TimeoutException and a
                // failed request as ExecutionException.
                JSONObject json = (JSONObject) future.get(30L, TimeUnit.SECONDS);
                throwIfInterrupted();
                if (isSeries && json != null) {
                    SeriesInfoCache.getInstance(context).putInfo(seasonNumber, episodeNumber, seriesId, json);
                }
                return parseIds(json);
            } finally {
                // Marks a still-pending request cancelled when leaving early, for example after a
                // timeout or an interrupt.
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
        }
        // Reached only when no source applied, so both known ids are null here.
        return knownIds;
    }
}
