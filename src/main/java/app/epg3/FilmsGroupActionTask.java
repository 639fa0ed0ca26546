/*
 * Runnable that performs one group action on FilmsActivity for the GroupEntity it holds. The type
 * picks the action, and 14 or any unlisted value falls to default. Most types call a single
 * activity method. Types 8 and 11 first record the selected group id, then open a PIN prompt or
 * the manage-groups dialog and hand it a new task of type 13 or 14. That follow-up runs only when
 * the prompt or dialog calls it. Type 10 queues a parental-lock check on the lock manager's
 * executor.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.groups.ParentalLockCallback;
import app.http.BitrateSample;

import account.DispatchTask;
import account.ParentalLockManager;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

public final class FilmsGroupActionTask implements Runnable {
    public final int type;
    public final FilmsActivity activity;
    public final GroupEntity group;

    /**
     * i selects the action. Any value of 14 or above runs refreshCustomGroup.
     */
    public FilmsGroupActionTask(FilmsActivity filmsActivity, GroupEntity groupEntity, int i) {
        this.type = i;
        this.activity = filmsActivity;
        this.group = groupEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.openGroupMenu(this.group);
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // After showing the locked-group notice, the layout is rebuilt: restoreLayout runs
                // when autoRestore is set, otherwise reloadLayout.
                this.activity.showLockedGroup(this.activity.groupDisplayName(this.group));
                FilmsActivity filmsActivity3 = this.activity;
                if (filmsActivity3.autoRestore) {
                    filmsActivity3.restoreLayout();
                    return;
                } else {
                    filmsActivity3.reloadLayout();
                    return;
                }
            case 2:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.reorderGroup(this.group);
                return;
            case 3:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.showRenameGroupDialog(this.group);
                return;
            case 4:
                DecelerateInterpolator decelerateInterpolator5 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Types 4 and 7 both open the group.
                this.activity.openGroup(this.group);
                return;
            case 5:
                DecelerateInterpolator decelerateInterpolator6 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.toggleGroupVisibility(this.group);
                return;
            case 6:
                DecelerateInterpolator decelerateInterpolator7 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.refreshCustomGroup(this.group);
                return;
            case 7:
                DecelerateInterpolator decelerateInterpolator8 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.openGroup(this.group);
                return;
            case 8:
                DecelerateInterpolator decelerateInterpolator9 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.setSelectedGroupId(this.group.getId());
                FilmsActivity filmsActivity4 = this.activity;
                // The selected id is set before the prompt opens. The visibility toggle happens
                // only through the type 13 task given to the prompt.
                filmsActivity4.confirmWithPin(filmsActivity4.getString(R.string.menu_gestion_des_groupes), new FilmsGroupActionTask(filmsActivity4, this.group, 13), null);
                return;
            case 9:
                DecelerateInterpolator decelerateInterpolator10 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Types 9 and 12 only record the selected group id.
                this.activity.setSelectedGroupId(this.group.getId());
                return;
            case 10:
                DecelerateInterpolator decelerateInterpolator11 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity5 = this.activity;
                // Each unlock attempt gets fresh ids from two counters. The clock that issues the
                // request id is also passed in as the tracker. The lock is checked for the active user.
                long sessionId = filmsActivity5.playlistSession.nextId();
                long requestId = filmsActivity5.clock.nextId();
                long userId = filmsActivity5.playlistSession.getActiveUserId();
                GroupEntity group = this.group;
                long playlistId = filmsActivity5.resolvePlaylistId(group);
                long groupId = group.getId();
                BitrateSample tracker = filmsActivity5.clock;
                // Carries the ids issued above together with the group and flag 1 into the unlock
                // callback.
                LockFragmentCallback onUnlocked = new LockFragmentCallback(filmsActivity5, requestId, sessionId, group, 1);
                ParentalLockManager manager = ParentalLockManager.getInstance(filmsActivity5);
                // The activity is passed twice, filling two separate parameters of
                // ParentalLockCallback.
                ParentalLockCallback callback = new ParentalLockCallback(manager, userId, playlistId, groupId, filmsActivity5, filmsActivity5, onUnlocked, tracker);
                // The check is queued as DispatchTask action 0 on the manager's executor, so run
                // returns without waiting for the result.
                manager.executor.execute(new DispatchTask(manager, userId, callback, 0));
                return;
            case 11:
                DecelerateInterpolator decelerateInterpolator12 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.setSelectedGroupId(this.group.getId());
                FilmsActivity filmsActivity6 = this.activity;
                // The dialog receives a type 14 task, which refreshes the custom group when it is
                // called back.
                filmsActivity6.showManageGroupsDialog(new FilmsGroupActionTask(filmsActivity6, this.group, 14), null);
                return;
            case 12:
                DecelerateInterpolator decelerateInterpolator13 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.setSelectedGroupId(this.group.getId());
                return;
            // Types 13 and 14 are the follow-ups built by types 8 and 11.
            case 13:
                DecelerateInterpolator decelerateInterpolator14 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.toggleGroupVisibility(this.group);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator15 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.refreshCustomGroup(this.group);
                return;
        }
    }
}
