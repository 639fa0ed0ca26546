/*
 * Static helpers for Trakt sync, declared on an abstract class so it cannot be instantiated
 * directly. mergeWatchlistActions overlays queued watchlist actions onto cached snapshot rows,
 * using idsFromJson, matchesIds, copyCachedFields and firstNonEmpty to find and build rows.
 * processQueuedAction runs one queued action through the manager and follows it with a dispatch
 * task once requests succeed. scheduleNightlySync and cancelManualSync manage WorkManager jobs,
 * and two methods send local broadcasts after state changes. The rest are small parsing,
 * id-normalizing, time and progress helpers.
 */
package trakt.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import account.PremiumManager;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.trakt.TraktSyncWorker;
import app.core.DispatchTask;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class TraktSyncUtils {

    /**
     * Five retry delays, rising from 10 seconds to 5 minutes.
     */
    public static final long[] retryBackoffMs = {
            10 * 1000L,   // 10s
            30 * 1000L,   // 30s
            60 * 1000L,   // 1m
            2 * 60 * 1000L, // 2m
            5 * 60 * 1000L  // 5m
    };

    public static boolean isTraktLoggedIn(Context context) {
        // Any exception from the premium check counts as logged out, so callers never see it.
        try {
            PremiumManager mgr = PremiumManager.getInstance(context);
            return mgr != null && mgr.isPremiumActive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the Trakt sync actions (sync now, sync status) are offered: the same check as
     * {@link #isTraktLoggedIn(Context)}, neither weaker nor stronger.
     */
    public static boolean isSyncAvailable(Context context) {
        return isTraktLoggedIn(context);
    }

    /**
     * Works on a shallow copy, so rows from base are changed in place while base itself keeps its
     * order and size. Actions are applied in list order, and a later action sees rows that earlier
     * ones inserted; for example, ADD then REMOVE for the same ids first inserts a WATCHLIST row,
     * then deletes it again.
     */
    public static ArrayList<TraktSectionSnapshotEntity> mergeWatchlistActions(List<TraktSectionSnapshotEntity> base, List<TraktActionQueueEntity> actions) {
        ArrayList<TraktSectionSnapshotEntity> merged = base == null ? new ArrayList<TraktSectionSnapshotEntity>() : new ArrayList<>(base);
        if (actions == null) {
            return merged;
        }
        for (TraktActionQueueEntity action : actions) {
            // Non-watchlist actions are skipped, and so are null entries and, via the catch,
            // payloads that are not valid JSON.
            if (action == null || !isWatchlistAction(action.actionType)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(action.payloadJson);
                MediaIds ids = idsFromJson(json);
                if (ids.getKey() == null) {
                    continue;
                }
                boolean add = "ADD_WATCHLIST".equals(action.actionType);
                TraktSectionSnapshotEntity anchor = null;
                for (Iterator<TraktSectionSnapshotEntity> it = merged.iterator(); it.hasNext(); ) {
                    TraktSectionSnapshotEntity entity = it.next();
                    // A row matches only with the same user, the same content type and at least
                    // one shared id.
                    if (entity.userId != action.userId || !action.contentType.equals(entity.contentType) || !matchesIds(entity, ids)) {
                        continue;
                    }
                    // The anchor is picked before any removal, so a deleted WATCHLIST row can
                    // still lend its cached metadata to the new row. When several rows match, the
                    // one with the newest cachedAt wins.
                    if (anchor == null || anchor.cachedAt < entity.cachedAt) {
                        anchor = entity;
                    }
                    entity.inWatchlist = add;
                    if ("WATCHLIST".equals(entity.sectionKey)) {
                        it.remove();
                    }
                }
                // A REMOVE action has already cleared the flags and deleted WATCHLIST rows, so it
                // adds nothing.
                if (!add) {
                    continue;
                }
                TraktSectionSnapshotEntity virtual = new TraktSectionSnapshotEntity();
                if (anchor != null) {
                    copyCachedFields(anchor, virtual);
                }
                virtual.userId = action.userId;
                virtual.contentType = action.contentType;
                virtual.sectionKey = "WATCHLIST";
                virtual.itemKey = ids.getKey();
                // Ids from the payload win, and the anchor's ids fill in any the payload lacks.
                virtual.traktId = firstNonEmpty(ids.trakt, virtual.traktId);
                virtual.slug = firstNonEmpty(ids.slug, virtual.slug);
                virtual.imdbId = firstNonEmpty(ids.imdb, virtual.imdbId);
                virtual.tmdbId = firstNonEmpty(ids.tmdb, virtual.tmdbId);
                virtual.inWatchlist = true;
                virtual.cachedAt = action.createdAt;
                // A local mapping is recorded only when the payload marks its source as explicit
                // and both the playlist and the content ids are positive.
                if (json.optBoolean("sourceExplicit", false)
                        && action.playlistId > 0
                        && json.optLong("sourceContentId", -1) > 0) {
                    virtual.mappedLocally = true;
                    virtual.mappedPlaylistId = action.playlistId;
                    virtual.mappedContentId = json.optLong("sourceContentId");
                }
                // New rows go to the front, so the most recently applied add comes first.
                merged.add(0, virtual);
            } catch (JSONException ignored) {
            }
        }
        return merged;
    }

    public static void bumpPresentationRevision(TraktSyncManager manager, long userId) {
        TraktSyncCache settings = manager.syncSettings;
        // Holding the lock keeps the read and the write together, so two concurrent bumps that
        // both use this lock cannot lose an increment.
        synchronized (TraktSyncCache.lock) {
            long revision = settings.getPresentationRevision(userId);
            // Restarts at 1 instead of overflowing
            ((SharedPreferences) settings.prefs).edit()
                    .putLong(TraktSyncCache.userKey(userId, "presentation_revision"), revision != Long.MAX_VALUE ? revision + 1L : 1L)
                    .apply();
        }
        // The broadcast is sent after the write is queued with apply(), so receivers see the new
        // revision in memory.
        Intent intent = new Intent("com.albevo.wave_iptv.trakt.ACTION_LOCAL_ACTION_CHANGED");
        intent.putExtra("extra_user_id", userId);
        LocalBroadcastManager.getInstance(manager.context.getApplicationContext()).sendBroadcast(intent);
    }

    public static int processQueuedAction(TraktSyncManager manager, TraktActionQueueEntity action, long userId, String accessToken) throws JSONException {
        // A one-element array, so the task can hand a count back to this method; its value after
        // tryPostSync is the return value.
        int[] successfulRequests = new int[]{0};
        boolean attempted;
        try {
            attempted = manager.tryPostSync(action.userId, userId, accessToken, new QueueActionTask(manager, action, successfulRequests));
        } catch (TraktJsonException e) {
            // The JSON failure is unwrapped so callers deal with a plain JSONException.
            throw e.jsonException;
        }
        // -1 means the action was not attempted at all, which is distinct from 0, an attempt with
        // no successful requests.
        if (!attempted) {
            return -1;
        }
        if (successfulRequests[0] > 0) {
            manager.postSync(action.userId, userId, accessToken, new DispatchTask(manager, action, 29));
        }
        return successfulRequests[0];
    }

    public static MediaIds idsFromTmdbId(String tmdbId) {
        // Blank or whitespace-only input gives null instead of ids; otherwise only the tmdb slot
        // is filled.
        tmdbId = trimToNull(tmdbId);
        if (tmdbId == null) {
            return null;
        }
        return new MediaIds(null, null, null, tmdbId, null);
    }

    /**
     * index and label are used only in the error message; a parse failure becomes a JSONException,
     * so callers handle it like any other malformed payload.
     */
    public static Instant parseInstant(int index, String value, String label) throws JSONException {
        try {
            return Instant.parse(value);
        } catch (DateTimeParseException ex) {
            throw new JSONException("Malformed " + label + " in Trakt watched show at index " + index);
        }
    }

    public static void scheduleNightlySync(Context context) {
        Context appContext = context.getApplicationContext();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        // Next 03:00 local time, shifted by a few minutes depending on the day
        ZonedDateTime target = now.withHour(3).withMinute(0).withSecond(0).withNano(0);
        // This check compares 03:00 before jitter is added, so from 03:00 onward the run moves to
        // the next day.
        if (!target.isAfter(now)) {
            target = target.plusDays(1);
        }
        // Jitter lies between 0 and 12 minutes and depends on today's day of year; for example,
        // day 100 gives (700 + 11) % 13 = 9, which means 03:09.
        long jitterMinutes = (now.getDayOfYear() * 7L + 11L) % 13L;
        target = target.plusMinutes(jitterMinutes);
        // The delay never drops below 15 minutes; at 02:55 with 3 minutes of jitter, the 8-minute
        // gap becomes 15.
        long initialDelayMs = Math.max(15L * 60L * 1000L, Duration.between(now, target).toMillis());
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(TraktSyncWorker.class).setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS);
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();
        builder.setConstraints(constraints);
        HashMap map = new HashMap<>();
        // -1 and false mark this as the automatic run for no particular user, unlike a manual one.
        map.put("trakt_user_id", -1L);
        map.put("trakt_manual", Boolean.FALSE);
        Data inputData = new Data.Builder().putAll(map).build();
        builder.setInputData(inputData);
        builder.addTag("trakt_nightly_sync");
        OneTimeWorkRequest nightlyRequest = builder.build();
        // REPLACE drops any pending nightly request, so repeated calls leave a single scheduled
        // run.
        WorkManager.getInstance(appContext).enqueueUniqueWork("trakt_nightly_sync", ExistingWorkPolicy.REPLACE, nightlyRequest);
    }

    public static boolean isWatchlistAction(String actionType) {
        return "ADD_WATCHLIST".equals(actionType)
                || "REMOVE_WATCHLIST".equals(actionType);
    }

    /**
     * right must not be null. The row id is not compared, so two rows with identical content count
     * as the same action.
     */
    public static boolean isSameAction(TraktActionQueueEntity left, TraktActionQueueEntity right) {
        return left != null
                && left.userId == right.userId
                && left.createdAt == right.createdAt
                && Objects.equals(left.dedupeKey, right.dedupeKey)
                && Objects.equals(left.actionType, right.actionType)
                && Objects.equals(left.payloadJson, right.payloadJson);
    }

    public static String formatIsoUtc(long epochMs) {
        // Zero or negative means unset and gives null.
        if (epochMs <= 0) {
            return null;
        }
        // Milliseconds are dropped, so 1500 ms formats with seconds ending in 01. A new formatter
        // per call avoids sharing SimpleDateFormat, which is not thread-safe.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochMs));
    }

    public static MediaIds idsFromJson(JSONObject json) {
        // Keys that are missing come back as null, not as empty strings.
        return new MediaIds(
                json.optString("traktId", null),
                json.optString("slug", null),
                json.optString("imdbId", null),
                json.optString("tmdbId", null),
                json.optString("tvdbId", null));
    }

    public static void cancelManualSync(Context context, long userId) {
        // Non-positive ids have no manual job, so there is nothing to cancel.
        if (userId <= 0) {
            return;
        }
        WorkManager.getInstance(context.getApplicationContext())
                .cancelUniqueWork("trakt_manual_sync_" + userId);
    }

    public static void broadcastSyncCompleted(Context context, long userId, boolean fullSync, long lastSyncAt) {
        Intent intent = new Intent("com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED");
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_full_refresh", fullSync);
        intent.putExtra("extra_last_sync_at", lastSyncAt);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static boolean isDatabaseLocked(RuntimeException e) {
        // Walks the whole cause chain, matching either the SQLite locked exception type or a
        // message that contains either phrase, in any case.
        Throwable current = e;
        while (current != null) {
            if (current instanceof SQLiteDatabaseLockedException) {
                return true;
            }
            String message = current.getMessage();
            if (message != null) {
                String lower = message.toLowerCase(Locale.ROOT);
                if (lower.contains("database is locked") || lower.contains("sqlite_busy")) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    public static MediaIds idsFromFilm(FilmEntity film) {
        // The film's trailerUrl field is passed through as the tmdb id.
        return film == null ? null : idsFromTmdbId(film.trailerUrl);
    }

    public static MediaIds idsFromSerie(SerieEntity serie) {
        return serie == null ? null : idsFromTmdbId(serie.externalId);
    }

    public static boolean matchesIds(TraktSectionSnapshotEntity entity, MediaIds ids) {
        // Only the entity side is normalized; the ids argument is compared as given.
        String traktId = MediaIds.validNumericId(entity.traktId);
        String slug = MediaIds.nullIfBlank(entity.slug);
        String imdbId = MediaIds.nullIfBlank(entity.imdbId);
        String tmdbId = MediaIds.validNumericId(entity.tmdbId);
        MediaIds.validNumericId(null);
        // Any single shared id is enough, checked in the order tmdb, imdb, trakt, slug.
        return isSameNonEmpty(tmdbId, ids.tmdb)
                || isSameNonEmpty(imdbId, ids.imdb)
                || isSameNonEmpty(traktId, ids.trakt)
                || isSameNonEmpty(slug, ids.slug);
    }

    /**
     * Copies ids, display metadata, ratings, watched state and local mapping. It leaves out
     * userId, contentType, sectionKey, itemKey, inWatchlist and cachedAt, which the caller sets.
     */
    public static void copyCachedFields(TraktSectionSnapshotEntity source, TraktSectionSnapshotEntity target) {
        target.traktId = source.traktId;
        target.slug = source.slug;
        target.imdbId = source.imdbId;
        target.tmdbId = source.tmdbId;
        target.title = source.title;
        target.overview = source.overview;
        target.releaseDate = source.releaseDate;
        target.year = source.year;
        target.posterUrl = source.posterUrl;
        target.backdropUrl = source.backdropUrl;
        target.titleLogoUrl = source.titleLogoUrl;
        target.traktRating = source.traktRating;
        target.imdbRating = source.imdbRating;
        target.rottenRating = source.rottenRating;
        target.watched = source.watched;
        target.mappedLocally = source.mappedLocally;
        target.mappedPlaylistId = source.mappedPlaylistId;
        target.mappedContentId = source.mappedContentId;
    }

    public static boolean isSameNonEmpty(String left, String right) {
        // A null or empty left never matches, so two rows both missing an id do not count as
        // equal.
        return !TextUtils.isEmpty(left) && left.equals(right);
    }

    public static String firstNonEmpty(String primary, String fallback) {
        // Only null or "" falls back; whitespace counts as a value.
        return TextUtils.isEmpty(primary) ? fallback : primary;
    }

    public static int percentProgress(long progress, long runtime) {
        // A runtime of zero or less yields 0 and also prevents division by zero.
        if (runtime <= 0) {
            return 0;
        }
        // Progress is clamped to the runtime first, then rounded; 45 of 60 gives 75, and 90 of 60
        // gives 100.
        long boundedProgress = Math.max(0, Math.min(progress, runtime));
        return (int) Math.max(0, Math.min(100, Math.round(boundedProgress * 100.0 / runtime)));
    }

    public static boolean reachedThreshold(int thresholdPercent, long progress, long runtime) {
        if (runtime <= 0 || progress < 0) {
            return false;
        }
        // The threshold is clamped to 1–100, so 0 acts as 1 and 150 acts as 100; 54 of 60 gives
        // 90%, which meets a threshold of 90.
        return progress * 100.0 / runtime >= Math.max(1, Math.min(100, thresholdPercent));
    }

    public static boolean isAfter(long reference, long value) {
        // A non-positive reference means unset, so nothing counts as after it.
        return reference > 0 && value > reference;
    }

    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static long roundToMinute(long epochMs) {
        // Floors to the whole minute, so 125000 becomes 120000; zero and negative values pass
        // through unchanged.
        return epochMs > 0 ? epochMs - (epochMs % 60000L) : epochMs;
    }
}
