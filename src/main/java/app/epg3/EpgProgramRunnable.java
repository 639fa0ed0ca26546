/*
 * Deferred work for the EPG's mini adapter, done only while the fragment still uses the same
 * adapter the runnable was built with. Mode 0 applies a navigator panel state in several steps. It
 * restores the selected row, and takes the channel at channelIndex only if there are programs and
 * the fragment allows that channel. It then records or clears the selected channel, refreshes the
 * mini EPG, and posts a mode 1 runnable for the next animation frame. Mode 1 scrolls the panel's
 * EPG to the focus index when the panel is visible.
 */
package app.epg3;

import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class EpgProgramRunnable implements Runnable {
    public final int mode;

    public final PlayerOverlayViews holder;

    public final EpgMiniAdapter rowAdapter;

    public final IntegratedNavigatorPanelData state;

    public final EpgFragment fragment;
    /**
     * The two constructors differ only in parameter order, and that order alone picks the mode.
     */
    public EpgProgramRunnable(EpgFragment b, EpgMiniAdapter c, IntegratedNavigatorPanelData e, PlayerOverlayViews d) {
        this.mode = 0;
        this.fragment = b;
        this.rowAdapter = c;
        this.state = e;
        this.holder = d;
    }
    public EpgProgramRunnable(EpgFragment b, EpgMiniAdapter c, PlayerOverlayViews d, IntegratedNavigatorPanelData e) {
        this.mode = 1;
        this.fragment = b;
        this.rowAdapter = c;
        this.holder = d;
        this.state = e;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                EpgFragment fragment = this.fragment;
                EpgMiniAdapter currentAdapter = fragment.miniAdapter;
                EpgMiniAdapter rowAdapter = this.rowAdapter;
                // If the fragment has moved to a different adapter, this runnable does nothing.
                if (currentAdapter == rowAdapter) {
                    IntegratedNavigatorPanelData state = this.state;
                    EpgMiniAdapter epgMiniAdapter = rowAdapter;
                    int i = state.focusIndex;
                    // A negative focusIndex means no row to select, and it also skips the
                    // follow-up scroll below.
                    if (i >= 0) {
                        epgMiniAdapter.setSelectedPosition(i);
                    }
                    // getOrNull yields null for an out-of-range channelIndex instead of throwing,
                    // which leads to clearSelectedChannel.
                    ChaineTVEntity channel = (ChaineTVEntity) CollectionsKt.getOrNull(state.channels, state.channelIndex);
                    if (channel == null || ((Collection) state.programs).isEmpty() || !fragment.canSelectChannel(channel)) {
                        channel = null;
                    }
                    if (channel == null) {
                        fragment.clearSelectedChannel();
                    } else {
                        fragment.selectedChannelId = channel.id;
                        fragment.selectedStreamId = channel.streamId;
                    }
                    fragment.updateMiniEpg(epgMiniAdapter, channel);
                    if (state.focusIndex >= 0) {
                        PlayerOverlayViews overlay = this.holder;
                        if (overlay.channelNavigatorPanel != null) {
                            // The scroll runs as a separate mode 1 task on the next animation
                            // frame, and that task checks the adapter again. With no panel view,
                            // no scroll is scheduled.
                            overlay.channelNavigatorPanel.postOnAnimation(new EpgProgramRunnable(fragment, epgMiniAdapter, overlay, state));
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                EpgFragment fragment = this.fragment;
                EpgMiniAdapter currentAdapter = fragment.miniAdapter;
                PlaylistPanelController panelController = fragment.panelController;
                if (currentAdapter == this.rowAdapter) {
                    PlayerOverlayViews overlay = this.holder;
                    if (PlaylistPanelController.isPanelVisible(overlay)) {
                        panelController.scrollEpg(overlay, this.state.focusIndex, null);
                    }
                }
                break;
            }
        }

    }
}
