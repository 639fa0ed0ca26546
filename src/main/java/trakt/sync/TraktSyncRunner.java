/*
 * Runs a Trakt sync for one user or for every user. syncUser gates on the busy state, the database
 * read lock and a per-user running set. It then drains queued actions and fetches remote lists, in
 * up to two passes, and writes each list through posts that check the session first. Most steps
 * re-check that the user's session generation and token are still current. A mismatch ends the
 * step through ThrowHelper.throwIomError with "session_changed", which the catch blocks turn into
 * a SyncResult. Callers get a SyncResult with an error string, a count, a succeeded flag and a
 * retryable flag.
 */
package trakt.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import androidx.media3.exoplayer.source.preload.BackgroundTask;

import app.content.DispatchTask;
import app.epg3.BackgroundTask4;
import app.epg3.FavoritesManager;
import app.epg3.VodSerieCountCache;
import app.sports.WatchSyncHelper;
import app.sync3.EnumStrings;
import app.ui.ContentType;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.dao.TraktActionQueueDao;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import stalker.StalkerPlaylistParser;

import throttle.ActionThrottleTask;

import app.core.DatabaseLocks;
import app.core.DeviceLoad;
import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.core.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class TraktSyncRunner {

    /**
     * Twelve hours in milliseconds (43,200,000). scheduleAfter adds it to the current time to set
     * account cooldowns and per-type throttles.
     */
    public static final long refreshIntervalMs = 12L * 60L * 60L * 1000L;
    /**
     * Shared sync state: token store, database, API client, settings and context. listWriter and
     * actionExecutor are built from it too.
     */
    public final TraktSyncManager session;
    public final WatchSyncHelper listWriter;
    public final TraktActionExecutor actionExecutor;

    /**
     * Ids of users whose syncUser call is in progress, in a concurrent set. add returns false for
     * an id already present, which blocks a second concurrent sync of that user.
     */
    public static final Set runningUsers = Collections.newSetFromMap(new ConcurrentHashMap<>());


    public TraktSyncRunner(TraktSyncManager session) {
        this.session = session;
        this.listWriter = new WatchSyncHelper(session);
        this.actionExecutor = new TraktActionExecutor(session);
    }

    /**
     * Users with null or non-positive ids are skipped. The result keeps the first error message of
     * a failing user, counts users whose succeeded flag was set, and is retryable if any user's result
     * was.
     */
    public final SyncResult syncAllUsers(){
        List<Long> usersToSync = this.session.getUsersToSync();
        if (usersToSync.isEmpty()) {
            // An empty user list counts as success with zero users and is not retryable.
            return new SyncResult(null, 0, true, false);
        }
        String firstError = null;
        boolean retryable = false;
        boolean allSucceeded = false;
        int syncedCount = 0;
        for (Long userId : usersToSync) {
            if (userId != null && userId.longValue() > 0) {
                // Each user sync forces discovery lists but does not force the list write.
                SyncResult syncUser = syncUser(userId.longValue(), true, false);
                // syncUser returns succeeded = true for "already_running", so a user syncing
                // elsewhere is still counted here.
                if (syncUser.succeeded) {
                    syncedCount++;
                } else if (firstError == null) {
                    firstError = syncUser.value;
                }
                // Once any user's result is retryable, the flag stays true for the rest of the
                // loop.
                if (retryable || syncUser.retryable) {
                    retryable = true;
                } else {
                    retryable = false;
                }
            }
        }
        // For example, with two users where one returns "auth_required" and one succeeds, the
        // result is ("auth_required", 1, false, false).
        if (firstError == null) {
            allSucceeded = true;
        }
        return new SyncResult(firstError, syncedCount, allSucceeded, retryable);
    }

    /**
     * Returns a SyncResult instead of throwing. The checks before the try block fail fast. Inside
     * the try, exceptions are mapped to error strings, and only the full run with a still-current
     * session yields (null, 1, true, false).
     */
    public final SyncResult syncUser(long userId, boolean forceDiscovery, boolean forceListWrite) {
        if (userId <= 0) {
            return new SyncResult("invalid_user", 0, false, false);
        }
        if (isSyncing()) {
            return new SyncResult("update_in_progress", 0, false, true);
        }
        // isSyncing is checked both before and after taking the read lock, so an update that
        // starts while the lock is being acquired is still detected. On that path the lock is
        // released before returning.
        if (!DatabaseLocks.tryAcquireReadLock()) {
            return new SyncResult("update_in_progress", 0, false, true);
        }
        if (isSyncing()) {
            DatabaseLocks.releaseReadLock();
            return new SyncResult("update_in_progress", 0, false, true);
        }
        Long valueOf = userId;
        // Only one sync per user at a time
        if (!runningUsers.add(valueOf)) {
            DatabaseLocks.releaseReadLock();
            // Reported as succeeded but with the "already_running" value, so callers see no
            // failure for a duplicate request.
            return new SyncResult("already_running", 0, true, false);
        }

        long sessionGeneration = 0;
        String token = null;

        // The subscription is closed on every exit from the try, including the early returns.
        try (Subscription subscription = ActiveSubscriptions.register(userId)) {
            TraktAuthStore tokenStore = this.session.tokenStore;
            sessionGeneration = tokenStore.getSessionGeneration(userId);

            if (!this.session.isEnabled()) {
                token = null;
            } else {
                token = tokenStore.getAccessToken(userId);
            }

            // An account cooldown that still lies in the future returns the same retryable 423
            // result as a live 423 response, without calling Trakt.
            if (this.session.database.traktActionQueueDao().findAccountCooldownUntil(userId, System.currentTimeMillis()) != null) {
                return new SyncResult("Trakt HTTP 423", 0, false, true);
            }
            checkInterrupted(true);
            token = this.session.getAccessToken(userId);
            if (TextUtils.isEmpty(token)) {
                return new SyncResult("missing_session", 0, false, false);
            }

            // The generation is read again after the token is fetched, so all later session checks
            // compare against the generation that matches this token.
            sessionGeneration = tokenStore.getSessionGeneration(userId);
            ensureSession(userId, sessionGeneration, token);

            // At most two passes. A second pass runs only if due actions are still pending after
            // the first pass wrote its lists.
            for (int i = 0; i < 2; i++) {
                checkInterrupted(true);
                ensureSession(userId, sessionGeneration, token);
                // hasPending is sampled before draining, so queued work in this pass forces the
                // list write even after the queue empties.
                boolean hasPending = this.session.database.traktActionQueueDao().hasPending(userId, System.currentTimeMillis());
                drainQueue(true, token, userId, sessionGeneration);
                ArrayList watchlistSnapshot = fetchDiscovery(forceDiscovery, token, userId, sessionGeneration);
                this.listWriter.syncTraktState(userId, token, sessionGeneration, forceListWrite || hasPending, watchlistSnapshot);
                if (i + 1 < 2) {
                    TraktActionQueueDao actionQueueDao = this.session.database.traktActionQueueDao();
                    if (!actionQueueDao.hasPending(userId, System.currentTimeMillis())) {
                        break;
                    }
                }
            }
            ensureSession(userId, sessionGeneration, token);

            TraktSyncManager.runWithRetry(new StalkerPlaylistParser(this.session));
            FavoritesManager.getOrCreate(this.session.context).reset();
            VodSerieCountCache.invalidateCounts();
            // Success is reported only if the session is still current when the final task is
            // posted; otherwise the result is "session_changed".
            if (this.session.tokenStore.runIfCurrent(userId, sessionGeneration, token, new BackgroundTask(13, userId, System.currentTimeMillis(), this))) {
                return new SyncResult(null, 1, true, false);
            }
            return new SyncResult("session_changed", 0, false, false);
        } catch (TraktHttpException httpEx) {
            // A 423 schedules an account cooldown until now plus 12 hours and returns a retryable
            // result. If the post is rejected, the session changed.
            if (httpEx.statusCode == 423) {
                String httpMessage = httpEx.getMessage();
                long j2 = scheduleAfter(System.currentTimeMillis());
                if (!this.session.tryPostSync(userId, sessionGeneration, token, new TwoIdTaskRunnable(this, userId, j2, httpMessage, 22))) {
                    return new SyncResult("session_changed", 0, false, false);
                }
                return new SyncResult(httpEx.getMessage(), 0, false, true);
            }
            // recordError returns false when the session is no longer current, which takes
            // precedence over the HTTP classification.
            if (!recordError(userId, sessionGeneration, token, httpEx.getMessage())) {
                return new SyncResult("session_changed", 0, false, false);
            }
            if (httpEx.isAuthError()) {
                return new SyncResult("auth_required", 0, false, false);
            }
            boolean retryable = httpEx.isRetryable();
            return new SyncResult(httpEx.getMessage(), 0, false, retryable);
        } catch (IOException | JSONException errorSpec) {
            SyncResult specs3;
            String displayError = errorSpec.getMessage();

            // "session_changed", "update_in_progress" and "sync_interrupted" come from
            // ensureSession and checkInterrupted and are not recorded. Any other I/O or JSON
            // failure is recorded and is retryable.
            if ("session_changed".equals(displayError)) {
                specs3 = new SyncResult("session_changed", 0, false, false);
            } else if ("update_in_progress".equals(displayError)
                    || "sync_interrupted".equals(displayError)) {
                specs3 = new SyncResult(displayError, 0, false, true);
            } else {
                recordError(userId, sessionGeneration, token, displayError);
                specs3 = new SyncResult(displayError, 0, false, true);
            }
            return specs3;
        } catch (RuntimeException databaseException) {
            // Runtime failures are reported as "update_in_progress" during a restore and as
            // "database_locked" otherwise, both retryable.
            String reason = UpdateSourceTracker.getState() == OperationType.RESTORE ? "update_in_progress" : "database_locked";
            return new SyncResult(reason, 0, false, true);
        } finally {
            // Runs on every exit, so the user id leaves runningUsers even after an early return
            // inside the try.
            EnumStrings.removeAndRelease(valueOf, runningUsers);
        }
    }

    /**
     * True if a tracked operation, a manual update or a running update is reported.
     */
    public final boolean isSyncing() {
        return UpdateSourceTracker.getState() != OperationType.NONE || DeviceLoad.manualUpdateActive.get() || StringUtils.isUpdateRunning(session.context);
    }

    /**
     * Clamps instead of overflowing. With now = 1,000,000 the result is 43,201,000,000, and any now
     * within the interval of Long.MAX_VALUE yields Long.MAX_VALUE.
     */
    public static long scheduleAfter(long now) {
        long interval = refreshIntervalMs;
        if (interval >= Long.MAX_VALUE - now) {
            return Long.MAX_VALUE;
        }
        return now + interval;
    }

    /**
     * Repeatedly loads due actions and processes them until the query returns none.
     * throttleHashMap lives only for this call and collects action types held back after a 420.
     */
    public final void drainQueue(boolean checkBusy, String token, long userId, long generation) throws IOException, JSONException {
        Map<String, Long> throttleHashMap = new LinkedHashMap<>();
        while (true) {
            ensureSession(userId, generation, token);
            ArrayList<TraktActionQueueEntity> traktActionQueueEntities = this.session.database.traktActionQueueDao().findByUserAndPlaylist(userId, System.currentTimeMillis());
            if (traktActionQueueEntities.isEmpty()) {
                return;
            }

            for (TraktActionQueueEntity someQueueItem : traktActionQueueEntities) {
                checkInterrupted(checkBusy);
                ensureSession(userId, generation, token);
                // Null rows and rows whose type was throttled earlier in this drain are skipped.
                if (someQueueItem == null || throttleHashMap.containsKey(someQueueItem.actionType)) {
                    continue;
                }
                String dedupeKey = someQueueItem.dedupeKey;
                // Striped lock keyed by user and dedupe key
                int lockIndex = dedupeKey.hashCode() + (int) (userId >>> 32 ^ userId) * 31;
                synchronized (LockPool.lockPool[lockIndex & 63]) {
                    // The row is re-read under the lock. It runs only if it still matches the
                    // listed action and is due, so a row changed or rescheduled elsewhere is left
                    // alone.
                    TraktActionQueueEntity actionQueueEntity = this.session.database.traktActionQueueDao().findByDedupeKey(userId, someQueueItem.dedupeKey);

                    if (TraktSyncUtils.isSameAction(actionQueueEntity, someQueueItem) && actionQueueEntity.runAfterAt <= System.currentTimeMillis()) {
                        try {
                            this.actionExecutor.processAction(token, actionQueueEntity);
                            ensureSession(userId, generation, token);
                            // After a successful call, watchlist actions go through
                            // processQueuedAction, where a negative result means the session
                            // changed. Every other type goes through executeQueuedAction.
                            if (TraktSyncUtils.isWatchlistAction(actionQueueEntity.actionType)) {
                                int processQueuedAction = TraktSyncUtils.processQueuedAction(this.session, actionQueueEntity, generation, token);
                                if (processQueuedAction < 0) {
                                    throw new IOException("session_changed");
                                }
                            } else {
                                executeQueuedAction(actionQueueEntity, generation, token);
                            }
                        } catch (TraktHttpException httpGetException) {
                            ensureSession(userId, generation, token);
                            int statusCode = httpGetException.statusCode;
                            if (statusCode == 423) {
                                // A 423 is rethrown to syncUser, which sets the account-wide
                                // cooldown.
                                throw httpGetException;
                            }
                            if (statusCode == 420) {
                                // Hold back further actions of this type for the rest of this drain
                                long until = scheduleAfter(System.currentTimeMillis());
                                throttleHashMap.put(actionQueueEntity.actionType, until);
                                String actionType = actionQueueEntity.actionType;
                                String message = httpGetException.getMessage();
                                if (!this.session.tryPostSync(userId, generation, token, new ActionThrottleTask(this, userId, actionType, until, message))) {
                                    throw new IOException("session_changed");
                                }
                                recordError(userId, generation, token, httpGetException.getMessage());
                            } else if (httpGetException.isClientError()) {
                                // Other 4xx errors take the same post-processing as a success and
                                // are not retried. The error is recorded only if that step
                                // affected a row, and a watchlist action also posts SessionTask
                                // with mode 0.
                                if (executeQueuedAction(actionQueueEntity, generation, token) > 0) {
                                    recordError(userId, generation, token, httpGetException.getMessage());
                                    if (TraktSyncUtils.isWatchlistAction(actionQueueEntity.actionType)) {
                                        this.session.postSync(userId, generation, token, new SessionTask(this, userId, 0));
                                    }
                                }
                            } else {
                                // The retry count rises by one per failure, and the delay comes
                                // from retryDelay for that count. The error is rethrown only if
                                // the reschedule matched a row, which ends this drain.
                                int retryCount = actionQueueEntity.retryCount + 1;
                                long scheduledAt = System.currentTimeMillis() + TraktActionExecutor.retryDelay(retryCount);
                                if (scheduleRetry(actionQueueEntity, generation, token, retryCount, scheduledAt, httpGetException.getMessage()) > 0) {
                                    throw httpGetException;
                                }
                            }
                        } catch (IOException | JSONException queueFailure) {
                            ensureSession(userId, generation, token);
                            // I/O and JSON failures are rescheduled like server errors, and the
                            // exception is rethrown only when a row was updated.
                            int retryCount = actionQueueEntity.retryCount + 1;
                            String message = queueFailure.getMessage();
                            if (scheduleRetry(actionQueueEntity, generation, token, retryCount, System.currentTimeMillis() + TraktActionExecutor.retryDelay(retryCount), message) > 0) {
                                throw queueFailure;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always fetches and writes movie and TV history. The recommended, trending, popular and
     * upcoming lists are added when forced or when discovery is due. Returns the TV watchlist
     * fetched in that case, otherwise null.
     */
    public final ArrayList fetchDiscovery(boolean force, String token, long userId, long generation) throws JSONException, TraktHttpException {

        boolean isDiscoveryDue;
        checkInterrupted(true);
        if (!force && !isDiscoveryDue(userId)) {
            isDiscoveryDue = false;
        } else {
            isDiscoveryDue = true;
        }
        ArrayList arrayList = new ArrayList();
        // HISTORY is always first, so the movie history is written before any discovery list.
        arrayList.add(ListType.HISTORY);
        if (isDiscoveryDue) {
            arrayList.add(ListType.RECOMMENDED);
            arrayList.add(ListType.TRENDING);
            arrayList.add(ListType.POPULAR);
            arrayList.add(ListType.UPCOMING);
        }

        for (int i = 0; i < arrayList.size(); i++) {
            ListType section = (ListType) arrayList.get(i);
            checkInterrupted(true);
            // Each movie list is written right after its fetch, so an interruption keeps the lists
            // already written.
            writeList(userId, token, generation, ContentType.MOVIE, section, this.session.traktApi.fetchList(token, ContentType.MOVIE, section));
        }
        checkInterrupted(true);
        checkInterrupted(true);
        TraktClient traktClient = this.session.traktApi;
        traktClient.getClass();

        ArrayList fetchList = traktClient.fetchList(token, ContentType.TV, ListType.HISTORY);
        writeList(userId, token, generation, ContentType.TV, ListType.HISTORY, fetchList);

        ArrayList watchlistSnapshot = null;

        // Discovery being due is evaluated again here instead of reusing the flag computed above.
        if (force || isDiscoveryDue(userId)) {
            checkInterrupted(true);
            watchlistSnapshot = traktClient.fetchWatchlist(ContentType.TV, token);
            checkInterrupted(true);
            ArrayList tvRecommendations = traktClient.fetchList(token, ContentType.TV, ListType.RECOMMENDED);
            writeList(userId, token, generation, ContentType.TV, ListType.RECOMMENDED, tvRecommendations);
            checkInterrupted(true);
            ArrayList tvTrending = traktClient.fetchList(token, ContentType.TV, ListType.TRENDING);
            writeList(userId, token, generation, ContentType.TV, ListType.TRENDING, tvTrending);

            // Keys from TV history and the watchlist are marked as seen, so START_WATCHING leaves
            // out shows the user already watched or saved.
            LinkedHashMap UNKNOWN_CONTENT = new LinkedHashMap();
            markSeenKeys(fetchList, UNKNOWN_CONTENT);
            markSeenKeys(watchlistSnapshot, UNKNOWN_CONTENT);

            ArrayList arrayList2 = new ArrayList();
            collectUniqueItems(arrayList2, tvRecommendations, UNKNOWN_CONTENT);
            // Trending tops up START_WATCHING only when recommendations gave fewer than 12 items.
            // collectUniqueItems stops the list at 40.
            if (arrayList2.size() < 12) {
                collectUniqueItems(arrayList2, tvTrending, UNKNOWN_CONTENT);
            }
            writeList(userId, token, generation, ContentType.TV, ListType.START_WATCHING, arrayList2);
            checkInterrupted(true);
            ArrayList fetchList3 = traktClient.fetchList(token, ContentType.TV, ListType.POPULAR);
            writeList(userId, token, generation, ContentType.TV, ListType.POPULAR, fetchList3);
            checkInterrupted(true);
            ArrayList fetchList4 = traktClient.fetchList(token, ContentType.TV, ListType.UPCOMING);
            writeList(userId, token, generation, ContentType.TV, ListType.UPCOMING, fetchList4);
        }

        // After a discovery run, SessionTask with mode 1 is posted only if the session is still
        // current; otherwise the fetch ends with "session_changed".
        if (isDiscoveryDue || watchlistSnapshot != null) {
            if (!this.session.tokenStore.runIfCurrent(userId, generation, token,
                    new SessionTask(this, userId, 1))) {
                ThrowHelper.throwIomError("session_changed");
                return null;
            }
        }
        return watchlistSnapshot;
    }

    /**
     * Appends entries whose key is not yet in the map and records each key added. Null entries are
     * skipped, and entries with no account or an empty key are always added. It returns once the
     * target holds 40 items, counting items already there; with 10 present, at most 30 more are
     * taken.
     */
    public static void collectUniqueItems(ArrayList arrayList, ArrayList list, LinkedHashMap linkedHashMap) {
        String key;
        for (Object obj : list) {
            ProgressEntry progressEntry = (ProgressEntry) obj;
            if (progressEntry == null || (!TextUtils.isEmpty((key = progressEntry.account == null ? null : progressEntry.account.getKey())) && linkedHashMap.containsKey(key))) {
            } else {
                arrayList.add(progressEntry);
                if (!TextUtils.isEmpty(key)) {
                    linkedHashMap.put(key, Boolean.TRUE);
                }
                if (arrayList.size() >= 40) {
                    return;
                }
            }
        }
    }

    /**
     * Records the non-empty account key of each entry, skipping null entries and entries without
     * an account.
     */
    public static void markSeenKeys(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        for (Object obj : arrayList) {
            ProgressEntry progressEntry = (ProgressEntry) obj;
            if (progressEntry != null && progressEntry.account != null) {
                String key = progressEntry.account.getKey();
                if (!TextUtils.isEmpty(key)) {
                    linkedHashMap.put(key, Boolean.TRUE);
                }
            }
        }
    }

    public final void writeList(long userId, String token, long generation, ContentType contentType, ListType section, ArrayList items) {
        // A rejected post means the session is no longer current, so the list is not written.
        if (!this.session.tryPostSync(userId, generation, token, new DispatchTask(this, userId, contentType, section, items, 17))) {
            ThrowHelper.throwIomError("session_changed");
        }
    }

    public final boolean isDiscoveryDue(long userId) {
        // The key is scoped to the user, and a missing value reads as 0, which counts as due.
        long lastSyncAt = ((SharedPreferences) this.session.syncSettings.prefs).getLong(TraktSyncCache.userKey(userId, "last_discovery_sync_at"), 0L);
        // 21,600,000 ms is six hours. With a last sync five hours ago, discovery is not due.
        return lastSyncAt <= 0 || System.currentTimeMillis() - lastSyncAt >= 21600000L;
    }

    public final int executeQueuedAction(TraktActionQueueEntity actionQueueEntity, long generation, String token) {
        // A one-element array lets the posted task report its affected-row count, read right after
        // tryPostSync returns true.
        int[] iArr = {0};
        if (this.session.tryPostSync(actionQueueEntity.userId, generation, token, new BackgroundTask4(this, iArr, actionQueueEntity, 27))) {
            return iArr[0];
        }
        ThrowHelper.throwIomError("session_changed");
        return 0;
    }

    /**
     * i is the new retry count and scheduledAt the next run time. The return value is the row
     * count reported by ActionQueueInsertTask.
     */
    public final int scheduleRetry(TraktActionQueueEntity actionQueueEntity, long generation, String token, int i, long scheduledAt, String message) {
        int[] iArr = {0};
        if (this.session.tryPostSync(actionQueueEntity.userId, generation, token, new ActionQueueInsertTask(this, iArr, actionQueueEntity, i, scheduledAt, message))) {
            return iArr[0];
        }
        ThrowHelper.throwIomError("session_changed");
        return 0;
    }

    /**
     * Interruption is checked first. The busy-state check applies only when checkBusy is true.
     */
    public final void checkInterrupted(boolean checkBusy) {
        if (Thread.currentThread().isInterrupted()) {
            // isInterrupted does not clear the interrupt flag, so every later check in this sync
            // fails the same way.
            ThrowHelper.throwIomError("sync_interrupted");
            return;
        }
        if (checkBusy && isSyncing()) {
            ThrowHelper.throwIomError("update_in_progress");
        }
    }

    public final void ensureSession(long userId, long generation, String token) {
        // A change in generation or token for the user ends the current step with
        // "session_changed".
        if (!this.session.tokenStore.isCurrentSession(userId, generation, token)) {
            ThrowHelper.throwIomError("session_changed");
        }
    }

    /**
     * Returns false without recording when the session is no longer current. Callers map that to
     * "session_changed".
     */
    public final boolean recordError(long userId, long generation, String token, String message) {
        return this.session.tokenStore.runIfCurrent(userId, generation, token,
                new account.DispatchTask(this, userId, message, 6));
    }
}
