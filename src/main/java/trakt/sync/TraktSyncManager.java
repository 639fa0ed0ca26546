package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Trakt side of one app context: its database, token store, per-profile sync settings and
 * queued actions, and the stored Trakt sections (trakt_section_snapshots rows) of each profile.
 */
public final class TraktSyncManager {

    /** One counter per profile; a bump makes work started under the older value stale. */
    public static final ConcurrentHashMap<Long, AtomicLong> sessionCounters = new ConcurrentHashMap<>();

    public final Context context;
    public final AppDatabase database;
    public final TraktAuthStore tokenStore;
    public final TraktSyncCache syncSettings;
    public final TraktActionQueue localCache;
    public final TraktClient traktApi;
    /**
     * The executor the profile's Trakt work started from the settings screen runs on (the device
     * code poll, ClickHandler2): TraktSyncScheduler's single thread, as the screen's snapshot fetch.
     */
    public final Executor executor = TraktSyncScheduler.executor;

    public TraktSyncManager(Context context) {
        this.context = context.getApplicationContext();
        this.database = AppDatabase.getInstance(this.context);
        this.tokenStore = new TraktAuthStore(this.context);
        this.syncSettings = new TraktSyncCache(this.context, this.tokenStore);
        this.localCache = new TraktActionQueue(this.context);
        this.traktApi = new TraktClient();
    }

    /** Waits between tries of a database step while the database is locked. */
    public static final long[] LOCK_RETRY_DELAYS_MS = {250L, 500L, 1000L, 2000L, 4000L};

    /**
     * Runs a database step on the calling thread and returns its result. While the database is
     * locked (TraktSyncUtils.isDatabaseLocked) the step is tried again after each delay; any other
     * error, or a lock after the last delay, is thrown.
     */
    public static Object runWithRetry(DatabaseStep task) {
        for (int attempt = 0; ; attempt++) {
            try {
                return task.run();
            } catch (RuntimeException e) {
                if (attempt >= LOCK_RETRY_DELAYS_MS.length || !TraktSyncUtils.isDatabaseLocked(e)) {
                    throw e;
                }
                SystemClock.sleep(LOCK_RETRY_DELAYS_MS[attempt]);
            }
        }
    }

    public static long bumpSession(long userId) {
        return sessionCounters.computeIfAbsent(userId, id -> new AtomicLong()).incrementAndGet();
    }

    /** Null, empty or blank gives null; anything else is returned trimmed. */
    public static String cleanValue(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Trakt is on when the build carries its client id and secret (TraktClient.isConfigured). */
    public boolean isEnabled() {
        return TraktClient.isConfigured();
    }

    public String getAccessToken(long userId) {
        return tokenStore.getAccessToken(userId);
    }

    /**
     * The profile's access token, refreshed first when it expires within a minute and a refresh
     * token is stored. The new tokens are saved only while the session is still the one read here;
     * otherwise the token now stored is returned. A token without a known expiry is used as it is.
     */
    public String getFreshAccessToken(long userId) throws IOException, JSONException {
        TraktAuthStore store = tokenStore;
        long generation = store.getSessionGeneration(userId);
        String token = store.getAccessToken(userId);
        if (token == null) {
            return null;
        }
        SharedPreferences prefs = store.prefs;
        long expiresAt = prefs.getLong(TraktAuthStore.userKey(userId, TraktAuthStore.KEY_EXPIRES_AT), 0L);
        String refreshToken = TraktAuthStore.trimToNull(
                prefs.getString(TraktAuthStore.userKey(userId, TraktAuthStore.KEY_REFRESH_TOKEN), null));
        if (expiresAt <= 0L || expiresAt > System.currentTimeMillis() + 60000L || refreshToken == null) {
            return token;
        }
        JSONObject json = TraktClient.refreshAccessToken(refreshToken);
        String accessToken = TraktAuthStore.trimToNull(json.optString("access_token", null));
        if (accessToken == null) {
            return token;
        }
        long newExpiresAt = System.currentTimeMillis() + json.optLong("expires_in", 0L) * 1000L;
        String newRefreshToken = TraktAuthStore.trimToNull(json.optString("refresh_token", null));
        String username = prefs.getString(TraktAuthStore.userKey(userId, TraktAuthStore.KEY_USERNAME), null);
        String slug = prefs.getString(TraktAuthStore.userKey(userId, TraktAuthStore.KEY_SLUG), null);
        if (store.saveIfCurrent(userId, generation, token, accessToken,
                newRefreshToken != null ? newRefreshToken : refreshToken, newExpiresAt, username, slug)) {
            return accessToken;
        }
        return store.getAccessToken(userId);
    }

    /**
     * Runs the action only while the profile's session still has this generation and token, under
     * the token store's per-profile lock. Returns false when the session changed.
     */
    public boolean tryPostSync(long userId, long generation, String token, Runnable action) {
        return tokenStore.runIfCurrent(userId, generation, token, action);
    }

    /** As tryPostSync, for callers that don't need to know whether the action ran. */
    public void postSync(long userId, long generation, String token, Runnable action) {
        tokenStore.runIfCurrent(userId, generation, token, action);
    }

    /** Stores the profile's last sync error; null clears it. */
    public void setSyncStatus(long userId, String message) {
        syncSettings.saveLastError(userId, message);
    }

    /** Profiles holding a Trakt token with auto sync on (the default). */
    public List<Long> getUsersToSync() {
        ArrayList<Long> users = new ArrayList<>();
        SharedPreferences prefs = (SharedPreferences) syncSettings.prefs;
        for (Object item : database.userDao().findAll()) {
            UserEntity user = (UserEntity) item;
            long userId = user.getUserId();
            if (userId > 0L && tokenStore.hasToken(userId)
                    && prefs.getBoolean(TraktSyncCache.userKey(userId, "auto_sync"), true)) {
                users.add(userId);
            }
        }
        return users;
    }

    /**
     * Records a finished Trakt import for the profile (GroupSelectionHandler, after a ready
     * result), as a finished sync session records it: the initial import counts as completed and
     * is no longer marked skipped.
     */
    public void saveLastImport(long userId) {
        ((SharedPreferences) syncSettings.prefs).edit()
                .putBoolean(TraktSyncCache.userKey(userId, "initial_import_completed"), true)
                .putBoolean(TraktSyncCache.userKey(userId, "import_skipped"), false)
                .apply();
    }

    /** The stored rows of one section, in the order they were saved. */
    public List<TraktSectionSnapshotEntity> getBindings(long userId, ContentType contentType, ListType section) {
        return database.traktSectionSnapshotDao().findSnapshots(userId, contentType.name(), section.name());
    }

    public List<TraktSectionSnapshotEntity> loadSection(long userId, ContentType contentType, ListType section) {
        return getBindings(userId, contentType, section);
    }

    /**
     * Replaces the stored rows of one section with the given entries, numbered in list order. An
     * empty list leaves the section empty.
     */
    public void saveSection(long userId, ContentType contentType, ListType section, List<ProgressEntry> entries) {
        long now = System.currentTimeMillis();
        ArrayList<TraktSectionSnapshotEntity> rows = new ArrayList<>();
        for (ProgressEntry entry : entries) {
            if (entry == null || entry.account == null || TextUtils.isEmpty(entry.account.getKey())) {
                continue;
            }
            TraktSectionSnapshotEntity entity = new TraktSectionSnapshotEntity();
            entity.userId = userId;
            entity.contentType = contentType.name();
            entity.sectionKey = section.name();
            entity.itemKey = entry.account.getKey();
            entity.traktId = entry.account.trakt;
            entity.imdbId = entry.account.imdb;
            entity.tmdbId = entry.account.tmdb;
            entity.slug = entry.account.slug;
            entity.title = entry.title != null ? entry.title : "";
            entity.overview = entry.subtitle;
            entity.releaseDate = entry.detail;
            entity.year = entry.year;
            entity.traktRating = entry.rating;
            entity.lastWatchedAt = entry.genre;
            entity.watched = entry.collected;
            entity.inWatchlist = section == ListType.WATCHLIST;
            entity.nextSeasonNumber = entry.season != null ? entry.season : -1;
            entity.nextEpisodeNumber = entry.episode != null ? entry.episode : -1;
            entity.playbackProgressPercent = entry.progressPercent;
            entity.playbackPausedAt = entry.note;
            entity.playbackDurationMs = entry.elapsedMillis;
            entity.sortOrder = rows.size();
            entity.cachedAt = now;
            rows.add(entity);
        }
        database.runInTransaction(() -> {
            database.traktSectionSnapshotDao().deleteSnapshot(userId, contentType.name(), section.name());
            if (!rows.isEmpty()) {
                database.traktSectionSnapshotDao().saveAll(rows);
            }
        });
    }

    /** True when the mapped local title (stamp.version = playlist id, stamp.timestamp = content id) still exists. */
    public boolean hasLocalMatch(long userId, ContentType contentType, SyncStamp stamp) {
        int contentId = (int) stamp.timestamp;
        long playlistId = stamp.version;
        if (contentType == ContentType.MOVIE) {
            return database.filmDao().findFilm(contentId, userId, playlistId) != null;
        }
        return database.serieDao().findSerie(contentId, userId, playlistId) != null;
    }

    /** When the film was last played by the profile, in ms; 0 when never. */
    public long getMovieLastWatched(int filmId, long userId, long playlistId) {
        FilmProgressEntity progress = database.filmProgressDao().getFilmProgress(filmId, userId, playlistId);
        if (progress == null || progress.lastWatchedDate == null) {
            return 0L;
        }
        return progress.lastWatchedDate.getTime();
    }

    /** When an episode of the series was last played by the profile, in ms; 0 when never. */
    public long getEpisodeLastWatched(int serieId, long userId, long playlistId) {
        long latest = 0L;
        for (Object item : database.episodeProgressDao().getProgressBySeries(userId, playlistId, String.valueOf(serieId))) {
            EpisodeProgressEntity progress = (EpisodeProgressEntity) item;
            if (progress != null && progress.lastWatchedDate != null) {
                latest = Math.max(latest, progress.lastWatchedDate.getTime());
            }
        }
        return latest;
    }

    /**
     * Signs the user out of Trakt: the stored session is dropped (which bumps its generation, so
     * work holding the old one stops), then AccountCleanupTask kind 0 removes everything else the
     * app keeps for that user.
     */
    public void disconnect(long userId) {
        tokenStore.clearSession(userId);
        new AccountCleanupTask(this, userId, 0).run();
    }
}
