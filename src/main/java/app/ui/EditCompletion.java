package app.ui;

import java.util.function.BiConsumer;

import app.dao.SyncApiException;
import app.dao.SyncManager;

/**
 * Completion of an edit submitted through SyncManager.submitEdit. Kind 5 (the one kind built)
 * records a failed edit's error code for the edit's session, as SyncErrorHandler does for the sync
 * steps; recordError keeps it only while that session is current. A successful edit needs nothing
 * here: ImportSyncTask has already queued the action and the sync worker. Other kinds do nothing.
 */
public final class EditCompletion implements BiConsumer<Object, Throwable> {
    public final SyncManager manager;
    public final StreamKey session;
    public final int kind;

    public EditCompletion(SyncManager manager, StreamKey session, int kind) {
        this.manager = manager;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (kind == 5 && error != null) {
            manager.recordError(session, SyncApiException.errorCodeOf(error));
        }
    }
}
