/*
 * Starts a playlist sync on the shared sync thread pool in two steps: a PlaylistLoadTask yields
 * the manager, then a UserSyncContinuation runs the sync for the given user and playlist.
 * enqueueSync fires and forgets, with a completion handler attached, while startSync returns the
 * task and attaches only a failure listener.
 */
package app.sync3;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutorService;

import stalker.StalkerCallbackHandler;

public abstract class GroupSyncScheduler {

    public static final int MODE_DEFAULT = 0;

    static {
        Tasks.forResult(Boolean.FALSE);
    }

    public static void enqueueSync(Context context, final long userId, final long playlistId) {
        // Non-positive ids make the enqueue a no-op; startSync has no such check.
        if (userId <= 0L || playlistId <= 0L) return;
        // Only the application context goes into the queued task, so a short-lived context is not
        // kept alive while the work waits.
        Context appContext = context.getApplicationContext();
        ExecutorService threadPool = SyncExecutors.threadPool;
        Tasks.call(threadPool, new PlaylistLoadTask(appContext, 1)).onSuccessTask(
                threadPool,
                new UserSyncContinuation(userId, playlistId, 1)
        ).
                continueWith(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0), new StalkerCallbackHandler(5));
    }

    public static Task startSync(Context context, final long userId, final long playlistId) {
        Context appContext = context.getApplicationContext();
        ExecutorService threadPool = SyncExecutors.threadPool;
        return Tasks.call(threadPool, new PlaylistLoadTask(appContext, 0)).onSuccessTask(
                threadPool,
                new UserSyncContinuation(userId, playlistId, 0)
        ).
                addOnFailureListener(new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0), new StalkerCallbackHandler(4));
    }
}
