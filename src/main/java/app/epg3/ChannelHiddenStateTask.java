/*
 * Runs one step of changing whether a channel is hidden, and kind picks the step. Kind 0 writes
 * the hidden flag through the channel DAO, reloads the channel list, then hands kind 1 to the
 * activity's UI thread. Kind 1, or any nonzero kind, updates the row's visible flag, rebinds that
 * row, refreshes the toggle button, notifies listeners and shows a toast. Both steps check that
 * the fragment's view is still active, and post a ChannelVisibilityRunnable with kind 1 to the
 * channel list when it isn't. An exception in kind 0 sends a ChannelVisibilityRunnable with kind 0
 * to the UI thread instead.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class ChannelHiddenStateTask implements Runnable {
    /**
     * Selects the step: 0 persists and reloads, and any other value applies the result to the UI.
     */
    public final int kind;
    public final ChannelVisibilityListFragment fragment;
    /**
     * Adapter position of the row, passed on to rebinding and to ChannelVisibilityRunnable.
     */
    public final int position;
    public final ChannelVisibilityItem state;
    /**
     * Target state: true hides the channel and false shows it; the UI step stores its negation as
     * the item's visible flag.
     */
    public final boolean hidden;

    public ChannelHiddenStateTask(ChannelVisibilityListFragment fragment, int position, ChannelVisibilityItem state, boolean hidden, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.position = position;
        this.state = state;
        this.hidden = hidden;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int string;
        switch (this.kind) {
            case 0:
                ChannelVisibilityListFragment fragment = this.fragment;
                int position = this.position;
                ChannelVisibilityItem state = this.state;
                boolean hidden = this.hidden;
                try {
                    // The view is checked before the DAO write, so nothing is persisted once the
                    // fragment's view is gone; the fallback runnable is posted only if the list
                    // view still exists.
                    if (!fragment.isViewActive()) {
                        View view = fragment.channelList;
                        if (view != null) {
                            view.post(new ChannelVisibilityRunnable(fragment, position, 1));
                            return;
                        }
                        return;
                    }
                    ChaineTVDao chaineTvDao = fragment.chaineTvDao;
                    chaineTvDao.setChannelHidden(fragment.userId, state.id, fragment.playlistId, hidden);
                    // Checked again after the write, since the view may have gone while it ran;
                    // the write stays in place, but no reload happens.
                    if (!fragment.isViewActive()) {
                        View view2 = fragment.channelList;
                        if (view2 != null) {
                            view2.post(new ChannelVisibilityRunnable(fragment, position, 1));
                            return;
                        }
                        return;
                    }
                    fragment.reloadChannels();
                    // requireActivity throws when the fragment is not attached, so it is only
                    // called after isAdded returns true.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelHiddenStateTask(fragment, position, state, hidden, 1));
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityRunnable(fragment, position, 0));
                        return;
                    }
                    return;
                }
            default:
                ChannelVisibilityListFragment fragment2 = this.fragment;
                boolean active = fragment2.isViewActive();
                int itemPosition = this.position;
                if (active) {
                    ChannelVisibilityItem channelVisibilityItem = this.state;
                    boolean nowHidden = this.hidden;
                    // Example: hidden true gives visible false and the single-channel "hidden"
                    // toast; hidden false gives visible true and the "shown" toast.
                    channelVisibilityItem.visible = !nowHidden;
                    // Only the one row rebinds, then the select-all state and the visibility
                    // listeners follow.
                    fragment2.adapter.notifyItemChanged(itemPosition);
                    fragment2.updateToggleButton();
                    fragment2.broadcastMetadataChanged();
                    if (nowHidden) {
                        string = R.string.toast_channel_hidden_single;
                    } else {
                        string = R.string.toast_channel_shown_single;
                    }
                    PlaylistUtils.makeToast(fragment2.requireContext(), string, 0).show();
                    return;
                }
                View view3 = fragment2.channelList;
                if (view3 != null) {
                    view3.post(new ChannelVisibilityRunnable(fragment2, itemPosition, 1));
                    return;
                }
                return;
        }
    }
}
