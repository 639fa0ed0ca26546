/*
 * Runs after a task that yields the active user id and chains work for that user through
 * WatchSyncHelper: an export in mode 0 and a group sync update in mode 1, going by the error
 * texts. An id of -1 means no active user and becomes a failed task. A failed antecedent passes
 * its exception on instead of starting any work.
 */
package app.sync3;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutorService;

import app.sports.WatchSyncHelper;
import app.tasks.DispatchingCallback;
import app.epg3.ThrowHelper;
import account.SessionManager;
import stalker.StalkerCallbackHandler;

public final class UserSyncTaskContinuation implements Continuation {

    public final int mode;
    public final WatchSyncHelper owner;
    public final boolean forceRefresh;
    public final Long playlistTimestamp;
    public final String uid;

    /**
     * The two constructors differ only in parameter order: this one, with the boolean second,
     * selects mode 1, and the one with uid second selects mode 0.
     */
    public UserSyncTaskContinuation(WatchSyncHelper owner, boolean forceRefresh, Long playlistTimestamp, String uid) {
        this.mode = 1;
        this.owner = owner;
        this.forceRefresh = forceRefresh;
        this.playlistTimestamp = playlistTimestamp;
        this.uid = uid;
    }

    public UserSyncTaskContinuation(WatchSyncHelper owner, String uid, Long playlistTimestamp, boolean forceRefresh) {
        this.mode = 0;
        this.owner = owner;
        this.uid = uid;
        this.playlistTimestamp = playlistTimestamp;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object then(Task task) {
        switch (this.mode) {
            case 0: {
                WatchSyncHelper helper = this.owner;
                // getClass() acts as a null check, throwing NullPointerException at once if owner
                // is null.
                helper.getClass();
                Task result;
                if (task.isSuccessful()) {
                    Long val = (Long) task.getResult();
                    if (val == -1L) {
                        result = Tasks.forException(new IllegalStateException("No active user for export"));
                    } else {
                        // The session id is stored before any export work is queued, so it stays
                        // set even if the refresh or the dispatch later fails.
                        SessionManager.getInstance(helper.context).setSyncSessionId(this.uid);
                        // Without forceRefresh the chain starts from an already completed task, so
                        // the dispatch step runs directly; with it, the playlist refresh must
                        // succeed first.
                        Task forResult = Tasks.forResult(null);

                        String uid = this.uid;

                        if (this.forceRefresh) {
                            forResult = Tasks.call((ExecutorService) helper.executor, new PlaylistCallable(helper, val, this.playlistTimestamp, 2));
                        }
                        // This continuation and these listeners are given no executor, so under
                        // the Tasks API they run on the main thread.
                        result = forResult.onSuccessTask(
                                        new DispatchingCallback(helper, uid, val.longValue(), this.playlistTimestamp, 13))
                                .addOnFailureListener(new ThrowHelper(5))
                                .addOnSuccessListener(new StalkerCallbackHandler(8));
                    }
                } else {
                    Exception exception = task.getException();
                    // A failed task without an exception still yields a failure, using the
                    // fallback message.
                    if (exception == null)
                        exception = new IllegalStateException("No active user for export");
                    result = Tasks.forException(exception);
                }
                return result;
            }
            default: {
                WatchSyncHelper helper = this.owner;
                helper.getClass();
                Task result;
                if (task.isSuccessful()) {
                    long longValue = (Long) task.getResult();
                    if (longValue == -1L) {
                        result = Tasks.forException(new IllegalStateException("No active user for group sync update"));
                    } else {
                        ExecutorService executor = (ExecutorService) helper.executor;
                        // With forceRefresh, the playlist step is followed by an
                        // ActivationContinuation for uid. Without it, only the playlist step runs,
                        // with a different mode, and its task is returned as it is.
                        if (this.forceRefresh) {
                            result = Tasks.call(executor, new PlaylistCallable(helper, longValue, this.playlistTimestamp, 0));
                            return result.onSuccessTask(new ActivationContinuation(helper, this.uid, longValue, 0));
                        } else {
                            return Tasks.call(executor, new PlaylistCallable(helper, longValue, this.playlistTimestamp, 3));
                        }
                    }
                } else {
                    Exception exception = task.getException();
                    if (exception == null)
                        exception = new IllegalStateException("No active user for group sync update");
                    result = Tasks.forException(exception);
                }
                return result;
            }
        }
    }
}
