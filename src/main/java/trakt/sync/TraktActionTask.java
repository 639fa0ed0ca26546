/*
 * Validates and records a single Trakt action for one account and playlist, then hands it to the
 * right sync path. run drops the action unless the account is connected, the matching mirror
 * preference allows it and the item has a key. It then builds a queue entity, decides whether to
 * push at once, and stores the entity through enqueueIfNewer. Watchlist actions are enqueued under
 * IntegrationStore.LOCK, and only while the generation captured at creation still matches. When
 * the signature and premium checks pass, the entity goes to the queue worker, to an executor, or
 * is processed inline under a striped lock.
 */
package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import account.PremiumManager;
import account.SessionManager;
import app.sync3.EnumStrings;
import app.ui.ContentType;
import app.util.AppUtils;
import integration.IntegrationStore;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import org.json.JSONException;
import lastSession.ActionCodes;

public final class TraktActionTask implements Runnable {
    public final TraktActionQueue queue;
    public final long accountId;
    public final long playlistId;
    public final int action;
    public final ContentType mediaType;
    public final MediaIds item;
    public final String title;
    public final boolean immediate;
    public final Integer seasonNumber;
    public final Integer episodeNumber;
    public final int attempts;
    public final boolean forceSync;
    public final boolean ignoreFlag;
    /**
     * Values of zero or less are replaced by findSourceContentId during run.
     */
    public final int priority;
    public final boolean markFinished;
    public final long startedAt;
    /**
     * Revision captured when the task was created. A watchlist action is discarded once
     * IntegrationStore reports a different revision.
     */
    public final long generation;

    public TraktActionTask(TraktActionQueue queue, long accountId, long playlistId, int action, ContentType mediaType, MediaIds item, String title, boolean immediate, Integer seasonNumber, Integer episodeNumber, int attempts, boolean forceSync, boolean ignoreFlag, int priority, boolean markFinished, long startedAt, long generation) {
        this.queue = queue;
        this.accountId = accountId;
        this.playlistId = playlistId;
        this.action = action;
        this.mediaType = mediaType;
        this.item = item;
        this.title = title;
        this.immediate = immediate;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.attempts = attempts;
        this.forceSync = forceSync;
        this.ignoreFlag = ignoreFlag;
        this.priority = priority;
        this.markFinished = markFinished;
        this.startedAt = startedAt;
        this.generation = generation;
    }

    @Override
    public final void run() {
        TraktActionQueue queue = this.queue;
        long accountId = this.accountId;
        long playlistId = this.playlistId;
        int action = this.action;
        ContentType mediaType = this.mediaType;
        MediaIds item = this.item;
        String title = this.title;
        boolean immediate = this.immediate;
        Integer seasonNumber = this.seasonNumber;
        Integer episodeNumber = this.episodeNumber;
        int attempts = this.attempts;
        boolean forceSync = this.forceSync;
        boolean ignoreFlag = this.ignoreFlag;
        int priority = this.priority;
        boolean markFinished = this.markFinished;
        long startedAt = this.startedAt;
        long generation = this.generation;
        // Account ids of zero or below are ignored, as are accounts that the next check finds
        // disconnected.
        if (accountId > 0L) {
            // A new manager is built on each run from the queue's context.
            TraktSyncManager traktSyncManager = new TraktSyncManager(queue.context);
            TraktSyncCache traktSyncCache = traktSyncManager.syncSettings;
            if (traktSyncCache.loadState(accountId).connected) {
                // Immediate actions skip the mirror preference check, except raw action 7, which
                // is always checked.
                if (!immediate || action == 7) {
                    boolean mirrorEnabled;
                    // The switch uses the ordinal from ActionCodes.ordinalOf, not the raw action
                    // value. Preference keys that are unset default to true, so mirroring stays on
                    // until it is turned off.
                    switch (ActionCodes.ordinalOf(action)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            mirrorEnabled = ((SharedPreferences) traktSyncCache.prefs).getBoolean(TraktSyncCache.userKey(accountId, "mirror_favorites"), true);
                            break;
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                            mirrorEnabled = ((SharedPreferences) traktSyncCache.prefs).getBoolean(TraktSyncCache.userKey(accountId, "mirror_watched"), true);
                            break;
                        case 6:
                            mirrorEnabled = ((SharedPreferences) traktSyncCache.prefs).getBoolean(TraktSyncCache.userKey(accountId, "mirror_history_deletion"), true);
                            break;
                        default:
                            mirrorEnabled = true;
                            break;
                    }
                    if (!mirrorEnabled) {
                        return;
                    }
                }
                String key = item.getKey();
                // Without a key the item cannot be queued, so the task ends quietly.
                if (!TextUtils.isEmpty(key)) {
                    try {
                        if (priority <= 0) {
                            // A non-positive priority is looked up from the source content before
                            // the entity is built.
                            priority = queue.findSourceContentId(accountId, playlistId, mediaType, item);
                        }
                        TraktActionQueueEntity traktActionQueueEntity = queue.buildQueueEntity(accountId, playlistId, action, mediaType, item, title, immediate, seasonNumber, episodeNumber, attempts, priority, markFinished, key, startedAt);
                        // Paused while the Trakt setup is pending (tutorial or initial import), as
                        // SessionRefresher holds an auto sync.
                        boolean paused = traktSyncCache.isSetupPending(accountId);
                        boolean supported = false;
                        // Auto push needs setup to be finished and either auto or live sync turned
                        // on. Without it, pushNow stays false.
                        boolean autoPush = !paused && (traktSyncCache.isAutoSyncEnabled(accountId) || traktSyncCache.isLiveSyncEnabled(accountId));
                        boolean pushNow;
                        // Decision order: forceSync wins, then ignoreFlag blocks, then raw action
                        // values 9 and 10 always push, then immediate actions never push, and the
                        // rest push only when their ordinal is 0 to 6. For example, with autoPush
                        // on, action 9 and immediate set still give pushNow true, because the 9/10
                        // test comes before the immediate test.
                        if (autoPush) {
                            if (!forceSync) {
                                boolean eligible;
                                if (!ignoreFlag) {
                                    if (action != 9 && action != 10) {
                                        if (immediate) {
                                            eligible = false;
                                        } else {
                                            switch (ActionCodes.ordinalOf(action)) {
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                    eligible = true;
                                                    break;
                                                default:
                                                    eligible = false;
                                                    break;
                                            }
                                        }
                                    } else {
                                        eligible = true;
                                    }
                                } else {
                                    eligible = false;
                                }
                                pushNow = eligible;
                            } else {
                                pushNow = true;
                            }
                        } else {
                            pushNow = false;
                        }
                        // Watchlist actions are recognised by the action's type name.
                        boolean watchlistAction = TraktSyncUtils.isWatchlistAction(EnumStrings.actionTypeName(action));
                        if (watchlistAction) {
                            synchronized (IntegrationStore.LOCK) {
                                // Under the lock, the action is dropped if the revision has moved
                                // away from generation, a transition is pending, an immediate
                                // action's account is no longer the active user, or enqueueIfNewer
                                // declines it. As a result, the revision check and the enqueue
                                // happen together with respect to other holders of the lock.
                                if (IntegrationStore.getRevision(queue.context, accountId) != generation || IntegrationStore.hasTransition(queue.context, accountId) || immediate && SessionManager.getInstance(queue.context).getActiveUserId() != accountId
                                        || !queue.database.traktActionQueueDao().enqueueIfNewer(traktActionQueueEntity)) {
                                    return;
                                }
                                // The presentation revision is bumped only after a successful
                                // enqueue, while the lock is still held.
                                TraktSyncUtils.bumpPresentationRevision(traktSyncManager, accountId);
                            }
                        } else if (!queue.database.traktActionQueueDao().enqueueIfNewer(traktActionQueueEntity)) {
                            return;
                        }
                        // The entity is already stored at this point. The signature and premium
                        // checks only decide whether it is dispatched now, and a RuntimeException
                        // from them counts as unsupported.
                        Context context = queue.context;
                        try {
                            if (AppUtils.isAppSignatureValid(context) && PremiumManager.getInstance(context).isSupported()) {
                                supported = true;
                            }
                        } catch (RuntimeException runtimeException) {
                            // treated as unsupported
                        }
                        if (supported) {
                            // When the action is neither immediate nor auto-pushed, the worker is
                            // asked to sync the account later, with pushNow and ignoreFlag passed
                            // along.
                            if (!immediate && !autoPush) {
                                queue.queueWorker.requestSync(accountId, pushNow, ignoreFlag);
                            } else if (watchlistAction) {
                                (immediate ? TraktActionQueue.priorityExecutor : TraktActionQueue.syncExecutor).execute(new QueueRetryTask(queue, traktActionQueueEntity, pushNow, ignoreFlag, accountId));
                            } else {
                                long userId = traktActionQueueEntity.userId;
                                String dedupeKey = traktActionQueueEntity.dedupeKey;
                                // Lock striped by user and dedupe key
                                int lockIndex = dedupeKey.hashCode() + (int) (userId ^ userId >>> 32) * 31;
                                Object lock = LockPool.lockPool[lockIndex & 0x3f];
                                synchronized (lock) {
                                    queue.processEntity(traktActionQueueEntity, pushNow, ignoreFlag);
                                }
                            }
                        }
                    } catch (JSONException | RuntimeException exception) {
                        // the action is dropped
                    }
                }
            }
        }
    }
}
