/*
 * Supplies a current index from one of four owners selected by kind: an adapter position from a
 * view holder, or the selected tab from one of three fragments. Each call reads the owner's state
 * at that moment, so the value follows later selection changes.
 */
package app.ui;

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.GroupVisibilityFragment;

import java.util.function.IntSupplier;

public final class PositionSupplier implements IntSupplier {
    // 0: MyWaveSectionViewHolder, 1: ChannelVisibilityManagementFragment, 2: GroupManagementFragment, 3: GroupVisibilityFragment
    public final int kind;
    public final Object owner;

    public PositionSupplier(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int getAsInt() {
        switch (kind) {
            case 0: {
                // The binding adapter position can be RecyclerView.NO_POSITION (-1) when the
                // holder is not bound.
                return ((MyWaveSectionViewHolder)owner).getBindingAdapterPosition();
            }
            case 1: {
                ChannelVisibilityManagementFragment fragment = (ChannelVisibilityManagementFragment) owner;
                int position = fragment.findTabIndex(fragment.selectedGroupId);

                // A negative index means the selected group's tab was not found, so the first
                // selectable tab is used instead.
                return position < 0 ? fragment.findFirstSelectableTab() : position;
            }
            case 2: {
                // Returned as stored, without any range check.
                int selectedTypePosition = ((GroupManagementFragment) owner).currentTabType;

                return selectedTypePosition;
            }
            default: {
                int selectedPosition = ((GroupVisibilityFragment) owner).selectedTab;

                return selectedPosition;
            }
        }
    }
}
