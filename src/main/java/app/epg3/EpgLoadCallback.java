/*
 * Completion callback for an EPG load that receives the load's request id. It acts only if that id
 * still equals the fragment's pendingLoadId, and then reports the load as finished. It refreshes
 * the navigator panel only if the fragment still holds the same four adapters captured at
 * construction and the panel is visible. The captured flag, channel id and forceRefresh choose the
 * mode and focus passed to the panel update.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EpgLoadCallback implements Function1 {
    public final PlaylistNavigatorAdapter state;
    public final GroupAdapterHolder filter;
    public final ChannelNavigatorAdapter navigation;
    public final IntegratedNavigatorPanelData callback;
    public final PlayerOverlayViews item;
    public final EpgFragment fragment;
    public final PlaybackParams uri;
    public final EpgMiniAdapter scroll;
    public final boolean forceRefresh;
    public final boolean flag;
    public final Long channelId;

    public EpgLoadCallback(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, boolean z, Long l, PlaylistNavigatorAdapter playlistNavigatorAdapter, GroupAdapterHolder groupAdapterHolder, ChannelNavigatorAdapter channelNavigatorAdapter, EpgMiniAdapter epgMiniAdapter, PlaybackParams uri, IntegratedNavigatorPanelData callback, boolean z2) {
        this.fragment = epgFragment;
        this.item = playerOverlayViews;
        this.flag = z;
        this.channelId = l;
        this.state = playlistNavigatorAdapter;
        this.filter = groupAdapterHolder;
        this.navigation = channelNavigatorAdapter;
        this.scroll = epgMiniAdapter;
        this.uri = uri;
        this.callback = callback;
        this.forceRefresh = z2;
    }

    /**
     * Kotlin's Function1 entry point: it casts to Long, forwards to the typed overload and returns
     * Unit.
     */
    @Override
    public final Object invoke(Object obj) {
        invoke((Long) obj);
        return Unit.INSTANCE;
    }

    /**
     * requestId must not be null: it is unboxed immediately, which throws NullPointerException on
     * null.
     */
    public void invoke(Long requestId) {
        long j = requestId;
        Long currentId = this.fragment.pendingLoadId;
        // ignore results of a load that has since been superseded
        if (currentId == null || currentId.longValue() != j) {
            return;
        }
        View panel = this.item.channelNavigatorPanel;
        // Mode is 2 when flag is set and channelId is the current channel. Otherwise it is the
        // focus target resolved from the channel navigator panel, or 0 when there is no panel. It
        // is computed before onLoadFinished runs.
        int mode = this.flag && this.fragment.isCurrentChannel(this.channelId) ? 2 : panel != null ? this.fragment.navigatorFocus.resolveFocusTarget(panel) : 0;
        // This runs before the adapter check, so a matching load is marked finished even when the
        // panel refresh below is skipped.
        this.fragment.onLoadFinished(requestId);
        // The adapters are compared by reference. If the playlist, group, channel or EPG adapter
        // was replaced during the load, the captured ones are stale and the refresh is dropped.
        if (this.fragment.activePlaylistAdapter != this.state || this.fragment.activeGroupAdapter != this.filter || this.fragment.activeChannelAdapter != this.navigation || this.fragment.activeEpgAdapter != this.scroll || !PlaylistPanelController.isPanelVisible(this.item)) {
            return;
        }
        // Focus is 0 only when forceRefresh, flag and the current-channel check all hold;
        // otherwise -1 is passed. Example: forceRefresh false gives -1 whatever the channel.
        int focus = this.forceRefresh && this.flag && this.fragment.isCurrentChannel(this.channelId) ? 0 : -1;
        this.fragment.updateNavigatorPanel(this.item, this.uri, this.callback, mode, focus);
    }
}
