/*
 * A Kotlin Function1 that captures EPG view state when it is built. When invoked with a Function0
 * callback, it submits the favorites data's group list to the GroupAdapterHolder. The second
 * argument to submitList is an EpgUpdateTask that carries that callback along with every captured
 * value, so the follow-up work gets the same state without reading it again.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class EpgRefreshAction implements Function1 {
    public final GroupAdapterHolder epgNavigator;
    public final IntegratedNavigatorFavoritesData favoritesData;
    public final EpgFragment epgFragment;
    public final long timeSlotStart;
    public final PlaybackParams selectedPlaylistId;
    public final PlayerOverlayViews playerOverlayViews;
    public final RecyclerView epg1RecyclerView;
    public final ActionCallback epgDetailDialogFragment;
    public final int dayOffset;
    public final boolean showTimeIndicators;
    public final long dateOffsetMillis;
    public final long epgUpdateIntervalMs;

    /**
     * Parameter names do not match the fields they fill, and the assignments below are the real
     * mapping. For example, categoryId goes to timeSlotStart, dao to selectedPlaylistId, and
     * fragment to epgUpdateIntervalMs.
     */
    public EpgRefreshAction(GroupAdapterHolder repository, IntegratedNavigatorFavoritesData state, EpgFragment epgViewModel, long categoryId, PlaybackParams dao, PlayerOverlayViews categoriesCache, RecyclerView coroutineName, ActionCallback coroutineContext, int hideOptionsForTiming, boolean navigationViewModel, long indexElement, long fragment) {
        this.epgNavigator = repository;
        this.favoritesData = state;
        this.epgFragment = epgViewModel;
        this.timeSlotStart = categoryId;
        this.selectedPlaylistId = dao;
        this.playerOverlayViews = categoriesCache;
        this.epg1RecyclerView = coroutineName;
        this.epgDetailDialogFragment = coroutineContext;
        this.dayOffset = hideOptionsForTiming;
        this.showTimeIndicators = navigationViewModel;
        this.dateOffsetMillis = indexElement;
        this.epgUpdateIntervalMs = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Function0. Any other type throws ClassCastException here before
        // anything is submitted.
        final Function0 pos = (Function0) obj;
        // The group list is read when invoke runs, not when the action is built, so it reflects
        // favoritesData.groups at call time.
        List list = this.favoritesData.groups;
        GroupAdapterHolder groupAdapterHolder = this.epgNavigator;
        EpgFragment epgFragment = this.epgFragment;
        PlaybackParams viewModel = this.selectedPlaylistId;
        groupAdapterHolder.submitList(list, new EpgUpdateTask(pos, epgFragment, groupAdapterHolder, this.timeSlotStart, viewModel, this.playerOverlayViews, this.favoritesData, this.epg1RecyclerView, this.epgDetailDialogFragment, this.dayOffset, this.showTimeIndicators, this.dateOffsetMillis, this.epgUpdateIntervalMs));
        // Returns Unit to meet the Kotlin function contract. No data comes back to the caller.
        return Unit.INSTANCE;
    }
}
