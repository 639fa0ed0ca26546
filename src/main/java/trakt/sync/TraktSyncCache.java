/*
 * Wraps one SharedPreferences file and an owner object for Trakt sync: per-profile setting flags,
 * storage for the last error and favorite keys, and a freshness stamp for the cached WATCHED rows.
 * Both fields are untyped and cast where they are used, so each method needs the matching
 * constructor. readCachedWatched, writeActivityStamp and verifySession cast owner to
 * TraktSyncManager, loadState casts it to TraktAuthStore, and the preference methods cast prefs to
 * SharedPreferences, which an instance from the two-string constructor cannot pass. The watched
 * cache works in two steps: writeActivityStamp records activity, fetch time, row count and digest
 * only after the stored rows exactly match a fetched payload. readCachedWatched later returns
 * those rows only while all of that still holds.
 */
package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.RestoreListener;
import app.ui.ContentType;

public final class TraktSyncCache {
    static final String KEY_GENERATION = "generation";
    /**
     * Six hours is 21,600,000 ms. The L suffixes keep these products in long arithmetic, which
     * matters for the 30-day grace below: 2,592,000,000 ms is more than an int can hold.
     */
    static final long CACHE_MAX_AGE_MILLIS = 6L * 60L * 60L * 1000L;
    static final long CACHE_STALE_GRACE_MILLIS = 30L * 24L * 60L * 60L * 1000L;

    /**
     * Checks that sync work may continue. An interrupted thread is reported as sync_interrupted
     * before the token store is asked, and a profile, generation and identity that are no longer
     * current is reported as session_changed, both through ThrowHelper.throwIomError.
     */
    public void verifySession(long profileId, long generation, String sessionIdentity) {
        if (Thread.currentThread().isInterrupted()) {
            ThrowHelper.throwIomError("sync_interrupted");
            return;
        }
        if (!((TraktSyncManager) owner).tokenStore.isCurrentSession(profileId, generation, sessionIdentity)) {
            ThrowHelper.throwIomError("session_changed");
        }
    }

    public List<TraktSectionSnapshotEntity> readCachedWatched(long profileId,
                                                              long generation,
                                                              JSONObject watched,
                                                              ContentType contentType,
                                                              String activity,
                                                              long nowMillis)
    {
        String type = contentType.name();
        // A stamp written under another generation is ignored, and a missing generation reads as
        // -1.
        if (generation != watched.optLong(KEY_GENERATION, -1L)) return null;
        String cachedActivity = watched.optString(type + "_activity", null);
        long fetchedAt = watched.optLong(type + "_fetchedAt", 0L);
        // Rejects a missing activity, an activity that differs from the stored one, an unset fetch
        // time, a fetch time in the future, or an age of six hours or more. Example: fetched at
        // 1,000 with now at 21,601,000 is exactly the limit, so it is rejected.
        if (activity == null || activity.isEmpty()
                || !activity.equals(cachedActivity)
                || fetchedAt <= 0L
                || nowMillis < fetchedAt
                || nowMillis - fetchedAt >= CACHE_MAX_AGE_MILLIS) {
            return null;
        }
        List<TraktSectionSnapshotEntity> cached =
                ((TraktSyncManager) owner).getBindings(profileId, contentType, ListType.WATCHED);
        // The rows must still count and hash to what was stamped; a missing count reads as -1 and
        // never equals a size.
        if (cached.size() != watched.optInt(type + "_count", -1)
                || !digestEntries(cached).equals(watched.optString(type + "_digest", ""))) {
            return null;
        }
        // Each row must also have been cached within the last 30 days and not in the future, even
        // when the stamp itself is fresh.
        for (TraktSectionSnapshotEntity entry : cached) {
            if (entry.cachedAt <= 0L || entry.cachedAt > nowMillis
                    || nowMillis - entry.cachedAt >= CACHE_STALE_GRACE_MILLIS) return null;
        }
        return cached;
    }

    /**
     * Stamps the JSONObject so readCachedWatched can trust the stored WATCHED rows, but only when
     * those rows equal the fetched payload: movies come from restoreListener.payload and shows
     * from restoreListener.owner. A null activity or any mismatch leaves the object unchanged.
     */
    public void writeActivityStamp(JSONObject watched,
                                   long profileId,
                                   ContentType contentType,
                                   String activity,
                                   long fetchedAt,
                                   RestoreListener restoreListener) throws JSONException
    {
        if (activity == null) return;
        List<TraktSectionSnapshotEntity> cached =
                ((TraktSyncManager) owner).getBindings(profileId, contentType, ListType.WATCHED);
        boolean cacheMatchesPayload;
        if (contentType == ContentType.MOVIE) {
            //noinspection unchecked
            List<WatchedMovie> movies = (List<WatchedMovie>) restoreListener.payload;
            // Sizes must match and payload keys must be unique; a duplicate key fails the match
            // outright.
            if (cached.size() == movies.size()) {
                HashMap<String, WatchedMovie> expectedByKey = new HashMap<>();
                boolean uniqueKeys = true;
                for (WatchedMovie movie : movies) {
                    if (expectedByKey.put(movie.ids.getKey(), movie) != null) {
                        uniqueKeys = false;
                        break;
                    }
                }
                cacheMatchesPayload = uniqueKeys;
                if (cacheMatchesPayload) {
                    for (TraktSectionSnapshotEntity entry : cached) {
                        // Each cached row claims its payload item by itemKey and must equal it
                        // field for field; a row with no item left under its key fails.
                        WatchedMovie expected = expectedByKey.remove(entry.itemKey);
                        if (expected == null
                                || !matchesEntry(entry, expected.ids, expected.title, expected.year, expected.lastWatchedAt)) {
                            cacheMatchesPayload = false;
                            break;
                        }
                    }
                    // The map must end empty, which means every payload item was claimed by some
                    // row.
                    cacheMatchesPayload = cacheMatchesPayload && expectedByKey.isEmpty();
                }
            } else cacheMatchesPayload = false;
        } else {
            //noinspection unchecked
            List<WatchedShow> shows =
                    (List<WatchedShow>) restoreListener.owner;
            // Rows are parsed back into shows only when the sizes are equal. buildEntries returns
            // null rather than skipping a bad row, so cachedShows stays index-aligned with cached.
            List<WatchedShow> cachedShows = cached.size() == shows.size() ? buildEntries(cached) : null;
            if (cachedShows == null) {
                cacheMatchesPayload = false;
            } else {
                HashMap<String, WatchedShow> expectedByKey = new HashMap<>();
                boolean uniqueKeys = true;
                for (WatchedShow show : shows) {
                    if (expectedByKey.put(show.ids.getKey(), show) != null) {
                        uniqueKeys = false;
                        break;
                    }
                }
                cacheMatchesPayload = uniqueKeys;
                if (cacheMatchesPayload) {
                    for (int index = 0; index < cached.size(); index++) {
                        TraktSectionSnapshotEntity entry = cached.get(index);
                        WatchedShow expected = expectedByKey.remove(entry.itemKey);
                        if (expected == null
                                || !matchesEntry(entry, expected.ids, expected.title, expected.year, expected.lastWatchedAt)) {
                            cacheMatchesPayload = false;
                            break;
                        }
                        List<WatchedEpisode> cachedEpisodes = cachedShows.get(index).episodes;
                        List<WatchedEpisode> expectedEpisodes = expected.episodes;
                        if (cachedEpisodes.size() != expectedEpisodes.size()) {
                            cacheMatchesPayload = false;
                            break;
                        }
                        // Episodes are compared by position, so the same episodes in a different
                        // order count as a mismatch.
                        for (int episodeIndex = 0; episodeIndex < cachedEpisodes.size(); episodeIndex++) {
                            WatchedEpisode cachedEpisode = cachedEpisodes.get(episodeIndex);
                            WatchedEpisode expectedEpisode = expectedEpisodes.get(episodeIndex);
                            if (cachedEpisode.season != expectedEpisode.season
                                    || cachedEpisode.episode != expectedEpisode.episode
                                    || !Objects.equals(cachedEpisode.lastWatchedAt, expectedEpisode.lastWatchedAt)) {
                                cacheMatchesPayload = false;
                                break;
                            }
                        }
                        if (!cacheMatchesPayload) break;
                    }
                    cacheMatchesPayload = cacheMatchesPayload && expectedByKey.isEmpty();
                }
            }
        }
        if (!cacheMatchesPayload) return;

        // These values are what readCachedWatched later checks, with keys prefixed by the content
        // type name, as in MOVIE_activity and MOVIE_digest.
        String type = contentType.name();
        watched.put(type + "_activity", activity);
        watched.put(type + "_fetchedAt", fetchedAt);
        watched.put(androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(new StringBuilder(), type, "_count"), cached.size());
        watched.put(type + "_digest", digestEntries(cached));
    }

    /**
     * True only for a watched row whose item key, Trakt, slug, IMDb and TMDB ids, title, year and
     * last-watched time all equal the given values; string fields compare null-safely.
     */
    public static boolean matchesEntry(TraktSectionSnapshotEntity entry,
                                       MediaIds ids,
                                       String title,
                                       int year,
                                       String lastWatchedAt)
    {
        return entry.watched
                && Objects.equals(entry.itemKey, ids.getKey())
                && Objects.equals(entry.traktId, ids.trakt)
                && Objects.equals(entry.slug, ids.slug)
                && Objects.equals(entry.imdbId, ids.imdb)
                && Objects.equals(entry.tmdbId, ids.tmdb)
                && Objects.equals(entry.title, title)
                && entry.year == year
                && Objects.equals(entry.lastWatchedAt, lastWatchedAt);
    }

    /**
     * Rebuilds shows from stored rows, all or nothing. Any of these returns null for the whole
     * list: a row without valid ids or episode JSON, an episode with season below 0 or episode
     * below 1, a blank or "null" time, a row with no episodes, or any JSON error. Example: season
     * 0, episode 1 is accepted; season 1, episode 0 is not.
     */
    public static @Nullable ArrayList<WatchedShow> buildEntries(List<TraktSectionSnapshotEntity> cached) {
        ArrayList<WatchedShow> entries = new ArrayList<>(cached.size());
        try {
            for (TraktSectionSnapshotEntity bound : cached) {
                MediaIds ids = buildIds(bound);
                if (ids == null || bound.watchedEpisodesJson == null) return null;
                JSONArray rawEpisodes = new JSONArray(bound.watchedEpisodesJson);
                List<WatchedEpisode> episodes = new ArrayList<>(rawEpisodes.length());
                for (int index = 0; index < rawEpisodes.length(); index++) {
                    JSONObject raw = rawEpisodes.getJSONObject(index);
                    int season = raw.getInt("season");
                    int episode = raw.getInt("episode");
                    String watchedAt = raw.getString("lastWatchedAt");
                    if (season < 0 || episode <= 0
                            || watchedAt.trim().isEmpty() || "null".equals(watchedAt)) return null;
                    episodes.add(new WatchedEpisode(season, episode, watchedAt));
                }
                if (episodes.isEmpty()) return null;
                entries.add(new WatchedShow(
                        ids,
                        bound.title,
                        bound.year,
                        bound.lastWatchedAt,
                        episodes
                ));
            }
        } catch (JSONException e) {
            return null;
        }
        return entries;
    }

    /** Auto sync defaults to on for a profile that never set it (as in loadState). */
    public boolean isAutoSyncEnabled(long profileId) {
        return ((SharedPreferences) prefs).getBoolean(userKey(profileId, "auto_sync"), true);
    }

    /** Live sync (each change pushed as it is made, even with auto sync off): the profile's "live_sync", off by default. */
    public boolean isLiveSyncEnabled(long profileId) {
        return ((SharedPreferences) prefs).getBoolean(userKey(profileId, "live_sync"), false);
    }

    /** Importing from Trakt is the profile's auto sync (on by default). */
    public boolean isImportEnabled(long profileId) {
        return isAutoSyncEnabled(profileId);
    }

    /** Exporting to Trakt is on while any of the profile's mirror settings is (each on by default). */
    public boolean isExportEnabled(long profileId) {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        return prefs.getBoolean(userKey(profileId, "mirror_favorites"), true)
                || prefs.getBoolean(userKey(profileId, "mirror_watched"), true)
                || prefs.getBoolean(userKey(profileId, "mirror_history_deletion"), true);
    }

    public boolean isImportSkipped(long profileId) {
        return ((SharedPreferences) prefs).getBoolean(userKey(profileId, "import_skipped"), false);
    }

    public boolean isInitialImportCompleted(long profileId) {
        return ((SharedPreferences) prefs).getBoolean(userKey(profileId, "initial_import_completed"), false);
    }

    /**
     * A true tutorial_seen overrides tutorial_pending; both default to false, so an untouched
     * profile is not pending.
     */
    public boolean isTutorialPending(long profileId) {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        return !prefs.getBoolean(userKey(profileId, "tutorial_seen"), false)
                && prefs.getBoolean(userKey(profileId, "tutorial_pending"), false);
    }

    /**
     * Setup is pending while the tutorial is pending, or while the initial import has neither
     * completed nor been skipped (the test SessionRefresher makes before an auto sync).
     */
    public boolean isSetupPending(long profileId) {
        return isTutorialPending(profileId)
                || (!isInitialImportCompleted(profileId) && !isImportSkipped(profileId));
    }

    public long getPresentationRevision(long profileId) {
        return ((SharedPreferences) prefs).getLong(userKey(profileId, "presentation_revision"), 0L);
    }

    /**
     * Username and slug come from the auth store's preferences and keys, trimmed to null;
     * connected depends only on whether a token exists, not on those names.
     */
    public TraktSyncSettings loadState(long profileId) {
        TraktAuthStore ts = (TraktAuthStore) owner;
        String username = TraktAuthStore.trimToNull(
                ts.prefs.getString(TraktAuthStore.userKey(profileId, "username"), null));
        String slug = TraktAuthStore.trimToNull(
                ts.prefs.getString(TraktAuthStore.userKey(profileId, "slug"), null));
        boolean connected = ts.hasToken(profileId);
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        boolean autoSync = prefs.getBoolean(userKey(profileId, "auto_sync"), true);
        prefs.getBoolean(userKey(profileId, "mirror_favorites"), true);
        prefs.getBoolean(userKey(profileId, "mirror_watched"), true);
        prefs.getBoolean(userKey(profileId, "mirror_history_deletion"), true);
        prefs.getBoolean(userKey(profileId, "tutorial_seen"), false);
        prefs.getBoolean(userKey(profileId, "initial_import_completed"), false);
        // An unset last sync time reads as 0, and an unset error reads as null.
        long lastSyncAt = prefs.getLong(userKey(profileId, "last_sync_at"), 0L);
        String lastError = prefs.getString(userKey(profileId, "last_error"), null);
        return new TraktSyncSettings(
                connected,
                autoSync,
                lastSyncAt,
                lastError,
                username,
                slug
        );
    }

    public void saveLastError(long profileId, @Nullable String error) {
        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
        // A null or blank message removes the key, so loadState then reports no error; otherwise
        // the trimmed text is stored.
        if (error == null || error.trim().isEmpty()) {
            editor.remove(userKey(profileId, "last_error"));
        } else {
            editor.putString(userKey(profileId, "last_error"), error.trim());
        }
        editor.apply();
    }

    public void saveFavoriteBaseline(long profileId, ContentType contentType, Set<String> keys) {
        // MOVIE uses the movie key, and every other content type uses the tv key.
        String key = userKey(profileId, contentType == ContentType.MOVIE
                ? "favorite_baseline_movie" : "favorite_baseline_tv");
        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
        // An empty set removes the key rather than storing an empty set. A non-empty set is stored
        // as a fresh HashSet copy, so later changes to the caller's set do not reach the editor.
        if (keys.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putStringSet(key, new HashSet<>(keys));
        }
        editor.apply();
    }

    public void saveFavoriteMissing(long profileId, ContentType contentType, Set<String> keys) {
        String key = userKey(profileId, contentType == ContentType.MOVIE
                ? "favorite_missing_movie" : "favorite_missing_tv");
        SharedPreferences.Editor editor = ((SharedPreferences) prefs).edit();
        // Same rule as the baseline: an empty set removes the key, otherwise a copy is stored.
        if (keys.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putStringSet(key, new HashSet<>(keys));
        }
        editor.apply();
    }

    /**
     * Fingerprints rows in list order with SHA-256, so reordering them changes the result, and
     * returns the 32-byte hash as single-line Base64.
     */
    public static String digestEntries(List<TraktSectionSnapshotEntity> entries) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (TraktSectionSnapshotEntity entry : entries) {
                String[] fields = {
                        entry.itemKey,
                        entry.traktId,
                        entry.slug,
                        entry.imdbId,
                        entry.tmdbId,
                        entry.title,
                        Integer.toString(entry.year),
                        entry.lastWatchedAt,
                        Boolean.toString(entry.watched),
                        entry.watchedEpisodesJson
                };
                // Each field is length-prefixed so neighbouring values cannot run together.
                for (String field : fields) {
                    // A null field hashes like an empty one, as length 0. Example: title ab feeds
                    // "2:ab".
                    byte[] bytes = field == null ? new byte[0] : field.getBytes(StandardCharsets.UTF_8);
                    digest.update(Integer.toString(bytes.length).getBytes(StandardCharsets.UTF_8));
                    digest.update((byte) ':');
                    digest.update(bytes);
                }
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("SHA-256 unavailable", e);
            return null;
        }
    }

    /**
     * Rebuilds ids from a row and returns them only when they regenerate the stored itemKey, so
     * any row whose ids and key disagree is rejected. The row must also be watched, have a title
     * and carry a real last-watched time.
     */
    public static @Nullable MediaIds buildIds(@Nullable TraktSectionSnapshotEntity entry) {
        if (entry == null || !entry.watched || entry.title == null || entry.title.trim().isEmpty()
                || entry.itemKey == null || entry.lastWatchedAt == null || entry.lastWatchedAt.trim().isEmpty()
                || "null".equals(entry.lastWatchedAt)) return null;
        // The five-character "tvdb:" prefix yields the TVDB id, so "tvdb:123" gives 123; other
        // keys carry none.
        String tvdb = entry.itemKey.startsWith("tvdb:") ? entry.itemKey.substring(5) : null;
        MediaIds result = new MediaIds(entry.traktId, entry.slug, entry.imdbId, entry.tmdbId, tvdb);
        return entry.itemKey.equals(result.getKey()) ? result : null;
    }

    /**
     * Reads section.watched_at and returns null when the section or value is missing, blank or the
     * text "null", which is how a JSON null can come back from optString.
     */
    public static @Nullable String watchedAt(@Nullable JSONObject entry, String section) {
        JSONObject section_obj = entry != null ? entry.optJSONObject(section) : null;
        String value = section_obj != null ? section_obj.optString("watched_at", null) : null;
        return value == null || value.trim().isEmpty() || "null".equals(value) ? null : value;
    }

    /**
     * Every per-profile key in this class's own preferences is built here; loadState uses
     * TraktAuthStore.userKey for the auth store's file instead.
     */
    public static String userKey(long profileId, String key) {
        return androidx.media3.exoplayer.analytics.ConcatAndHash.wrapWithTail(profileId, "user_", "_", key);
    }

    public final Object prefs;
    public final Object owner;
    public static final Object lock = new Object();

    /**
     * Feature-settings constructor: reads trakt_feature_prefs through the application context and
     * keeps the auth store as owner, which loadState needs.
     */
    public TraktSyncCache(Context context, TraktAuthStore store) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("trakt_feature_prefs", Context.MODE_PRIVATE);
        this.owner = store;
    }

    /**
     * Watched-cache constructor: uses the trakt_watched_cache_v1 file and keeps the manager as
     * owner, which the watched-cache methods need.
     */
    public TraktSyncCache(TraktSyncManager traktSyncManager) {
        this.owner = traktSyncManager;
        this.prefs = traktSyncManager.context.getSharedPreferences("trakt_watched_cache_v1", Context.MODE_PRIVATE);
    }

    /**
     * Holds two strings in place of preferences and owner, so any method that casts either field
     * throws ClassCastException on this instance.
     */
    public TraktSyncCache(String cacheKey, String persistenceSignature) {
        this.prefs = cacheKey;
        this.owner = persistenceSignature;
    }
}
