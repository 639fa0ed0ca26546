/*
 * Decides whether work captured against an EpgFragment still applies. getAsBoolean returns true
 * only when all of these hold: the fragment is active, ready and added, it still carries the same
 * request id and uses the same adapter instance, and that adapter still holds the same group
 * object at the captured position.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.function.BooleanSupplier;

public final class FragmentReadyCondition implements BooleanSupplier {
    public final GroupEntity group;
    public final SidebarGroupListAdapter model;
    public final int position;
    public final long requestId;
    public final EpgFragment fragment;

    public FragmentReadyCondition(EpgFragment epgFragment, long requestId, SidebarGroupListAdapter adapter, int position, GroupEntity groupEntity) {
        this.fragment = epgFragment;
        this.requestId = requestId;
        this.model = adapter;
        this.position = position;
        this.group = groupEntity;
    }

    @Override
    public final boolean getAsBoolean() {
        EpgFragment epgFragment = this.fragment;
        if (epgFragment.isActive) {
            if (epgFragment.isReady) {
                // The adapter and the group are compared by identity, so an equal but rebuilt
                // group object counts as stale and yields false.
                if (epgFragment.isAdded() && epgFragment.requestId == this.requestId && epgFragment.groupAdapter == this.model && this.model.getGroup(this.position) == this.group) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
