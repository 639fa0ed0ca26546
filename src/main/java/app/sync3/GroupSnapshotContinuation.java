/*
 * Continuation for the group snapshot flow. Mode 0 reads a snapshot and, when the group is not yet
 * active, enqueues a group sync on the helper's executor. It then pulls the playlist sync in mode
 * 1 and checks the resulting queue state in the default mode. That check either ends with a fixed
 * outcome or builds a sync request and pushes it through ActivationContinuation mode 3. The
 * four-argument constructor fixes mode 2, which reaches the default branch.
 */
package app.sync3;

import app.film.FilmDaoImpl;
import app.sports.WatchSyncHelper;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import stalker.StalkerCallbackHandler;

import java.util.concurrent.ExecutorService;

public final class GroupSnapshotContinuation implements SuccessContinuation {
    public final int mode;
    public final WatchSyncHelper helper;
    public final String key;
    public final long userId;
    public final ManagedGroup group;

    public GroupSnapshotContinuation(WatchSyncHelper helper, ManagedGroup group, long userId, String key) {
        this.mode = 2;
        this.helper = helper;
        this.group = group;
        this.userId = userId;
        this.key = key;
    }

    @Override
    public final Task then(Object result) {
        switch (this.mode) {
            case 0:
                SyncSnapshot syncSnapshot = (SyncSnapshot) result;
                WatchSyncHelper watchSyncHelper = this.helper;
                // A null snapshot and a null active flag both count as unknown status and fail the
                // chain. Only an explicit false goes on to resync.
                Boolean applied = syncSnapshot != null ? syncSnapshot.active : null;
                if (Boolean.TRUE.equals(applied)) {
                    return Tasks.forResult(SyncOutcome.REMOTE_APPLIED);
                }
                if (applied == null) {
                    return Tasks.forException(new IllegalStateException("Group snapshot status is unavailable"));
                }
                // Order matters here: the enqueue task must finish before the pull, and the pull
                // result is what the default-mode check reads as SyncQueueState.
                return Tasks.call((ExecutorService) watchSyncHelper.executor, new GroupSnapshotTask(watchSyncHelper, this.userId, this.group, 0)).onSuccessTask(new GroupSnapshotContinuation(watchSyncHelper, this.key, this.userId, this.group, 1)).onSuccessTask(new GroupSnapshotContinuation(watchSyncHelper, this.group, this.userId, this.key));
            case 1:
                // The incoming result is ignored; only the stored key, user and group id drive the
                // pull.
                return SyncManager.getInstance(this.helper.context).filmDao.pullPlaylistSync(this.key, this.userId, this.group.id, false, true);
            default:
                SyncQueueState syncQueueState = (SyncQueueState) result;
                WatchSyncHelper watchSyncHelper2 = this.helper;
                // A name in existingGroupUuids wins before acceptedGroupUuids is consulted.
                if (syncQueueState.existingGroupUuids.contains(this.group.name)) {
                    return Tasks.forResult(SyncOutcome.LOCAL_SOURCE_CREATED);
                }
                if (!syncQueueState.acceptedGroupUuids.contains(this.group.name)) {
                    return Tasks.forException(new IllegalStateException("Initial group snapshot was not accepted"));
                }
                // The sync request is built on the helper's executor. ActivationContinuation mode
                // 3 then pushes the playlist sync for the ManagedGroup that the request returns.
                return Tasks.call((ExecutorService) watchSyncHelper2.executor, new GroupSnapshotTask(watchSyncHelper2, this.userId, this.group, 1)).onSuccessTask(new ActivationContinuation(watchSyncHelper2, this.key, this.userId, 3)).onSuccessTask(new StalkerCallbackHandler(7));
        }
    }

    public GroupSnapshotContinuation(WatchSyncHelper helper, String key, long userId, ManagedGroup group, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.key = key;
        this.userId = userId;
        this.group = group;
    }
}
