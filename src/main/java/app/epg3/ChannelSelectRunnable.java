/*
 * Applies a deferred channel or group selection in the EPG, after checking that the request is
 * still wanted. Type 0 selects a channel in the mini EPG list and stores its ids on the fragment.
 * It then either shows the playlist panel at the chosen row or collapses the channel navigator
 * panel, and runs an EpgItemUpdate in both cases. Type 1 records a chosen group in the channel
 * navigator, resolves which row to highlight and scroll to, and may move focus. Each mode ends
 * silently when the validity callback returns false or the fragment's adapter is no longer the one
 * captured here.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;

public final class ChannelSelectRunnable implements Runnable {
    /**
     * 0 selects the mini EPG channel path and 1 the group navigator path; run() casts adapter,
     * item and target to match.
     */
    public final int type;
    /**
     * Invoked first in run(); a false result drops the whole request.
     */
    public final Function0 isStillValid;
    public final EpgFragment fragment;
    public final ListAdapter adapter;
    /**
     * A ChaineTVEntity, possibly null, for type 0; a GroupEntity for type 1.
     */
    public final Object item;
    public final Long targetId;
    public final List channels;
    public final int position;
    /**
     * PlayerOverlayViews for type 0, the navigator RecyclerView for type 1.
     */
    public final Object target;
    public final boolean moveFocus;

    public ChannelSelectRunnable(Function0 function0, EpgFragment fragment, EpgMiniAdapter adapter, ChaineTVEntity item, int position, PlayerOverlayViews views, boolean moveFocus, Long targetId, List channels) {
        this.type = 0;
        this.isStillValid = function0;
        this.fragment = fragment;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.target = views;
        this.moveFocus = moveFocus;
        this.targetId = targetId;
        this.channels = channels;
    }

    public ChannelSelectRunnable(Function0 function0, EpgFragment fragment, ChannelNavigatorAdapter adapter, GroupEntity item, Long targetId, List channels, int position, RecyclerView current, boolean moveFocus) {
        this.type = 1;
        this.isStillValid = function0;
        this.fragment = fragment;
        this.adapter = adapter;
        this.item = item;
        this.targetId = targetId;
        this.channels = channels;
        this.position = position;
        this.target = current;
        this.moveFocus = moveFocus;
    }

    @Override
    public final void run() {
        int type = this.type;
        int index = 0;
        Integer clampedPosition = null;
        Object target = this.target;
        Object item = this.item;
        ListAdapter adapter = this.adapter;
        Function0 function0 = this.isStillValid;
        switch (type) {
            case 0:
                EpgMiniAdapter epgMiniAdapter = (EpgMiniAdapter) adapter;
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) item;
                PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) target;
                Regex regex = EpgFragment.REGEX;
                if (((Boolean) function0.invoke()).booleanValue()) {
                    EpgFragment epgFragment = this.fragment;
                    // The identity check drops the request when the fragment has swapped in a new
                    // adapter since this was posted.
                    if (epgFragment.epgMiniAdapter == epgMiniAdapter && epgFragment.canSelectChannel(chaineTVEntity)) {
                        epgMiniAdapter.pendingSelection = false;
                        // A null channel clears the fragment's selection instead of storing ids,
                        // but it is still passed on to onChannelSelected and EpgItemUpdate.
                        if (chaineTVEntity == null) {
                            epgFragment.clearSelectedChannel();
                        } else {
                            epgFragment.selectedChannelId = chaineTVEntity.id;
                            epgFragment.selectedPlaylistId = chaineTVEntity.playlistId;
                        }
                        epgFragment.onChannelSelected(epgMiniAdapter, chaineTVEntity);
                        int selectedPosition = this.position;
                        EpgItemUpdate epgItemUpdate = new EpgItemUpdate(this.moveFocus, epgFragment, this.targetId, selectedPosition, this.channels, chaineTVEntity);
                        // With a row, the update is wrapped in a DispatchRunnable and handed to
                        // the panel controller, so it runs as that call's callback rather than
                        // here.
                        if (selectedPosition >= 0) {
                            epgMiniAdapter.setSelectedPosition(selectedPosition);
                            epgFragment.playlistPanelController.showAtPosition(playerOverlayViews, selectedPosition, new DispatchRunnable(epgItemUpdate, 6));
                            return;
                        }
                        PlaylistPanelController playlistPanelController = epgFragment.playlistPanelController;
                        // Fails with NullPointerException when the fragment has no panel
                        // controller.
                        playlistPanelController.getClass();
                        View view = playerOverlayViews.channelNavigatorPanel;
                        if (view != null) {
                            // Without a row, the navigator panel is put in state 2 when it exists,
                            // and the update runs at once.
                            playlistPanelController.setPanelState(view, 2, null, false);
                        }
                        epgItemUpdate.invoke();
                        return;
                    }
                    return;
                }
                return;
            default:
                ChannelNavigatorAdapter channelNavigatorAdapter = (ChannelNavigatorAdapter) adapter;
                GroupEntity groupEntity = (GroupEntity) item;
                RecyclerView recyclerView = (RecyclerView) target;
                Regex regex2 = EpgFragment.REGEX;
                if (((Boolean) function0.invoke()).booleanValue()) {
                    EpgFragment epgFragment = this.fragment;
                    if (epgFragment.channelNavigatorAdapter == channelNavigatorAdapter) {
                        // The group id is recorded and skipNextSelect cleared before the row is
                        // resolved, even when no row is found.
                        channelNavigatorAdapter.lastSelectedId = groupEntity.id;
                        channelNavigatorAdapter.skipNextSelect = false;
                        Long l = this.targetId;
                        int selection;
                        resolved:
                        {
                            // With no target id, or with a target that is still pending, the
                            // position given at construction is used as is.
                            if (l != null && !epgFragment.isPendingTarget(l)) {
                                ChaineTVEntity currentChannel = epgFragment.currentChannel;
                                List list = this.channels;
                                // Otherwise the fragment's current channel is looked up in
                                // channels, matching on both id and playlistId; its index wins
                                // when found.
                                if (currentChannel != null) {
                                    list.getClass();
                                    Iterator it = list.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            index = -1;
                                            break;
                                        }
                                        ChaineTVEntity candidate = (ChaineTVEntity) it.next();
                                        if (candidate.id == currentChannel.id && candidate.playlistId == currentChannel.playlistId) {
                                            break;
                                        }
                                        index++;
                                    }
                                    Integer found = Integer.valueOf(index);
                                    if (index < 0) {
                                        found = null;
                                    }
                                    if (found != null) {
                                        selection = found.intValue();
                                        break resolved;
                                    }
                                }
                                // Fallback: the adapter's previous row, clamped to the last index.
                                // A previous row of 7 with 5 channels becomes 4; a negative
                                // previous row or an empty list gives -1.
                                int selectedPosition = channelNavigatorAdapter.selectedPosition;
                                Integer lastPosition = Integer.valueOf(selectedPosition);
                                if (selectedPosition >= 0) {
                                    list.getClass();
                                    if (!((Collection) list).isEmpty()) {
                                        clampedPosition = lastPosition;
                                    }
                                }
                                if (clampedPosition != null) {
                                    int intValue = clampedPosition.intValue();
                                    list.getClass();
                                    selection = RangesKt.coerceAtMost(intValue, CollectionsKt.getLastIndex(list));
                                } else {
                                    selection = -1;
                                }
                            } else {
                                selection = this.position;
                            }
                        }
                        // A result of -1 clears the highlight and is passed to scrollToPosition as
                        // well.
                        if (selection >= 0) {
                            channelNavigatorAdapter.setSelectedPosition(selection);
                            EpgFragment.scrollToPosition(recyclerView, selection);
                        } else {
                            channelNavigatorAdapter.setSelectedPosition(-1);
                            EpgFragment.scrollToPosition(recyclerView, -1);
                        }
                        // Focus moves only when requested and the target is pending: code 3 with a
                        // found row, code 2 with -1 otherwise.
                        if (this.moveFocus && epgFragment.isPendingTarget(l)) {
                            if (selection >= 0) {
                                epgFragment.moveFocus(3, selection);
                                return;
                            }
                            epgFragment.moveFocus(2, -1);
                        }
                    }
                }
                return;
        }
    }
}
