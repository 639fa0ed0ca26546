package tasks;

import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncManager;

/**
 * Run under the profile's current session after the finish step of a queued Trakt action failed
 * (TraktActionQueue records the failure and posts this): the error is stored as the profile's
 * sync status. An error without a message is stored under its class name, so reporting it never
 * clears the status. queue and allowEnableRetry are kept for the caller's shape and not read; no
 * delayed toggle is posted here (the queue's other failure paths post one).
 */
public final class ErrorNotifyTask implements Runnable {
    public final TraktActionQueue queue;
    public final TraktSyncManager manager;
    public final long userId;
    public final Exception error;
    public final boolean allowEnableRetry;

    public ErrorNotifyTask(TraktActionQueue queue, TraktSyncManager manager, long userId, Exception error, boolean allowEnableRetry) {
        this.queue = queue;
        this.manager = manager;
        this.userId = userId;
        this.error = error;
        this.allowEnableRetry = allowEnableRetry;
    }

    @Override
    public void run() {
        String message = error.getMessage();
        manager.setSyncStatus(userId, message != null ? message : error.getClass().getSimpleName());
    }
}
