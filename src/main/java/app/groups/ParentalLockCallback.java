/*
 * Turns the boolean from a lock check into background work. Each result builds a GroupMenuListener
 * with the activity, lifecycle owner, lock screen, session, user and group ids, and submits a
 * ParentalLockTask carrying that listener to the ParentalLockManager's executor. The playlist id
 * is passed only to the task.
 */
package app.groups;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import account.ParentalLockManager;
import account.ResultListener;

import app.epg3.LockFragmentCallback;
import app.epg3.ParentalLockTask;
import app.http.BitrateSample;

/**
 * Runs the parental lock task once the lock check has a result.
 */
public final class ParentalLockCallback implements ResultListener {
    public final ParentalLockManager guard;
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final FragmentActivity activity;
    public final LifecycleOwner lifecycleOwner;
    public final LockFragmentCallback lockScreen;
    public final BitrateSample session;

    public ParentalLockCallback(ParentalLockManager guard, long userId, long playlistId, long groupId, FragmentActivity activity, LifecycleOwner lifecycleOwner, LockFragmentCallback lockScreen, BitrateSample session) {
        this.guard = guard;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.lockScreen = lockScreen;
        this.session = session;
    }

    @Override
    public final void onResult(boolean result) {
        GroupMenuListener listener = new GroupMenuListener(activity, lifecycleOwner, lockScreen, result, session, userId, groupId);
        // The task takes groupId before playlistId, the reverse of this class's constructor order.
        guard.executor.execute(new ParentalLockTask(guard, userId, groupId, playlistId, listener, 6));
    }
}
