/*
 * Runs one deferred action on a ChannelVisibilityListFragment, chosen by mode. Mode 1 resets
 * channel names for premium users. It then hands the UI refresh (mode 4) or an error toast (mode
 * 5) back through runOnUiThread, but only while the fragment is still added. Modes 0, 3, 4 and 6
 * refresh the toggle and reset buttons. Mode 0 also shows an error toast, and modes 4 and 6 also
 * redraw the list and restore focus and help. Mode 5 and the default, which includes mode 2, only
 * show the error toast.
 */
package app.epg3;

import app.core.PlaylistUtils;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

/**
 * Deferred actions for ChannelVisibilityListFragment: error toasts, UI refreshes and the
 * background reset of the channel list.
 */
public final class ChannelVisibilityListTask implements Runnable {
    /**
     * Action selector read by run. Values without a case of their own, including 2, show the error
     * toast.
     */
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityListTask(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.mode = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void run() {
        // Loop counter for the two channel loops of mode 1. Only one of those loops runs per call,
        // so each starts from 0.
        int i = 0;
        switch (this.mode) {
            case 0:
                ChannelVisibilityListFragment fragment = this.fragment;
                PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                // Clears the busy flag, refreshes both sets of buttons and returns focus to the
                // toggle-all button.
                fragment.busy = false;
                fragment.updateToggleButton();
                fragment.updateResetButtons();
                fragment.toggleAllButton.requestFocus();
                return;
            case 1:
                ChannelVisibilityListFragment fragment2 = this.fragment;
                ArrayList list = fragment2.channels;
                try {
                    // Non-premium users get no reset and no follow-up task.
                    if (fragment2.isPremium()) {
                        // With changes, names are reset with one DAO call per channel. Without,
                        // the group's custom names are cleared in one call and only the local items are
                        // reset.
                        if (fragment2.hasChanges) {
                            int size = list.size();
                            while (i < size) {
                                Object channelVisibilityItem = list.get(i);
                                i++;
                                ChannelVisibilityItem channelVisibilityItem2 = (ChannelVisibilityItem) channelVisibilityItem;
                                String str = channelVisibilityItem2.name;
                                // A null original name becomes an empty display name, so
                                // displayName is never left null.
                                if (str == null) {
                                    str = "";
                                }
                                channelVisibilityItem2.displayName = str;
                                channelVisibilityItem2.customName = false;
                                ChaineTVDao chaineTvDao = fragment2.chaineTvDao;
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
                                channelVisibilityItem4.customName = false;
                            }
                        }
                        // Premium status is checked again before the metadata change is broadcast.
                        // The UI refresh in mode 4 checks it once more.
                        if (fragment2.isPremium()) {
                            fragment2.broadcastMetadataChanged();
                            // requireActivity throws on a detached fragment, so the follow-up is
                            // posted only while the fragment is added. Otherwise the reset is
                            // never reflected in the UI.
                            if (fragment2.isAdded()) {
                                fragment2.requireActivity().runOnUiThread(new app.epg3.ChannelVisibilityListTask(fragment2, 4));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (fragment2.isAdded()) {
                        fragment2.requireActivity().runOnUiThread(new app.epg3.ChannelVisibilityListTask(fragment2, 5));
                        return;
                    }
                    return;
                }
            case 3:
                ChannelVisibilityListFragment fragment4 = this.fragment;
                fragment4.updateToggleButton();
                fragment4.updateResetButtons();
                return;
            case 4:
                ChannelVisibilityListFragment fragment5 = this.fragment;
                if (fragment5.isPremium()) {
                    fragment5.adapter.notifyDataSetChanged();
                    fragment5.updateToggleButton();
                    fragment5.updateResetButtons();
                    fragment5.focusFallbackButton();
                    fragment5.showDefaultHelp();
                    return;
                }
                return;
            case 5:
                PlaylistUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            case 6:
                ChannelVisibilityListFragment fragment6 = this.fragment;
                if (fragment6.isPremium()) {
                    ChannelVisibilitySortViewModel channelVisibilitySortViewModel = fragment6.sortViewModel;
                    SortOrder sortOrder = SortOrder.NONE;
                    if (channelVisibilitySortViewModel != null) {
                        // The group's stored sort order is used when present. With no view model,
                        // or no value yet, the channels are sorted with NONE.
                        SortOrder currentOrder = (SortOrder) channelVisibilitySortViewModel.getOrCreateGroupState(fragment6.groupId).getValue();
                        if (currentOrder != null) {
                            sortOrder = currentOrder;
                        }
                    }
                    fragment6.sortChannels(sortOrder, false);
                    fragment6.updateToggleButton();
                    fragment6.updateResetButtons();
                    fragment6.focusFallbackButton();
                    fragment6.showDefaultHelp();
                    return;
                }
                return;
            default:
                PlaylistUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
        }
    }
}
