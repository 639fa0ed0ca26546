/*
 * Success continuation for Tasks chains that either pushes a managed group's playlist sync or
 * hands a snapshot to background work, with the branch chosen by mode. The three-argument
 * constructor fixes mode 2, while the four-argument one takes any mode; GroupSnapshotContinuation
 * builds mode 3. Each branch casts the previous task's result to the type it expects, so a mode
 * must only follow a task that produces that type.
 */
package app.sync3;

import app.epg3.BackgroundTask;
import app.film.FilmDaoImpl;
import app.sports.WatchSyncHelper;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import stalker.StalkerCallbackHandler;

import java.util.concurrent.ExecutorService;

public final class ActivationContinuation implements SuccessContinuation {
    public final int mode;
    public final WatchSyncHelper helper;
    public final long userId;
    public final String key;

    public ActivationContinuation(WatchSyncHelper helper, long userId, String key) {
        this.mode = 2;
        this.helper = helper;
        this.userId = userId;
        this.key = key;
    }

    @Override
    public final Task then(Object result) {
        // Mode 0 and the default expect a ManagedGroup, mode 1 a possibly null ManagedGroup, and
        // mode 2 a SyncSnapshot.
        switch (this.mode) {
            case 0:
                ManagedGroup group = (ManagedGroup) result;
                WatchSyncHelper watchSyncHelper = this.helper;
                FilmDaoImpl filmDao = SyncManager.getInstance(watchSyncHelper.context).filmDao;
                String key = this.key;
                // Once the push succeeds, a mode-0 GroupSnapshotContinuation carrying the same
                // key, user and group takes over the chain.
                return filmDao.pushPlaylistSync(this.userId, key, group.name, false).onSuccessTask(new GroupSnapshotContinuation(watchSyncHelper, key, this.userId, group, 0));
            case 1:
                ManagedGroup activeGroup = (ManagedGroup) result;
                WatchSyncHelper watchSyncHelper2 = this.helper;
                Task continuation;
                // A null group means there is nothing to activate, so the chain ends at once with
                // ALREADY_ACTIVE and no push is made.
                if (activeGroup == null) {
                    continuation = Tasks.forResult(SyncOutcome.ALREADY_ACTIVE);
                } else {
                    continuation = SyncManager.getInstance(watchSyncHelper2.context).filmDao.pushPlaylistSync(this.userId, this.key, activeGroup.name, false).onSuccessTask(new StalkerCallbackHandler(6));
                }
                return continuation;
            case 2:
                SyncSnapshot syncSnapshot = (SyncSnapshot) result;
                WatchSyncHelper watchSyncHelper3 = this.helper;
                // The work runs on the helper's executor, not on the thread that completed the
                // previous task.
                return Tasks.call((ExecutorService) watchSyncHelper3.executor, new BackgroundTask(watchSyncHelper3, this.userId, syncSnapshot, this.key));
            // Mode 3 and any other unmatched value land here: the push task is returned as is,
            // with no further continuation attached.
            default:
                ManagedGroup managedGroup = (ManagedGroup) result;
                FilmDaoImpl filmDaoImpl = SyncManager.getInstance(this.helper.context).filmDao;
                return filmDaoImpl.pushPlaylistSync(this.userId, this.key, managedGroup.name, false);
        }
    }

    public ActivationContinuation(WatchSyncHelper helper, String key, long userId, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.key = key;
        this.userId = userId;
    }
}
