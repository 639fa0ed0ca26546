/*
 * Runs one of two group changes in the background, picked by constructor. Kind 0 changes a group's
 * visibility for a profile through GroupSyncCoordinator, only with premium access, then sends a
 * local group-visibility-changed broadcast; on failure it posts GroupVisibilityTask code 5 to the
 * UI thread. Kind 1 locks or unlocks a group via ParentalLockManager, increments its counter, asks
 * TvHomeSync to resync, and reports completion or the exception through a CompletionTask posted on
 * the manager's main handler.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import account.CompletionCallback;
import account.CompletionTask;
import account.ParentalLockManager;

import app.sync3.GroupSyncCoordinator;
import app.watchnext.TvHomeSync;


import java.util.Collections;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class GroupVisibilityTask2 implements Runnable {
    public final Object target;
    /**
     * callback holds a Context for kind 0 and a CompletionCallback for kind 1, where visible
     * serves as the lock flag.
     */
    public final Object callback;
    public final long groupId;
    public final long profileId;
    public final long parentId;
    public final boolean visible;
    public final int kind;

    // kind 1: locks or unlocks a group
    public GroupVisibilityTask2(ParentalLockManager parentalLockManager,
                                boolean visible,
                                long groupId,
                                long profileId,
                                long parentId,
                                CompletionCallback callback) {
        this.kind = 1;
        this.target = parentalLockManager;
        this.visible = visible;
        this.groupId = groupId;
        this.profileId = profileId;
        this.parentId = parentId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupVisibilityListFragment groupVisibilityListFragment = (GroupVisibilityListFragment) this.target;
                long groupId = this.groupId;
                long profileId = this.profileId;
                long parentId = this.parentId;
                boolean visible = this.visible;
                Context context = (Context) this.callback;
                try {
                    // Without premium access the task returns without syncing, broadcasting or
                    // reporting anything.
                    if (groupVisibilityListFragment.hasPremiumAccess()) {
                        GroupSyncCoordinator groupSyncCoordinator = new GroupSyncCoordinator(groupVisibilityListFragment.database);
                        // The change is passed as one GroupVisibilityEntity of group id, parent id
                        // and visibility, along with the group and profile ids.
                        groupSyncCoordinator.syncGroupsForUser(Collections.singletonList(new GroupVisibilityEntity(groupId, parentId, visible)), groupId, profileId);
                        // Access is checked again after the sync, and the broadcast goes out only
                        // if it still holds.
                        if (groupVisibilityListFragment.hasPremiumAccess()) {
                            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED");
                            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Errors reach the UI only while the fragment has an activity; otherwise they
                    // are dropped.
                    if (groupVisibilityListFragment.getActivity() != null) {
                        groupVisibilityListFragment.getActivity().runOnUiThread(new GroupVisibilityTask(groupVisibilityListFragment, 5));
                        return;
                    }
                    return;
                }
            default:
                ParentalLockManager parentalLockManager = (ParentalLockManager) this.target;
                boolean lock = this.visible;
                long lockGroupId = this.groupId;
                long lockProfileId = this.profileId;
                long lockParentId = this.parentId;
                CompletionCallback completionCallback = (CompletionCallback) this.callback;
                Handler handler = parentalLockManager.mainHandler;
                GroupLockDao groupLockDao = parentalLockManager.groupLockDao;
                try {
                    if (lock) {
                        // Locking requires an active parental PIN; without one an
                        // IllegalStateException is thrown, nothing is written, and the catch below
                        // hands it to the callback.
                        if (parentalLockManager.isPinProtected(lockGroupId)) {
                            // The lock row is written before the manager's state is updated;
                            // unlocking deletes by group and parent id only, without the profile
                            // id.
                            groupLockDao.insertLock(new GroupLockEntity(lockGroupId, lockProfileId, lockParentId, true));
                            parentalLockManager.setLocked(lockGroupId, lockProfileId, lockParentId, true);
                        } else {
                            throw new IllegalStateException("An active parental PIN is required");
                        }
                    } else {
                        groupLockDao.deleteLock(lockGroupId, lockParentId);
                        parentalLockManager.setLocked(lockGroupId, lockProfileId, lockParentId, false);
                    }
                    // The counter is incremented after each successful lock or unlock, before the
                    // home-screen sync request.
                    ParentalLockManager.counter.incrementAndGet();
                    try {
                        Context appContext = parentalLockManager.context;
                        // A failing TvHomeSync request is ignored, so it cannot turn a completed
                        // lock change into a reported error.
                        TvHomeSync.requestSync(appContext, "parental_lock_changed", false, false);
                    } catch (Exception ignored) {
                    }
                    // In kind 1 the callback is posted on the manager's main handler in both
                    // outcomes: without an argument on success and with the caught exception on
                    // failure.
                    handler.post(new CompletionTask(completionCallback));
                    return;
                } catch (Exception e) {
                    handler.post(new CompletionTask(completionCallback, e));
                    return;
                }
        }
    }

    public GroupVisibilityTask2(GroupVisibilityListFragment target, long groupId, long profileId, long parentId, boolean visible, Context callback) {
        this.kind = 0;
        this.target = target;
        this.groupId = groupId;
        this.profileId = profileId;
        this.parentId = parentId;
        this.visible = visible;
        this.callback = callback;
    }
}
