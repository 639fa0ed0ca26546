/*
 * Defers a sync result until a Play services Task finishes: the repository, target, status,
 * message code and notify flag are fixed at construction, and onComplete passes them unchanged to
 * SyncRepository.postResult without examining the task's outcome.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CompleteListener implements OnCompleteListener {
    public final SyncRepository repository;
    public final PendingTask target;
    public final int status;
    public final int errorCode;
    public final boolean notify;

    public CompleteListener(SyncRepository repository, PendingTask target, int status, int errorCode, boolean notify) {
        this.repository = repository;
        this.target = target;
        this.status = status;
        this.errorCode = errorCode;
        this.notify = notify;
    }

    @Override
    public final void onComplete(Task task) {
        this.repository.postResult(this.target, this.status, this.errorCode, this.notify);
    }
}
