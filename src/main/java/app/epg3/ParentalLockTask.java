package app.epg3;

import account.ParentalLockManager;
import account.ResultListener;

import androidx.media3.exoplayer.audio.TargetFlagRunnable;

/**
 * Parental-lock lookups run on the lock manager's executor; kind picks the lookup. Only the kinds
 * that some caller builds are held.
 */
public final class ParentalLockTask implements Runnable {
    public final ParentalLockManager guard;
    public final long userId;
    public final long groupId;
    public final long playlistId;
    public final ResultListener listener;
    public final int kind;

    public ParentalLockTask(ParentalLockManager guard, long userId, long groupId, long playlistId, ResultListener listener, int kind) {
        this.guard = guard;
        this.userId = userId;
        this.groupId = groupId;
        this.playlistId = playlistId;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // The group's lock as the guard's lock table holds it for this user (the lookup
                // takes user and group only, no playlist). The DAO lookup runs on the calling
                // thread; only the result is posted to the main handler, as the profile-lock
                // check (account.DispatchTask kind 0) does.
                boolean locked = guard.groupLockDao.isGroupLocked(userId, groupId);
                guard.mainHandler.post(new TargetFlagRunnable(13, listener, locked));
                return;
            }
            default:
                throw new IllegalStateException("No recovered parental-lock lookup for kind " + kind);
        }
    }
}
