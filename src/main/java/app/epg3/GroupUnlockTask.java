/*
 * Opens a film group after a delay, if the request is still valid. It does nothing unless the
 * activity clock still accepts its token and the playlist, type, subgroup and group selection has
 * not changed. An unlocked group hides the overlay and runs afterUnlock. A locked group either
 * shows a PIN confirmation dialog or shows the locked-group message and runs afterUnlock1. The
 * dialog receives two GroupRemoveCallbacks built from the same request data.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import app.support.AppUtils;

public final class GroupUnlockTask implements Runnable {
    public final FilmsActivity activity;
    public final Runnable afterUnlock;
    public final Runnable afterUnlock1;
    public final GroupEntity group;
    public final boolean isGroupLocked;
    public final long kidProtectedTypeId;
    public final Long pendingSubgroupId;
    public final long requestedGroupId;
    public final long requestedPlaylistId;
    public final long requestedSubgroupId;
    public final boolean showPinDialog;
    public final long token;

    public GroupUnlockTask(FilmsActivity filmsActivity, long j, long j2, long j3, Long l, long j4, GroupEntity groupEntity, boolean z, Runnable runnable, boolean z2, Runnable runnable2) {
        this.activity = filmsActivity;
        this.token = j;
        this.requestedPlaylistId = j2;
        this.kidProtectedTypeId = j3;
        this.pendingSubgroupId = l;
        this.requestedGroupId = j4;
        this.group = groupEntity;
        this.isGroupLocked = z;
        this.afterUnlock = runnable;
        this.showPinDialog = z2;
        this.afterUnlock1 = runnable2;
        this.requestedSubgroupId = 0L;
    }

    @Override
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        if (filmsActivity.clock.isCurrent(this.token)) {
            // The captured selection is compared with the activity's current state, together with
            // this group's id, so a task for an earlier selection is ignored.
            if (!filmsActivity.isStateChanged(this.requestedPlaylistId, this.kidProtectedTypeId, this.pendingSubgroupId, this.requestedGroupId, this.group.getId())) {
                boolean z = this.isGroupLocked;
                Runnable runnable = this.afterUnlock;
                // afterUnlock runs here without a null check, so it must be non-null whenever the
                // group is unlocked; afterUnlock1 is checked before it runs.
                if (!z) {
                    filmsActivity.hideOverlay();
                    runnable.run();
                } else if (this.showPinDialog) {
                    GroupEntity groupEntity = this.group;
                    // The two callbacks differ only in the runnable they carry: the first wraps
                    // afterUnlock, the second afterUnlock1. The dialog title is formatted with the
                    // group's display name.
                    AppUtils.showPinConfirmDialog(filmsActivity, filmsActivity, this.requestedPlaylistId, filmsActivity.getString(R.string.dialog_unlock_group_title, filmsActivity.groupDisplayName(groupEntity)), filmsActivity.getString(R.string.dialog_unlock_group_message), filmsActivity.getString(R.string.dialog_unlock_group_button), new GroupRemoveCallback(filmsActivity, this.token, this.requestedPlaylistId, this.kidProtectedTypeId, this.pendingSubgroupId, this.requestedGroupId, groupEntity, runnable), new GroupRemoveCallback(filmsActivity, this.token, this.requestedPlaylistId, this.kidProtectedTypeId, this.pendingSubgroupId, this.requestedGroupId, this.group, this.afterUnlock1), null);
                } else {
                    filmsActivity.showLockedGroup(filmsActivity.groupDisplayName(this.group));
                    Runnable runnable2 = this.afterUnlock1;
                    if (runnable2 != null) {
                        runnable2.run();
                    }
                }
            }
        }
    }
}
