/*
 * Runs a deferred action on a GroupManagementFragment. Mode 0 focuses the first child view of its
 * tab list, and does nothing while that list has no children. Any other mode calls refreshTabs.
 */
package app.epg3;

import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Deferred UI actions for GroupManagementFragment: focus the first tab, or refresh the tabs.
 */
public final class GroupManagementTask implements Runnable {
    public final int actionType;
    public final GroupManagementFragment fragment;

    public GroupManagementTask(GroupManagementFragment groupManagementFragment, int i) {
        this.actionType = i;
        this.fragment = groupManagementFragment;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                GroupManagementFragment fragment = this.fragment;
                // Child 0 is the first attached tab view, which need not be adapter position 0
                // after a scroll.
                if (fragment.tabRecyclerView.getChildCount() > 0) {
                    fragment.tabRecyclerView.getChildAt(0).requestFocus();
                    return;
                }
                return;
            default:
                this.fragment.refreshTabs();
                return;
        }
    }
}
