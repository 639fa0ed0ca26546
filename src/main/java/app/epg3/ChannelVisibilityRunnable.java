/*
 * Deferred row refresh for the channel-visibility list: kind 0 redraws the given row and shows a
 * toggle-error toast, while any other kind redraws it only when the adapter exists and the
 * position is still inside the channel list.
 */
package app.epg3;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wavetvplayer.R;
import app.core.PlaylistUtils;


public final class ChannelVisibilityRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityRunnable(ChannelVisibilityListFragment fragment, int position, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ChannelVisibilityListFragment fragment = this.fragment;
                int position = this.position;
                // Kind 0 assumes the adapter is set and the position is valid, as neither is
                // checked here.
                fragment.adapter.notifyItemChanged(position);
                PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            }
            default -> {
                ChannelVisibilityListFragment fragment = this.fragment;
                int position = this.position;
                // Guards against a list that shrank or an adapter that was cleared before this
                // ran; with 5 channels only positions 0 to 4 are refreshed.
                if (fragment.adapter != null && position >= 0 && position < fragment.channels.size()) {
                    fragment.adapter.notifyItemChanged(position);
                }

                return;
            }
        }
    }
}
