/*
 * Builds and runs the outgoing Trakt action queue for this app. enqueueTask stamps each action
 * with a strictly increasing createdAt and hands it to one of three single-thread executors, so
 * actions keep their order within their lane. buildQueueEntity turns an action into a queue row: a
 * JSON payload enriched from local snapshot, film and series tables, plus a dedupe key.
 * processEntity takes a stored row through session checks, the remote call and the row update, and
 * maps each failure to a reschedule or a retry through scheduleRetry.
 */
package trakt.sync;

import android.content.Context;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import app.ui.ContentType;
import app.ui.DispatchTask;
import app.sync3.EnumStrings;
import integration.IntegrationStore;
import model.TitleYear;
import app.epg3.FilmsBackgroundTask;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import lastSession.ActionCodes;

public final class TraktActionQueue {

    /** Watchlist actions. */
    public static final ExecutorService bulkExecutor = Executors.newSingleThreadExecutor();

    /**
     * Default lane: actions that are neither watchlist actions nor flagged as scrobble run here,
     * one at a time.
     */
    public static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    /** Actions flagged as scrobble. */
    public static final ExecutorService priorityExecutor = Executors.newSingleThreadExecutor();

    /** Monotonic source for queue createdAt timestamps. */
    public static final AtomicLong sequenceCounter = new AtomicLong();

    /**
     * Holds the application context from the constructor rather than the caller's context, so the
     * queue does not keep the caller alive.
     */
    public final Context context;
    public final AppDatabase database;
    /**
     * Used by processEntity to request a later or immediate sync pass whenever a row cannot be
     * processed right now.
     */
    public final TraktSyncScheduler queueWorker;

    public TraktActionQueue(Context context) {
        this.context = context.getApplicationContext();
        this.database = AppDatabase.getInstance(this.context);
        this.queueWorker = new TraktSyncScheduler(this.context);
    }


    // ------------------------------------------------------------------ //
    //  Queue processing                                                  //
    // ------------------------------------------------------------------ //

    public void enqueueTask(
            final long userId,
            final long itemId,
            final int actionType,
            final ContentType contentType,
            final MediaIds ids,
            final String watchedAt,
            final boolean isScrobble,
            final Integer seasonNumber,
            final Integer episodeNumber,
            final int progressPct,
            final boolean forceImmediate,
            final boolean allowEnableRetry,
            final int sourceContentId)
    {
        // Only a positive id counts as explicit; enqueueSyncPair passes -1 for its second action,
        // so that action never carries an explicit source.
        final boolean explicitSourceContentId = (sourceContentId > 0);
        final long createdAt;
        long last;
        long next;
        // Lock-free loop that makes createdAt strictly increasing even when two calls land in the
        // same millisecond: with last = 1000 and now = 1000, next becomes 1001. If another thread
        // moves the counter first, compareAndSet fails and the loop reads again.
        do {
            last = sequenceCounter.get();
            long now = System.currentTimeMillis();
            next = (now > last) ? now : (last + 1);
            // When last is already Long.MAX_VALUE, last + 1 wraps to a negative value, so next is
            // pinned at Long.MAX_VALUE; the compareAndSet of equal values then succeeds and every
            // later stamp stays at that maximum.
            if (next <= last) next = Long.MAX_VALUE;
        } while (!sequenceCounter.compareAndSet(last, next));
        createdAt = next;

        boolean isWatchlistAction = TraktSyncUtils.isWatchlistAction(EnumStrings.actionTypeName(actionType));

        // The watchlist check comes first, so a watchlist action flagged as scrobble still goes to
        // bulkExecutor, not priorityExecutor.
        ExecutorService target = syncExecutor;
        if (isWatchlistAction) {
            target = bulkExecutor;
        } else if (isScrobble) {
            target = priorityExecutor;
        }
        // Read on the caller's thread at enqueue time, not when the task runs, so the task carries
        // the value current when the action was requested.
        final long accountId = IntegrationStore.getRevision(context, userId);

        target.execute(new TraktActionTask(this, userId, itemId, actionType, contentType, ids, watchedAt, isScrobble, seasonNumber, episodeNumber, progressPct, forceImmediate, allowEnableRetry, sourceContentId, explicitSourceContentId, createdAt, accountId));
    }


    /**
     * Sends two actions for one item: the first carries sourceContentId, the second always gets
     * -1. They go to separate executors when one of them is a watchlist action, so their relative
     * run order is not fixed.
     */
    public void enqueueSyncPair(long userId, long itemId, ContentType contentType, MediaIds ids, boolean addEvent, int sourceContentId) {
        // 3/4: favorite, 1/2: watchlist
        enqueueTask(userId, itemId, addEvent ? 3 : 4, contentType, ids, null, false, null, null, 0, false, false, sourceContentId);
        enqueueTask(userId, itemId, addEvent ? 1 : 2, contentType, ids, null, false, null, null, 0, false, false, -1);
    }

    /**
     * allowNetworkResolve is passed both as isScrobble and as forceImmediate, so true routes the
     * history action to priorityExecutor instead of syncExecutor.
     */
    public void enqueueHistory(long userId, long itemId, ContentType contentType, MediaIds ids, boolean addEvent, String watchedAtIso, boolean allowNetworkResolve, Integer seasonNumber, Integer episodeNumber, int sourceContentId) {
        // 5/6: history
        enqueueTask(userId, itemId,
                addEvent ? 5 : 6,
                contentType, ids, watchedAtIso, allowNetworkResolve, seasonNumber, episodeNumber, 0, allowNetworkResolve, false, sourceContentId);
    }

    /**
     * Returns -1 for a non-positive userId or providerId, a blank TMDB id, no matching rows, or
     * any exception thrown by the lookup. ids must be non-null, since ids.tmdb is read before the
     * try.
     */
    public int findSourceContentId(long userId, long providerId, ContentType contentType, MediaIds ids) {
        if (userId <= 0 || providerId <= 0) return -1;

        String tmdb = TraktSyncUtils.trimToNull(ids.tmdb);
        if (TextUtils.isEmpty(tmdb)) return -1;

        try {
            AppDatabase db = database;
            if (contentType == ContentType.MOVIE) {
                // A movie row whose endTime equals providerId returns its type at once. Otherwise
                // the type of the first non-null row is returned, so two matching rows with no
                // endTime match yield the first one's value.
                ArrayList<FilmEntity> rows = db.filmDao().findByTmdbId(userId, tmdb);
                if (rows != null && !rows.isEmpty()) {
                    FilmEntity fallback = null;
                    for (FilmEntity row : rows) {
                        if (row == null) continue;
                        if (row.endTime == providerId) return row.type;
                        if (fallback == null) fallback = row;
                    }
                    if (fallback != null) return fallback.type;
                }
            } else {
                // Same selection rule for series: the first row whose episodeNumber equals
                // providerId wins, else the first non-null row; either way its providerId is
                // returned.
                ArrayList<SerieEntity> rows = db.serieDao().findSeriesByTmdb(userId, tmdb);
                if (rows != null && !rows.isEmpty()) {
                    SerieEntity fallback = null;
                    for (SerieEntity row : rows) {
                        if (row == null) continue;
                        if (row.episodeNumber == providerId) return row.providerId;
                        if (fallback == null) fallback = row;
                    }
                    if (fallback != null) return fallback.providerId;
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    public TraktActionQueueEntity buildQueueEntity(long userId, long playlistId, int actionType,
            ContentType contentType, MediaIds ids, String watchedAt, boolean explicitAction,
            Integer seasonNumber, Integer episodeNumber, int progressPercent, int sourceContentId,
            boolean sourceExplicit, String contentKey, long createdAt) throws JSONException {
        // All five ids are written first; org.json drops a key put with a null value, so missing
        // ids are simply absent from the payload.
        JSONObject payload = new JSONObject();
        payload.put("traktId", ids.trakt);
        payload.put("slug", ids.slug);
        payload.put("imdbId", ids.imdb);
        payload.put("tmdbId", ids.tmdb);
        payload.put("tvdbId", ids.tvdb);
        AppDatabase db = database;

        if (contentType == ContentType.MOVIE) {
            // Title enrichment runs only for playback ordinals 7, 8 and 9; other movie actions
            // carry only ids and the fields added below.
            int ordinal = ActionCodes.ordinal(actionType);
            // playback start / pause / stop
            if (ordinal == 7 || ordinal == 8 || ordinal == 9) {
                String tmdb = TraktSyncUtils.trimToNull(ids.tmdb);
                TitleYear titleYear = null;
                if (!TextUtils.isEmpty(tmdb)) {
                    // A snapshot counts only if parseShowTitle yields a title and its year is
                    // positive; the first such snapshot ends the search.
                    ArrayList<TraktSectionSnapshotEntity> snapshots = db.traktSectionSnapshotDao().findSnapshotItems(userId, "MOVIE", tmdb);
                    for (TraktSectionSnapshotEntity snapshot : snapshots) {
                        if (snapshot == null) continue;
                        String title = parseShowTitle(snapshot.title);
                        if (title != null && snapshot.year > 0) {
                            titleYear = new TitleYear(title, snapshot.year, false);
                            break;
                        }
                    }
                    if (titleYear == null) {
                        ArrayList<FilmEntity> films = db.filmDao().findByTmdbId(userId, tmdb);
                        TitleYear fallback = null;
                        for (FilmEntity film : films) {
                            TitleYear candidate = null;
                            if (film != null) {
                                String title = parseShowTitle(film.title);
                                // The year comes from score when it is positive. Otherwise it
                                // comes from the first four characters of writer, e.g.
                                // "2019-05-03" gives 2019; non-numeric text leaves the year null
                                // and the row is skipped.
                                Integer year = film.score;
                                if (year == null || year.intValue() <= 0) {
                                    year = null;
                                    String releaseDate = trimToNull(film.writer);
                                    if (releaseDate != null && releaseDate.length() >= 4) {
                                        try {
                                            int parsed = Integer.parseInt(releaseDate.substring(0, 4));
                                            if (parsed > 0) year = parsed;
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }
                                }
                                if (title != null && year != null && year.intValue() > 0) {
                                    candidate = new TitleYear(title, year.intValue(), false);
                                }
                            }
                            // Rows without both a usable title and year are skipped before the
                            // playlist comparison, so the first-match fallback also only counts
                            // complete candidates.
                            if (candidate == null) continue;
                            // Prefer the row from the same playlist, else the first match.
                            if (film.endTime == playlistId) {
                                titleYear = candidate;
                                break;
                            }
                            if (fallback == null) fallback = candidate;
                        }
                        if (titleYear == null) titleYear = fallback;
                    }
                }
                if (titleYear != null) {
                    payload.put("movieTitle", titleYear.title);
                    payload.put("movieYear", titleYear.year);
                }
            }
        }

        if (contentType == ContentType.TV) {
            int ordinal = ActionCodes.ordinal(actionType);
            // Ids are back-filled only when both slug and trakt are blank. The first snapshot
            // holding either value supplies them, overwriting the entries written at the top of
            // the payload.
            if ((ordinal == 7 || ordinal == 8 || ordinal == 9) && TextUtils.isEmpty(ids.slug) && TextUtils.isEmpty(ids.trakt)) {
                String tmdb = TraktSyncUtils.trimToNull(ids.tmdb);
                if (!TextUtils.isEmpty(tmdb)) {
                    ArrayList<TraktSectionSnapshotEntity> snapshots = db.traktSectionSnapshotDao().findSnapshotItems(userId, "TV", tmdb);
                    for (TraktSectionSnapshotEntity snapshot : snapshots) {
                        String slug = trimToNull(snapshot != null ? snapshot.slug : null);
                        String traktId = trimToNull(snapshot != null ? snapshot.traktId : null);
                        if (slug == null && traktId == null) continue;
                        if (traktId != null) payload.put("traktId", traktId);
                        if (slug != null) payload.put("slug", slug);
                        if (!TextUtils.isEmpty(ids.tvdb)) payload.put("tvdbId", ids.tvdb);
                        break;
                    }
                }
            }
        }

        if (contentType == ContentType.TV) {
            int ordinal = ActionCodes.ordinal(actionType);
            if (ordinal == 7 || ordinal == 8 || ordinal == 9) {
                String tmdb = TraktSyncUtils.trimToNull(ids.tmdb);
                TitleYear titleYear = null;
                if (!TextUtils.isEmpty(tmdb)) {
                    ArrayList<TraktSectionSnapshotEntity> snapshots = db.traktSectionSnapshotDao().findSnapshotItems(userId, "TV", tmdb);
                    for (TraktSectionSnapshotEntity snapshot : snapshots) {
                        if (snapshot == null) continue;
                        // Unlike the movie path, snapshot titles are trimmed but not passed
                        // through parseShowTitle, and a snapshot with year 0 is still accepted.
                        String title = trimToNull(snapshot.title);
                        if (title != null) {
                            titleYear = new TitleYear(title, snapshot.year, false);
                            break;
                        }
                    }
                    if (titleYear == null) {
                        ArrayList<SerieEntity> series = db.serieDao().findSeriesByTmdb(userId, tmdb);
                        TitleYear fallback = null;
                        for (SerieEntity serie : series) {
                            TitleYear candidate = null;
                            if (serie != null) {
                                // Prefers backdropUrl over title as the show name when it is
                                // non-empty. The year is taken from the first four characters of
                                // tagline and defaults to 0, so a row with a title but no year is
                                // still a candidate.
                                String title = trimToNull(!TextUtils.isEmpty(serie.backdropUrl) ? serie.backdropUrl : serie.title);
                                String releaseDate = trimToNull(serie.tagline);
                                Integer year = null;
                                if (releaseDate != null && releaseDate.length() >= 4) {
                                    try {
                                        int parsed = Integer.parseInt(releaseDate.substring(0, 4));
                                        if (parsed > 0) year = parsed;
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                                if (title != null) {
                                    candidate = new TitleYear(title, year != null ? year.intValue() : 0, false);
                                }
                            }
                            if (candidate == null) continue;
                            // Prefer the row from the same playlist, else the first match.
                            if (serie.episodeNumber == playlistId) {
                                titleYear = candidate;
                                break;
                            }
                            if (fallback == null) fallback = candidate;
                        }
                        if (titleYear == null) titleYear = fallback;
                    }
                }
                if (titleYear != null) {
                    String showTitle = titleYear.title;
                    if (!TextUtils.isEmpty(showTitle)) {
                        payload.put("showTitle", showTitle);
                        int showYear = titleYear.year;
                        // showYear is written only when positive, so a show found without a year
                        // sends just showTitle.
                        if (showYear > 0) payload.put("showYear", showYear);
                    }
                }
            }
        }

        String watchedAtValue;
        // Compares the raw actionType code 5, not its ordinal. A parseable ISO instant is rounded
        // to the minute and reformatted as UTC; anything Instant.parse rejects is sent unchanged.
        if (actionType == 5 && !TextUtils.isEmpty(watchedAt)) {
            try {
                watchedAtValue = TraktSyncUtils.formatIsoUtc(TraktSyncUtils.roundToMinute(Instant.parse(watchedAt.trim()).toEpochMilli()));
            } catch (RuntimeException e) {
                watchedAtValue = watchedAt;
            }
        } else {
            watchedAtValue = watchedAt;
        }
        if (!TextUtils.isEmpty(watchedAtValue)) payload.put("watchedAt", watchedAtValue);
        // Season 0 is kept (>= 0) while episode numbers must be positive.
        if (seasonNumber != null && seasonNumber.intValue() >= 0) payload.put("seasonNumber", seasonNumber);
        if (episodeNumber != null && episodeNumber.intValue() > 0) payload.put("episodeNumber", episodeNumber);
        if (progressPercent > 0) payload.put("progressPercent", progressPercent);
        // sourceExplicit is only written alongside a positive sourceContentId; otherwise both keys
        // are omitted.
        if (sourceContentId > 0) {
            payload.put("sourceContentId", sourceContentId);
            if (sourceExplicit) payload.put("sourceExplicit", true);
        }

        TraktActionQueueEntity entity = new TraktActionQueueEntity();
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.actionType = EnumStrings.actionTypeName(actionType);
        entity.contentType = contentType.name();
        entity.payloadJson = payload.toString();
        entity.explicitAction = explicitAction;
        entity.createdAt = createdAt;
        // runAfterAt is set to the current time, so a new row is due at once; processEntity skips
        // rows whose runAfterAt is still in the future.
        entity.runAfterAt = System.currentTimeMillis();
        entity.retryCount = 0;
        entity.lastError = null;

        StringBuilder dedupeKey = new StringBuilder();
        String category;
        // Each add/remove pair maps to one category, so an action and its opposite for the same
        // item share a dedupe key. The key has the form category|CONTENT_TYPE|contentKey,
        // optionally followed by |s:N and |e:M, e.g. history|TV|key|s:1|e:3.
        switch (ActionCodes.ordinal(actionType)) {
            case 0:
            case 1:
                category = "watchlist";
                break;
            case 2:
            case 3:
                category = "favorite";
                break;
            case 4:
            case 5:
            case 6:
                category = "history";
                break;
            case 7:
                category = "playback_start";
                break;
            case 8:
                category = "playback_pause";
                break;
            case 9:
                category = "playback_stop";
                break;
            default:
                // Codes outside 0 to 9 fall back to the lowercase action type name, so unknown
                // actions still get distinct keys per type.
                category = EnumStrings.actionTypeName(actionType).toLowerCase();
                break;
        }
        dedupeKey.append(category);
        dedupeKey.append('|');
        dedupeKey.append(contentType.name());
        dedupeKey.append('|');
        dedupeKey.append(contentKey);
        if (seasonNumber != null && seasonNumber.intValue() >= 0) {
            dedupeKey.append("|s:");
            dedupeKey.append(seasonNumber);
            // The episode part is nested under the season check, so an episode number without a
            // season never reaches the key.
            if (episodeNumber != null && episodeNumber.intValue() > 0) {
                dedupeKey.append("|e:");
                dedupeKey.append(episodeNumber);
            }
        }
        entity.dedupeKey = dedupeKey.toString();
        return entity;
    }

    public void processEntity(TraktActionQueueEntity entity, boolean forceImmediate, boolean allowEnableRetry) {
        TraktSyncManager syncManager = new TraktSyncManager(context);
        long userId = entity.userId;
        TraktAuthStore sessionStore = syncManager.tokenStore;
        long sessionGeneration = sessionStore.getSessionGeneration(userId);
        String token = syncManager.isEnabled() ? sessionStore.getAccessToken(userId) : null;
        // Stops silently when sync is disabled, there is no token, or the session generation
        // changed since it was read.
        if (TextUtils.isEmpty(token) || !syncManager.tokenStore.isCurrentSession(userId, sessionGeneration, token)) return;
        AppDatabase db = syncManager.database;
        // The stored row is looked up again by dedupe key, so processEntity acts on the queue's
        // current copy rather than on the entity passed in.
        TraktActionQueueEntity currentPending = db.traktActionQueueDao().findByDedupeKey(userId, entity.dedupeKey);

        // No pending row means nothing is left to send; a sync pass is requested only when the
        // caller forced immediacy.
        if (currentPending == null) {
            if (forceImmediate) queueWorker.requestSync(userId, true, allowEnableRetry);
            return;
        }
        // A row under the same key that isSameAction rejects is left alone; this entity's work is
        // dropped.
        if (!TraktSyncUtils.isSameAction(currentPending, entity)) return;
        long now = System.currentTimeMillis();

        // A row that is not yet due only triggers a sync request so it runs later, unless it is
        // parked at Long.MAX_VALUE.
        if (currentPending.runAfterAt > now) {
            // Rows parked at Long.MAX_VALUE are left alone.
            if (currentPending.runAfterAt < Long.MAX_VALUE) {
                queueWorker.requestSync(userId, forceImmediate, allowEnableRetry);
            }
            return;
        }

        long token2 = sessionGeneration;
        String accessToken = token;
        int appliedRows = -1;
        try {
            accessToken = syncManager.getFreshAccessToken(userId);
            if (TextUtils.isEmpty(accessToken)) {
                queueWorker.requestSync(userId, forceImmediate, allowEnableRetry);
                return;
            }
            // After a token refresh, the session generation and the row are checked again so a
            // sign-out or queue change during the refresh stops the action before the remote call.
            token2 = sessionStore.getSessionGeneration(userId);
            if (!syncManager.tokenStore.isCurrentSession(userId, token2, accessToken)) return;
            if (!TraktSyncUtils.isSameAction(db.traktActionQueueDao().findByDedupeKey(userId, currentPending.dedupeKey), currentPending)) return;

            new TraktActionExecutor(syncManager).processAction(accessToken, currentPending);

            final boolean isWatchlistAction = TraktSyncUtils.isWatchlistAction(currentPending.actionType);
            final int appliedRemotely;
            // Watchlist rows are finished through processQueuedAction and others through
            // QueueActionTask. In both cases a negative result ends here, and for QueueActionTask
            // -1 means tryPostSync did not run it.
            if (isWatchlistAction) {
                appliedRemotely = TraktSyncUtils.processQueuedAction(syncManager, currentPending, token2, accessToken);
            } else {
                final int[] updatedRows = new int[] { 0 };
                if (syncManager.tryPostSync(currentPending.userId, token2, accessToken, new QueueActionTask(updatedRows, syncManager, currentPending))) {
                    appliedRemotely = updatedRows[0];
                } else {
                    appliedRemotely = -1;
                }
            }
            if (appliedRemotely < 0) {
                return;
            }

            // Zero updated rows after a remote success posts a DelayedToggleTask with code 1
            // instead of the finish step.
            if (appliedRemotely == 0) {
                syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 1));
                return;
            }
            final Exception[] failure = new Exception[1];
            final long processedAt = System.currentTimeMillis();
            // SyncFinishTask runs only while the session is still current and records any
            // exception in failure[0]; a recorded exception is then handed to FilmsBackgroundTask.
            SyncFinishTask finishTask = new SyncFinishTask(this, isWatchlistAction, syncManager, currentPending, userId, processedAt, forceImmediate, allowEnableRetry, failure);
            boolean finishedTx = sessionStore.runIfCurrent(userId, token2, accessToken, finishTask);
            if (!finishedTx) return;
            // Report a failure captured by the finish task.
            Exception error = failure[0];
            if (error == null) return;
            syncManager.postSync(userId, token2, accessToken, new FilmsBackgroundTask(this, syncManager, userId, error, allowEnableRetry));
        }
        catch (TraktHttpException httpEx) {
            // HTTP errors are handled only if the session is unchanged; otherwise the row is left
            // as is.
            if (syncManager.tokenStore.isCurrentSession(userId, token2, accessToken)) {
                long rescheduled = -1L;
                int statusCode = httpEx.statusCode;
                // Statuses 423 and 420 both reschedule the row to
                // TraktSyncRunner.scheduleAfter(now) through ActionQueueDeleteTask, differing in
                // its last argument. A follow-up DelayedToggleTask is posted only when that post
                // ran and the time lies between 0 and Long.MAX_VALUE.
                if (statusCode == 423) {
                    long delayed = TraktSyncRunner.scheduleAfter(System.currentTimeMillis());
                    if (syncManager.tryPostSync(currentPending.userId, token2, accessToken, new ActionQueueDeleteTask(syncManager, currentPending, delayed, httpEx.getMessage(), 0))) {
                        rescheduled = delayed;
                    }
                    if (rescheduled > 0L && rescheduled < Long.MAX_VALUE) {
                        syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 2));
                    }
                } else if (statusCode == 420) {
                    long delayed = TraktSyncRunner.scheduleAfter(System.currentTimeMillis());
                    if (syncManager.tryPostSync(currentPending.userId, token2, accessToken, new ActionQueueDeleteTask(syncManager, currentPending, delayed, httpEx.getMessage(), 1))) {
                        rescheduled = delayed;
                    }
                    if (rescheduled > 0L && rescheduled < Long.MAX_VALUE) {
                        syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 3));
                    }
                } else if (httpEx.isAuthError()) {
                    scheduleRetry(syncManager, currentPending, token2, accessToken, httpEx.getMessage());
                } else if (httpEx.isClientError()) {
                    // Client errors first update the row through QueueActionTask. appliedRows
                    // stays -1 if that post did not run, in which case neither follow-up is
                    // posted.
                    final int[] updatedRows = new int[] { 0 };
                    if (syncManager.tryPostSync(currentPending.userId, token2, accessToken, new QueueActionTask(updatedRows, syncManager, currentPending))) {
                        appliedRows = updatedRows[0];
                    }
                    if (appliedRows > 0) {
                        syncManager.postSync(userId, token2, accessToken, new DispatchTask(syncManager, userId, httpEx, currentPending, 23));
                    } else if (appliedRows == 0) {
                        syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 4));
                    }
                } else if (scheduleRetry(syncManager, currentPending, token2, accessToken, httpEx.getMessage())) {
                    syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 5));
                }
            }
        }
        catch (IOException | JSONException ex) {
            // Network and JSON failures follow the same retry path, using code 0 for the follow-up
            // task.
            if (scheduleRetry(syncManager, currentPending, token2, accessToken, ex.getMessage())) {
                syncManager.postSync(userId, token2, accessToken, new DelayedToggleTask(this, userId, forceImmediate, allowEnableRetry, 0));
            }
        }
    }

    /**
     * Increments the retry count and sets runAfterAt to now plus TraktActionExecutor.retryDelay of
     * the new count; with retryCount 2 the row is stored with 3. Returns true only if the post ran
     * and updated at least one row.
     */
    public static boolean scheduleRetry(TraktSyncManager syncManager, TraktActionQueueEntity entity, long token, String accessToken, String error) {
        int nextRetry = entity.retryCount + 1;
        long nextRunAt = System.currentTimeMillis() + TraktActionExecutor.retryDelay(nextRetry);
        int[] updatedRows = new int[] { 0 };
        if (syncManager.tryPostSync(entity.userId, token, accessToken, new ActionQueueInsertTask(updatedRows, syncManager, entity, nextRetry, nextRunAt, error))) {
            return updatedRows[0] > 0;
        }
        return false;
    }

    /**
     * Keeps the text after the first pipe and strips a trailing four-digit year in parentheses:
     * "Prefix | Name (1999)" becomes "Name". A pipe as the last character is left in place, and a
     * title that is only " (1999)" stays whole because yearStart must be above 0.
     */
    public static String parseShowTitle(String title) {
        String safeTitle = trimToNull(title);
        if (safeTitle == null) return null;

        int pipe = safeTitle.indexOf('|');
        if (pipe >= 0 && pipe + 1 < safeTitle.length()) {
            safeTitle = trimToNull(safeTitle.substring(pipe + 1));
            if (safeTitle == null) return null;
        }

        // Strip a trailing " (YYYY)" year suffix.
        int yearStart = safeTitle.lastIndexOf(" (");
        if (yearStart > 0 && safeTitle.endsWith(")")) {
            String year = safeTitle.substring(yearStart + 2, safeTitle.length() - 1);
            if (year.matches("\\d{4}")) {
                String name = trimToNull(safeTitle.substring(0, yearStart));
                if (name != null) return name;
            }
        }
        return safeTitle;
    }

    /**
     * Returns null for null, empty or whitespace-only input, so callers test a single null case
     * instead of blank strings.
     */
    public static String trimToNull(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String clean = value.trim();
        return clean.isEmpty() ? null : clean;
    }

}
