// Kinds of ChannelVisibilityTask2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import java.util.ArrayList;

public final class ChannelVisibilityTask2UnbuiltKinds implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask2UnbuiltKinds(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.mode = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void run() {
        // One index is shared by whichever loop case 1 runs. Each case runs at most one loop.
        int i = 0;
        switch (this.mode) {
            case 1:
                ChannelVisibilityListFragment fragment2 = this.fragment;
                ArrayList list = fragment2.channels;
                try {
                    // Non-premium users get no reset and no UI callback.
                    if (fragment2.isPremium()) {
                        // With changes, names are reset with one DAO call per channel. Without,
                        // the whole group is deleted in one call and only the local items are
                        // reset.
                        if (fragment2.hasChanges) {
                            int size = list.size();
                            while (i < size) {
                                Object channelVisibilityItem = list.get(i);
                                i++;
                                ChannelVisibilityItem channelVisibilityItem2 = (ChannelVisibilityItem) channelVisibilityItem;
                                String str = channelVisibilityItem2.name;
                                // A null name becomes "", so displayName is never null after a
                                // reset.
                                if (str == null) {
                                    str = "";
                                }
                                channelVisibilityItem2.displayName = str;
                                channelVisibilityItem2.dirty = false;
                                ChaineTVDao chaineTvDao = fragment2.chaineTvDao;
                                // A DAO failure partway through leaves the earlier items already
                                // reset locally.
                                chaineTvDao.updateName("", fragment2.userId, channelVisibilityItem2.id, fragment2.playlistId);
                            }
                        } else {
                            fragment2.chaineTvDao.deleteGroup(fragment2.userId, fragment2.playlistId, fragment2.groupId);
                            int size2 = list.size();
                            while (i < size2) {
                                Object channelVisibilityItem3 = list.get(i);
                                i++;
                                ChannelVisibilityItem channelVisibilityItem4 = (ChannelVisibilityItem) channelVisibilityItem3;
                                String str2 = channelVisibilityItem4.name;
                                if (str2 == null) {
                                    str2 = "";
                                }
                                channelVisibilityItem4.displayName = str2;
                                channelVisibilityItem4.dirty = false;
                            }
                        }
                        // Premium is checked again after the DAO work, before the UI is notified.
                        if (fragment2.isPremium()) {
                            fragment2.broadcastMetadataChanged();
                            // requireActivity throws when the fragment is not attached, so the UI
                            // update is posted only while isAdded is true.
                            if (fragment2.isAdded()) {
                                fragment2.requireActivity().runOnUiThread(new app.epg3.ChannelVisibilityTask2(fragment2, 4));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any failure is reported through mode 5 on the UI thread, and only while the
                    // fragment is still added.
                    if (fragment2.isAdded()) {
                        fragment2.requireActivity().runOnUiThread(new app.epg3.ChannelVisibilityTask2(fragment2, 5));
                        return;
                    }
                    return;
                }
            case 2:
                ChannelVisibilityListFragment fragment3 = this.fragment;
                // A refresh needs an attached fragment with a view and no session from hasSession.
                if (fragment3.isAdded() && fragment3.getView() != null && !fragment3.hasSession()) {
                    fragment3.refreshList();
                    return;
                }
                return;
        }
    }
}
