/*
 * Runs after a playlist pull finishes. On failure it reports the error to handleDeviceUnlinked
 * with the user and playlist ids and returns a failed task. On success it passes the finished task
 * and every sync parameter to a PlaylistSyncPuller on the service executor, and that call's task
 * is what it returns.
 */
package app.sync3;

import app.film.FilmDaoImpl;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public final class PullCompletionContinuation implements Continuation {
    public final FilmDaoImpl service;
    public final HashSet syncedUuids;
    public final HashMap params;
    public final long userId;
    public final String uuid;
    public final boolean forceRefresh;
    public final long playlistId;
    public final LinkValidator options;

    public PullCompletionContinuation(FilmDaoImpl service, long userId, long playlistId, String uuid, LinkValidator options, HashSet syncedUuids, boolean forceRefresh, HashMap params) {
        this.service = service;
        this.userId = userId;
        this.playlistId = playlistId;
        this.uuid = uuid;
        this.options = options;
        this.syncedUuids = syncedUuids;
        this.forceRefresh = forceRefresh;
        this.params = params;
    }

    @Override
    public final Object then(Task task) {
        if (!task.isSuccessful()) {
            service.handleDeviceUnlinked(task.getException(), this.userId, this.playlistId);
            task.getException();
            Exception taskError = task.getException();
            // A failed task with no exception still yields a failed result, using an
            // IllegalStateException in its place.
            if (taskError == null) {
                taskError = new IllegalStateException("pull failed");
            }
            return Tasks.forException(taskError);
        } else {
            // The puller reads the pull result from the completed task and shares the caller's
            // syncedUuids set and params map instead of copies made here.
            return Tasks.call((ExecutorService) service.executor,
                    new PlaylistSyncPuller(service,
                            task,
                            uuid,
                            options,
                            syncedUuids,
                            userId,
                            forceRefresh,
                            params));
        }
    }
}
