/*
 * Queues Stalker refreshes onto one worker thread, with at most one pending future per playlist.
 * While a refresh for a playlist is pending, later calls for that playlist receive the same future
 * and their own arguments are ignored. RefreshTask removes the entry when it finishes.
 * broadcastEpgProgress stores the EPG update state and announces it.
 */
package stalker;

import android.content.Context;
import android.content.Intent;

import app.recording.NamedThreadFactory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.PlaylistUtils;

/** Owns asynchronous Stalker refresh execution coordinated with manual update state handling. */
public abstract class StalkerRefresher {
    public static final ConcurrentHashMap<Long, CompletableFuture<RefreshResult>> pending =
            new ConcurrentHashMap<>();
    /**
     * Being single-threaded, refreshes for different playlists run one after another, never at the
     * same time.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(11));

    public static CompletableFuture<RefreshResult> refreshAsync(
            Context context,
            long userId,
            long playlistId,
            RefreshScope scope,
            ProgressListener progress,
            boolean tryLock
    ) {

        Context appContext = context.getApplicationContext();
        Context safeContext = appContext != null ? appContext : context;
        CompletableFuture<RefreshResult> result = new CompletableFuture<>();
        // Rejected input fails at once and is never registered in pending, so it cannot block a
        // later valid call.
        if (!scope.isValid() || userId <= 0L || playlistId <= 0L) {
            result.completeExceptionally(new IllegalArgumentException("Invalid Stalker refresh scope"));
            return result;
        }
        // putIfAbsent is atomic, so of two racing callers only one task is queued and both get the
        // same future.
        CompletableFuture<RefreshResult> existing = pending.putIfAbsent(playlistId, result);
        if (existing != null)
            return existing;
        executor.execute(new RefreshTask(safeContext, userId, playlistId, scope, progress, tryLock, result));
        return result;
    }

    public static void broadcastEpgProgress(long playlistId, Context context, boolean active) {
        // The state is stored before the broadcast is sent.
        PlaylistUtils.setEpgUpdateState(
                playlistId,
                context,
                active
        );
        Intent intent =
                new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS")
                        .putExtra("extra_epg_playlist_id", playlistId)
                        .putExtra("extra_epg_update_active", active);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
