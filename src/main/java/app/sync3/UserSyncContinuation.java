/*
 * Continuation that receives a PlaylistSyncManager2 from the previous task and starts a sync with
 * it; if the result is any other type, the cast throws.
 */
package app.sync3;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public final class UserSyncContinuation implements SuccessContinuation {

    public final int mode;
    public final long userId;
    public final long playlistId;

    public UserSyncContinuation(long userId, long playlistId, int mode) {
        this.mode = mode;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public final Task then(Object result) {
        return switch (this.mode) {
            // Mode 0 looks up the user on the manager's own executor, then syncs all playlists on
            // that same executor, passing this.playlistId along.
            case 0 -> {
                PlaylistSyncManager2 manager = (PlaylistSyncManager2) result;
                Executor executor = manager.executor;
                long userId;
                yield Tasks.call(executor, new UserLookupTask(manager, userId = this.userId, 1)).onSuccessTask(
                        executor, new SyncAllPlaylistsContinuation(manager, this.playlistId, userId)
                );
            }
            // Other modes delegate to the manager's startSync and return its task.
            default ->
                    ((PlaylistSyncManager2) result).startSync(this.userId, this.playlistId);
        };
    }
}
