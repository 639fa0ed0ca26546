/*
 * Applies a finished channel-list load to the EPG fragment as a Kotlin no-argument callback whose
 * result is always Unit. If the fragment UI is not ready, the load request goes to postponeLoad
 * and nothing else happens. Otherwise the result is dropped unless both the captured request time
 * and the captured focus time are still current for the fragment. A current result stores the
 * groups and the selected group on the fragment, then shows either a no-group state or the channel
 * list. For the channel list it picks which channel and position to select and whether to set the
 * extra showChannels flag.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChannelLoadCallback implements Function0 {
    public final ChaineTVEntity channel;
    public final int channelIndex;
    public final EpgFragment fragment;
    public final boolean forceReload;
    public final IntegratedNavigatorFavoritesData loadResult;
    public final PlayerOverlayViews loadRequest;
    public final PlaybackParams playbackState;
    public final long requestTime;
    public final int retryCount;
    public final IntegratedNavigatorPanelScope sortOrder;
    public final long focusTime;
    public final IntegratedChannelFavoriteTarget focusState;
    public final long filterTime;

    public ChannelLoadCallback(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, long j, PlaybackParams playbackParams, IntegratedNavigatorFavoritesData integratedNavigatorFavoritesData, long j2, ChaineTVEntity chaineTVEntity, int i, boolean z, int i2, IntegratedNavigatorPanelScope integratedNavigatorPanelScope, long j3, IntegratedChannelFavoriteTarget integratedChannelFavoriteTarget) {
        this.fragment = epgFragment;
        this.loadRequest = playerOverlayViews;
        this.requestTime = j;
        this.playbackState = playbackParams;
        this.loadResult = integratedNavigatorFavoritesData;
        this.filterTime = j2;
        this.channel = chaineTVEntity;
        this.channelIndex = i;
        this.forceReload = z;
        this.retryCount = i2;
        this.sortOrder = integratedNavigatorPanelScope;
        this.focusTime = j3;
        this.focusState = integratedChannelFavoriteTarget;
    }

    @Override
    public final Object invoke() {
        boolean uiReady = this.fragment.isUiReady();
        EpgFragment epgFragment = this.fragment;
        PlayerOverlayViews playerOverlayViews = this.loadRequest;
        // Nothing is written to the fragment in this case; only postponeLoad sees the request.
        if (!uiReady) {
            epgFragment.postponeLoad(playerOverlayViews);
            return Unit.INSTANCE;
        }
        long j = this.requestTime;
        PlaybackParams playbackParams = this.playbackState;
        if (EpgFragment.isRequestCurrent(epgFragment, j, playbackParams)) {
            long j2 = this.filterTime;
            if (EpgFragment.isFocusRequestCurrent(epgFragment, this.focusTime, playerOverlayViews)) {
                IntegratedNavigatorFavoritesData integratedNavigatorFavoritesData = this.loadResult;
                // Groups and the selected group are assigned before the null checks, so a null
                // selected group still replaces the fragment's previous selection.
                epgFragment.channelGroups = integratedNavigatorFavoritesData.groups;
                GroupEntity groupEntity = integratedNavigatorFavoritesData.selectedGroup;
                epgFragment.selectedGroup = groupEntity;
                List list = integratedNavigatorFavoritesData.channelsForSelectedGroup;
                if (groupEntity == null) {
                    epgFragment.showNoGroup(playerOverlayViews);
                } else if (list != null) {
                    // If this load carries the latest filter time, the captured channel and index
                    // are used. Otherwise the fragment keeps its current selectedChannel and
                    // adapter selectedPosition, and a negative position falls back to the captured
                    // index.
                    boolean latestFilter = epgFragment.isLatestFilter(j2);
                    ChaineTVEntity chaineTVEntity = latestFilter ? this.channel : epgFragment.selectedChannel;
                    int i = this.channelIndex;
                    if (!latestFilter) {
                        ChannelNavigatorAdapter channelNavigatorAdapter = epgFragment.channelAdapter;
                        if (channelNavigatorAdapter != null) {
                            Integer num = Integer.valueOf(channelNavigatorAdapter.selectedPosition);
                            if (channelNavigatorAdapter.selectedPosition < 0) {
                                num = null;
                            }
                            if (num != null) {
                                i = num.intValue();
                            }
                        }
                    }
                    // Set when this is not a forced reload and the chosen channel's id and source
                    // id equal the focus target's channel id and playlist id; in that case the
                    // channel is then passed as null.
                    boolean z2 = !this.forceReload && chaineTVEntity != null && chaineTVEntity.id == this.focusState.getChannelId() && chaineTVEntity.sourceId == this.focusState.getPlaylistId();
                    // Example: latest filter, retryCount 4, five channels, retainedSelectedGroup
                    // true and z2 false gives false. With retryCount 3 it would be true, and an
                    // empty list always gives false.
                    boolean z3 = latestFilter && ((this.retryCount == 3 || (this.retryCount == 4 && (z2 || !integratedNavigatorFavoritesData.retainedSelectedGroup))) && !list.isEmpty());
                    if (z2) {
                        chaineTVEntity = null;
                    }
                    Long valueOf = Long.valueOf(j2);
                    IntegratedNavigatorPanelScope integratedNavigatorPanelScope = this.sortOrder;
                    epgFragment.showChannels(playerOverlayViews, playbackParams, integratedNavigatorPanelScope, groupEntity, list, z3, chaineTVEntity, i, valueOf);
                }
                return Unit.INSTANCE;
            }
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
