/*
 * Holds four follow-up actions for the channel visibility list, selected by mode, that run after
 * an asynchronous request. Each first asks the fragment whether this recycler view and request id
 * are still current, and does nothing otherwise, so results of a superseded request are dropped.
 * Mode 0 shows a toggle error toast. Mode 1 reloads the channels and then syncs the group state.
 * Mode 2 empties the list after a load failure, and the default mode restores list focus.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wavetvplayer.R;

public final class ChannelToggleTask implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;
    public final RecyclerView recyclerView;
    public final int requestId;

    public ChannelToggleTask(ChannelVisibilityListFragment channelVisibilityListFragment, RecyclerView recyclerView, int requestId, int mode) {
        this.mode = mode;
        this.fragment = channelVisibilityListFragment;
        this.recyclerView = recyclerView;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RecyclerView recyclerView = this.recyclerView;
                int requestId = this.requestId;
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                if (channelVisibilityListFragment.isCurrentRequest(recyclerView, requestId)) {
                    PlaylistUtils.makeToast(channelVisibilityListFragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                    return;
                }
                return;
            case 1:
                RecyclerView recyclerView2 = this.recyclerView;
                int requestId2 = this.requestId;
                ChannelVisibilityListFragment channelVisibilityListFragment2 = this.fragment;
                if (channelVisibilityListFragment2.isCurrentRequest(recyclerView2, requestId2)) {
                    // The list is reloaded before syncGroupState runs, so the sync happens after
                    // the reload.
                    channelVisibilityListFragment2.reloadChannels();
                    channelVisibilityListFragment2.syncGroupState();
                    return;
                }
                return;
            case 2:
                ChannelVisibilityListFragment channelVisibilityListFragment3 = this.fragment;
                if (channelVisibilityListFragment3.isCurrentRequest(this.recyclerView, this.requestId)) {
                    // Reordering is cancelled before the channels are cleared. The selection is
                    // then set to -1, so no row stays selected in the empty list.
                    channelVisibilityListFragment3.cancelReorder(false);
                    channelVisibilityListFragment3.channels.clear();
                    channelVisibilityListFragment3.adapter.setSelectedPosition(-1);
                    channelVisibilityListFragment3.adapter.notifyDataSetChanged();
                    channelVisibilityListFragment3.updateToggleButton();
                    channelVisibilityListFragment3.updateResetButtons();
                    channelVisibilityListFragment3.updateSortButton();
                    PlaylistUtils.makeToast(channelVisibilityListFragment3.requireContext(), R.string.toast_erreur_chargement_chaines_groupe, 0).show();
                    // As in mode 1, the group state is synced as the last step.
                    channelVisibilityListFragment3.syncGroupState();
                    return;
                }
                return;
            default:
                int requestId3 = this.requestId;
                ChannelVisibilityListFragment channelVisibilityListFragment4 = this.fragment;
                RecyclerView recyclerView3 = this.recyclerView;
                // Focus is restored only while the recycler view still holds focus, so focus the
                // user has moved elsewhere is not pulled back.
                if (channelVisibilityListFragment4.isCurrentRequest(recyclerView3, requestId3) && recyclerView3.hasFocus()) {
                    channelVisibilityListFragment4.restoreListFocus();
                    return;
                }
                return;
        }
    }
}
