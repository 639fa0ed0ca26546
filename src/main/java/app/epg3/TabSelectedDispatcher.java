/*
 * Tab callback whose target object is cast by mode. Mode 0 sets the channel group filter of an
 * EpgChannelAssignmentListFragment. Mode 1 moves a ViewPager and other modes move a ViewPager2 to
 * the tab's position. Passing an object of the wrong type for the mode throws ClassCastException.
 */
package app.epg3;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.tabs.TabSelectionCallback;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class TabSelectedDispatcher implements TabSelectionCallback {
    public final int mode;
    public final Object viewPager;


    public TabSelectedDispatcher(Object viewPager, int mode) {
        this.mode = mode;
        this.viewPager = viewPager;
    }


    @Override
    public final void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
        int mode = this.mode;
        Object obj = this.viewPager;
        switch (mode) {
            case 0:
                Object tag = tab.getTag();
                boolean isGroupTag = tag instanceof NumericLabelPair;
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = (EpgChannelAssignmentListFragment) obj;
                // A tag that is not a NumericLabelPair, null included, clears the group, meaning
                // no group filter.
                if (!isGroupTag) {
                    epgChannelAssignmentListFragment.selectedGroupId = null;
                } else {
                    epgChannelAssignmentListFragment.selectedGroupId = ((NumericLabelPair) tag).numericId;
                }
                Long groupId = epgChannelAssignmentListFragment.selectedGroupId;
                // Only positive ids are written to ChannelState, and any exception from it is
                // ignored. A null, zero or negative id leaves ChannelState unchanged.
                if (groupId != null && groupId.longValue() > 0) {
                    try {
                        String groupKey = ChannelState.INSTANCE.getGroupKey();
                        ChannelState.INSTANCE.setSelectedGroupId(epgChannelAssignmentListFragment.selectedGroupId);
                    } catch (Exception e) {
                    }
                }
                // Search handling and state saving run on every selection, including one that
                // cleared the group.
                epgChannelAssignmentListFragment.cancelSearchOrApply();
                epgChannelAssignmentListFragment.saveState();
                return;
            case 1:
                ((ViewPager) obj).setCurrentItem(tab.getPosition());
                return;
            default:
                ((ViewPager2) obj).setCurrentItem(tab.getPosition());
                return;
        }
    }
}
