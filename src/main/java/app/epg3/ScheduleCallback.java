/*
 * Packs the arguments for a list update into a one-argument Kotlin function. The constructor used
 * fixes one of two targets: kind 0 is the mini guide adapter with a channel and overlay views, and
 * kind 1 is the channel navigator with a group and a RecyclerView. When invoked with a Function0,
 * it submits the captured items to that adapter. It passes a ChannelSelectRunnable, carrying the
 * action and the captured state, as the submitList commit callback, so that work runs only after
 * the new list has been applied.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class ScheduleCallback implements Function1 {
    public final int kind;
    /**
     * Holds a ChaineTVEntity for kind 0 and a GroupEntity for kind 1; view likewise holds overlay
     * views or a RecyclerView, and invoke casts both back by kind.
     */
    public final Object entity;
    public final Object view;
    public final EpgFragment fragment;
    public final List items;
    public final androidx.recyclerview.widget.ListAdapter owner;
    public final int position;
    public final boolean selected;
    /**
     * Boxed, so it may be null; it is passed through unchanged to the runnable.
     */
    public final Long time;

    public ScheduleCallback(EpgMiniAdapter epgMiniAdapter, List items, EpgFragment epgFragment, ChaineTVEntity chaineTVEntity, int position, PlayerOverlayViews playerOverlayViews, boolean selected, Long time) {
        this.kind = 0;
        this.owner = epgMiniAdapter;
        this.items = items;
        this.fragment = epgFragment;
        this.entity = chaineTVEntity;
        this.position = position;
        this.view = playerOverlayViews;
        this.selected = selected;
        this.time = time;
    }

    public ScheduleCallback(ChannelNavigatorAdapter channelNavigatorAdapter, List items, EpgFragment epgFragment, GroupEntity groupEntity, Long time, int position, RecyclerView recyclerView, boolean selected) {
        this.kind = 1;
        this.owner = channelNavigatorAdapter;
        this.items = items;
        this.fragment = epgFragment;
        this.entity = groupEntity;
        this.time = time;
        this.position = position;
        this.view = recyclerView;
        this.selected = selected;
    }

    @Override
    public final Object invoke(Object argument) {
        // The two constructors set kind only to 0 or 1, so the default branch serves kind 1.
        int kind = this.kind;
        Object view = this.view;
        Object entity = this.entity;
        androidx.recyclerview.widget.ListAdapter owner = this.owner;
        switch (kind) {
            case 0: {
                EpgMiniAdapter epgMiniAdapter = (EpgMiniAdapter) owner;
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) entity;
                PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) view;
                // The argument must be a Function0; anything else fails the cast with a
                // ClassCastException.
                Function0 action = (Function0) argument;
                Regex regex = EpgFragment.REGEX;
                EpgFragment epgFragment = this.fragment;
                int position = this.position;
                boolean selected = this.selected;
                Long time = this.time;
                List items = this.items;
                // ListAdapter runs the commit callback after the diffed list is applied, so the
                // selection work sees the new items. invoke itself always returns Unit.
                epgMiniAdapter.submitList(items, new ChannelSelectRunnable(action, epgFragment, epgMiniAdapter, chaineTVEntity, position, playerOverlayViews, selected, time, items));
                return Unit.INSTANCE;
            }
            default: {
                ChannelNavigatorAdapter channelNavigatorAdapter = (ChannelNavigatorAdapter) owner;
                GroupEntity groupEntity = (GroupEntity) entity;
                RecyclerView recyclerView = (RecyclerView) view;
                Function0 action = (Function0) argument;
                Regex regex = EpgFragment.REGEX;
                EpgFragment epgFragment = this.fragment;
                Long time = this.time;
                List items = this.items;
                int position = this.position;
                boolean selected = this.selected;
                // Same flow as kind 0, but the runnable takes its arguments in a different order
                // and receives the RecyclerView instead of overlay views.
                channelNavigatorAdapter.submitList(items, new ChannelSelectRunnable(action, epgFragment, channelNavigatorAdapter, groupEntity, time, items, position, recyclerView, selected));
                return Unit.INSTANCE;
            }
        }
    }
}
