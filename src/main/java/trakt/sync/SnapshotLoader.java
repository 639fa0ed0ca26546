/*
 * Builds a user's watchlist snapshot for one content type from a fresh fetch. loadSnapshot first
 * requires that the caller's session generation still matches and that a token exists. It then
 * makes at most two attempts: each records the presentation revision and last sync time, fetches
 * the watchlist and passes a SyncResultTask to tryPostSync. A failed post means the session
 * changed, and two attempts that leave no result end in watchlist_changed_during_refresh.
 */
package trakt.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.ui.ContentType;

import com.google.protobuf.ThrowHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public abstract class SnapshotLoader {

    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static SectionSnapshot loadSnapshot(TraktSyncManager syncManager, long userId,
                                        ContentType contentType, long generation) throws JSONException, TraktHttpException {
        TraktAuthStore tokenStore;
        TraktSyncCache syncCache;
        long currentGeneration;
        String token;
        long generation2;
        ArrayList watchlistItems;
        SectionSnapshot[] result;

        tokenStore = syncManager.tokenStore;
        syncCache = syncManager.syncSettings;
        currentGeneration = tokenStore.getSessionGeneration(userId);
        if (currentGeneration != generation) {
            ThrowHelper.throwIomError("session_changed");
            return null;
        }

        token = syncManager.getAccessToken(userId);
        if (TextUtils.isEmpty(token)) {
            ThrowHelper.throwIomError("missing_session");
            return null;
        }

        // Read again after the token so that tryPostSync checks the generation this token belongs
        // to.
        generation2 = syncManager.tokenStore.getSessionGeneration(userId);
        int attempt = 0;
        for (;;) {
            if (attempt >= 2) {
                ThrowHelper.throwIomError("watchlist_changed_during_refresh");
                return null;
            }
            // Revision and last sync time are taken before the fetch and handed to the task with
            // the fetched items.
            long revision = syncCache.getPresentationRevision(userId);
            long syncedAt = ((SharedPreferences) syncCache.prefs)
                    .getLong(TraktSyncCache.userKey(userId, "last_sync_at"), 0L);
            syncManager.traktApi.getClass();
            watchlistItems = TraktClient.fetchWatchlist(contentType, token);
            // One-slot array through which the task hands back the snapshot; an empty slot after a
            // successful post leads to another attempt.
            result = new SectionSnapshot[1];
            if (!syncManager.tryPostSync(userId, generation2, token,
                    new SyncResultTask(revision, syncManager, userId, syncedAt, contentType,
                            watchlistItems, result, generation2, token))) {
                ThrowHelper.throwIomError("session_changed");
                return null;
            }
            if (result[0] != null) {
                return result[0];
            }
            attempt++;
        }
    }

}
