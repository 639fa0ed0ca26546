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
public final class ChannelVisibilityTask2 implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask2(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.mode = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChannelVisibilityListFragment fragment = this.fragment;
                PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                // busy is cleared before the buttons update, so they reflect the idle state when
                // focus returns to the toggle.
                fragment.busy = false;
                fragment.updateToggleButton();
                fragment.updateResetButtons();
                fragment.toggleAllButton.requestFocus();
                return;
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
                        // Uses the group's stored sort order, keeping NONE when there is no view
                        // model or its state yields null.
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
                // Unknown modes show the same error toast as mode 5.
                PlaylistUtils.makeToast(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
        }
    }
}
