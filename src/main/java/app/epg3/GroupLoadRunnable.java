/*
 * Deferred group load for the EPG fragment: every kind value runs the same steps, clearing the
 * fragment's pendingGroupLoad and then loading the stored group id and entity only while the
 * fragment is added and not detached.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupLoadRunnable implements Runnable {
    public final int kind;
    public final EpgFragment fragment;
    public final GroupEntity group;
    public final long groupId;

    public GroupLoadRunnable(EpgFragment fragment, GroupEntity group, long group_id, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.group = group;
        this.groupId = group_id;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long groupId = this.groupId;
        GroupEntity group = this.group;
        EpgFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // pendingGroupLoad is cleared before the check, so a run that skips loading
                // because the fragment is gone still frees the pending slot.
                fragment.pendingGroupLoad = null;
                if (fragment.isAdded() && !fragment.isDetached()) {
                    fragment.loadGroup(groupId, group);
                }
                return;
            case 1:
                fragment.pendingGroupLoad = null;
                if (fragment.isAdded() && !fragment.isDetached()) {
                    fragment.loadGroup(groupId, group);
                }
                return;
            case 2:
                fragment.pendingGroupLoad = null;
                if (fragment.isAdded() && !fragment.isDetached()) {
                    fragment.loadGroup(groupId, group);
                }
                return;
            default:
                fragment.pendingGroupLoad = null;
                if (fragment.isAdded() && !fragment.isDetached()) {
                    fragment.loadGroup(groupId, group);
                }
                return;
        }
    }
}
