/*
 * Decides whether to request an automatic Trakt sync for the active user and throttles such
 * requests per user. refreshSession returns early when there is no active user, Trakt is not
 * connected, auto-sync is off, the tutorial is pending, or the initial import is neither completed
 * nor skipped. If the active user, playlist or playlist scope changes during these checks, the
 * refresh task is reposted on the main-thread handler after a short delay, replacing any pending
 * post. A per-user ThrottleEntry in the cache map, guarded by synchronizing on the cache, records
 * playlist, scope and elapsed time.
 */
package trakt.sync;

import account.SessionManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import app.mywave.MyWaveUtils;
import app.playback.PlayerViewHelper;
import app.ui3.PrivaViaSyncClient;

import java.util.HashMap;
import java.util.Set;

public final class SessionRefresher {

    public static volatile SessionRefresher instance;
    public static final PlayerViewHelper lock = new PlayerViewHelper();

    /**
     * A second request for the same user, playlist and scope within one minute is skipped.
     */
    private static final long MIN_REQUEST_INTERVAL_MS = 60_000L;
    private static final long MIN_SYNC_INTERVAL_MS = 60L * 60_000L;
    /**
     * Delay before retrying after the user or scope changed mid-check; removeCallbacks first keeps
     * a single pending post.
     */
    private static final long REFRESH_DEBOUNCE_MS = 300L;

    /**
     * Typed as Object because the class layout is shared; the Context constructor stores the
     * application context, a client whose delegate map holds ThrottleEntry values keyed by user
     * id, a main-looper handler and the refresh task.
     */
    public final Object context;
    public final Object cache;
    public final Object handler;
    public final Object refreshTask;

    public SessionRefresher(Context context) {
        this.context = context.getApplicationContext();
        cache = new PrivaViaSyncClient(0xB);
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new DeferredTask(this, 0);
    }

    public void refreshSession() {
        SessionManager sessionManager;
        long userId;
        TraktSyncScheduler scheduler;
        TraktSyncManager syncManager;
        PrivaViaSyncClient cache;
        ThrottleEntry entry;
        Context context = (Context) this.context;
        Handler handler = (Handler) this.handler;
        DeferredTask refreshTask = (DeferredTask) this.refreshTask;
        sessionManager = SessionManager.getInstance(context);
        userId = sessionManager.getActiveUserId();
        if (userId <= -1L) {
            return;
        }

        long playlistId = sessionManager.getActivePlaylistId();
        boolean allPlaylists = MyWaveUtils.allPlaylistsEnabled(context, userId);
        // Scope 0 stands for all playlists, otherwise the active playlist id; it is part of the
        // throttle match.
        long scope = allPlaylists ? 0L : playlistId;

        syncManager = new TraktSyncManager(context);

        TraktSyncSettings state = syncManager.syncSettings.loadState(userId);
        if (!state.connected || !state.autoSync) {
            return;
        }

        {
            TraktSyncCache syncCache = syncManager.syncSettings;
            if (syncCache.isTutorialPending(userId)
                    || (!syncCache.isInitialImportCompleted(userId)
                    && !syncCache.isImportSkipped(userId))) {
                return;
            }
        }

        // Re-read after the settings checks so a switch made meanwhile is retried later, not
        // synced under stale ids.
        if (sessionManager.getActiveUserId() != userId
            || sessionManager.getActivePlaylistId() != playlistId) {
            {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, REFRESH_DEBOUNCE_MS);
                return;
            }
        }
        // Recomputed for the same reason; e.g. turning all playlists off while playlist 7 is
        // active changes scope from 0 to 7 and reschedules.
        allPlaylists = MyWaveUtils.allPlaylistsEnabled(context, userId);
        if ((allPlaylists ? 0L : playlistId) != scope) {
            {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, REFRESH_DEBOUNCE_MS);
                return;
            }
        }

        cache = (PrivaViaSyncClient) this.cache;
        long lastSyncAt = state.lastSyncAt;
        long now = System.currentTimeMillis();
        // Elapsed time drives the per-request throttle because it does not jump with wall-clock
        // changes. Wall-clock time is compared with the stored lastSyncAt.
        long nowElapsed = SystemClock.elapsedRealtime();

        synchronized (cache) {
            // The earlier check lets user id 0 through; here it is excluded as well.
            if (userId <= 0L) {
                return;
            }

            entry = (ThrottleEntry) ((HashMap) cache.delegate).get(userId);

            // Throttling applies only when the stored entry has the same playlist and scope, so a
            // changed playlist or scope always records a new entry and syncs. E.g. an entry at
            // elapsed 100000 and now 130000 gives 30000 < 60000, so the call is skipped; a now
            // earlier than the stored time does not skip.
            if (entry != null
                    && entry.playlistId == playlistId
                    && entry.scope == scope) {
                if (nowElapsed >= entry.timestamp
                        && (nowElapsed - entry.timestamp) < MIN_REQUEST_INTERVAL_MS) {
                    return;
                }

                // Skips when the last sync ran under an hour ago. A lastSyncAt in the future is
                // ignored.
                if (lastSyncAt > 0L
                        && now >= lastSyncAt
                        && (now - lastSyncAt) < MIN_SYNC_INTERVAL_MS) {
                    return;
                }
            }

            ((HashMap) cache.delegate).put(userId, new ThrottleEntry(playlistId, scope, nowElapsed));
        }

        // The throttle entry is written before the request, and on failure it is removed so the
        // next call is not throttled by an attempt that never ran.
        try {
            scheduler = new TraktSyncScheduler(context);
            scheduler.requestSync(userId, true, false);
        } catch (Exception e) {
            {
                synchronized (cache) {
                    ((HashMap) cache.delegate).remove(Long.valueOf(userId));
                }
                throw e;
            }
        }
    }

    // Shared class layout: here the four fields hold plain sets.
    public SessionRefresher(Set first, Set second, Set third, Set fourth) {
        this.context = first;
        this.cache = second;
        this.handler = third;
        this.refreshTask = fourth;
    }

}
