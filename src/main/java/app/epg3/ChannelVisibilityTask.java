/*
 * Applies a hide-all or show-all choice to the channels in a ChannelVisibilityListFragment in two
 * passes. Mode 0 checks premium status, writes the hidden flag through the fragment's DAO, mirrors
 * it on the loaded items, reloads the channels and then posts mode 1 with runOnUiThread. Mode 1
 * refreshes the adapter, shows a toast, clears the fragment's busy flag and restores focus and
 * help. The busy flag is shared with the fragment, and the exits seen here clear it or hand off to
 * a ChannelVisibilityListTask.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wavetvplayer.R;


import java.util.ArrayList;
import app.core.PlaylistUtils;

public final class ChannelVisibilityTask implements Runnable {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;
    /**
     * True means hide, false means show; each item's visible flag is set to the inverse.
     */
    public final boolean hidden;

    public ChannelVisibilityTask(ChannelVisibilityListFragment fragment, boolean hidden, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.hidden = hidden;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ChannelVisibilityListFragment fragment = this.fragment;
                ArrayList channels = fragment.channels;
                try {
                    // Without premium nothing is written: busy is cleared and
                    // ChannelVisibilityListTask mode 3 is posted on the toggle button, if that
                    // button exists.
                    if (!fragment.isPremium()) {
                        fragment.busy = false;
                        View view = fragment.toggleAllButton;
                        if (view != null) {
                            view.post(new ChannelVisibilityListTask(fragment, 3));
                        }
                        return;
                    }
                    boolean hidden = this.hidden;
                    // The whole group is written only when the list is a real group, not the
                    // favourites or a custom group (hasChanges). Otherwise only the channels now
                    // listed change.
                    if (!fragment.favoritesMode && !fragment.hasChanges) {
                        // Whole group at once, then mirror the flag on the loaded items
                        fragment.chaineTvDao.setGroupHidden(fragment.userId, fragment.playlistId, fragment.groupId, hidden);
                        // Items are cast to ChannelVisibilityItem, so the list must hold only
                        // those. With hidden true, each one ends with visible false.
                        int size = channels.size();
                        int i = 0;
                        while (i < size) {
                            Object item = channels.get(i);
                            i++;
                            ((ChannelVisibilityItem) item).visible = !hidden;
                        }
                    } else {
                        // Only the channels currently listed
                        int size = channels.size();
                        for (int i = 0; i < size; i++) {
                            ChannelVisibilityItem item = (ChannelVisibilityItem) channels.get(i);
                            item.visible = !hidden;
                            // Each channel gets its own DAO write keyed by user, channel id and
                            // playlist, so n listed channels means n writes.
                            ChaineTVDao dao = fragment.chaineTvDao;
                            long playlistId = fragment.playlistId;
                            dao.setChannelHidden(fragment.userId, item.id, playlistId, hidden);
                        }
                    }
                    // Premium is checked again after the writes. A false result here skips the
                    // reload and toast, but the stored changes stay.
                    if (!fragment.isPremium()) {
                        fragment.busy = false;
                        View view = fragment.toggleAllButton;
                        if (view != null) {
                            view.post(new ChannelVisibilityListTask(fragment, 3));
                        }
                        return;
                    }
                    fragment.reloadChannels();
                    // requireActivity needs an attached fragment, so the UI step is posted only
                    // while the fragment is added. If it is not, busy is cleared here.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(fragment, hidden, 1));
                        return;
                    }
                    fragment.busy = false;
                    return;
                } catch (Exception e) {
                    // handled below
                }
                // Reached only when a write or the reload throws. An attached fragment gets
                // ChannelVisibilityListTask mode 0 on the UI thread, and a detached one only has
                // busy cleared.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ChannelVisibilityListTask(fragment, 0));
                } else {
                    fragment.busy = false;
                }
                return;
            }
            default: {
                ChannelVisibilityListFragment fragment = this.fragment;
                // Mode 1 checks premium once more before touching the UI, with the same fallback
                // as mode 0.
                if (!fragment.isPremium()) {
                    fragment.busy = false;
                    View view = fragment.toggleAllButton;
                    if (view != null) {
                        view.post(new ChannelVisibilityListTask(fragment, 3));
                    }
                    return;
                }
                fragment.adapter.notifyDataSetChanged();
                // The message follows the hidden flag this task carried, not the items' current
                // state.
                PlaylistUtils.makeToast(fragment.requireContext(), hidden ? R.string.toast_channels_hidden : R.string.toast_channels_shown, 0).show();
                // busy is cleared before the toggle and reset buttons update, so they see the
                // finished state.
                fragment.busy = false;
                fragment.updateToggleButton();
                fragment.updateResetButtons();
                fragment.toggleAllButton.requestFocus();
                fragment.showDefaultHelp();
                return;
            }
        }
    }
}
