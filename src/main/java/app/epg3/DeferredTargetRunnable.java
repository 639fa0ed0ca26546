/*
 * Runs one of many unrelated deferred actions through a single Runnable. The constructor stores an
 * integer kind and a target object, and run() switches on the kind and casts the target to the
 * type that branch expects. Each kind must be paired with a target of the matching type, or run()
 * throws ClassCastException. Many kinds touch views: focus, visibility, layout and invalidation.
 * Other kinds prefetch channel rows around the visible part of a list, build an update report from
 * the database and post it to the main thread, rebuild the search FTS tables, close a response
 * body, or cancel a worker's job. Any kind outside 0 to 28 falls to the default branch.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.CoroutineWorker;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wave_iptv.updatereport.UpdateReportFragment;
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel;
import com.albevo.wave_iptv.utils.RestoreRestartActivity;
import com.albevo.wavetvplayer.R;

import app.adapters.ProfileViewHolder;
import app.core.FocusLock;
import app.core.PlaylistUtils;
import app.core.ScrollEdgeDrawable;
import app.core.SearchIndexManager;
import app.diagnostics2.RunState;
import app.diagnostics2.UpdateStats;
import app.epg.EpgViewHelper;
import app.expand.SearchFocusRestorer;
import app.filter.ConfirmDialogListener;
import app.image.glide.ResponseBodyStream;
import app.playback.DolbyVisionChecker;
import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.playback.PlayerHolder;
import app.playback.PlayerOverlayViews;
import app.playback.TrackPreferenceHelper;
import app.playback.TrackSelectionInfo;
import app.settings.panel.SettingsSectionsPanel;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.timeshift.TaskSuspendLambda;
import android.os.Build;
import androidx.emoji2.text.EmojiCompat;
import coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import androidx.emoji2.text.MetadataRepo;
import app.dao.SessionUpdateHelper;
import emoji.FontMetadataLoader;
import films.adapter.FilmViewHolder;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import gradient.CacheEntry;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import playlistui.PlaylistSettingsPresenter;
import playlistui.VisibilityChecker;
import playlistui.ViewFader;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Holds no state besides the two final fields, so an instance can be posted or run more than once
 * and repeats the same action each time.
 */
public final class DeferredTargetRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 28 have their own cases, and every other value
     * reaches the default branch, which hides tile titles.
     */
    public final int kind;
    /**
     * Receiver of the action. Its runtime type must be the one the branch for kind casts it to.
     */
    public final Object target;

    /**
     * The receiver comes first and the kind second, the reverse of the field order.
     */
    public DeferredTargetRunnable(Object receiver, int actionKind) {
        this.kind = actionKind;
        this.target = receiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Loads per-channel data for the rows in and around the visible part of the
                // tracked RecyclerView, skipping channels already tracked or already being loaded.
                RecyclerScrollTracker recyclerScrollTracker = (RecyclerScrollTracker) this.target;
                androidx.lifecycle.LifecycleCoroutineScope lifecycle = recyclerScrollTracker.lifecycle;
                // Cleared at the start of every run of this kind, before any of the checks below
                // can return early.
                recyclerScrollTracker.attachedView = null;
                EpgFragmentFunction fallback = recyclerScrollTracker.fallback;
                // While tracking is paused, or when the scheduler lambda returns false, reset() is
                // called and nothing is loaded.
                if (recyclerScrollTracker.paused || !((Boolean) recyclerScrollTracker.scheduler.invoke()).booleanValue()) {
                    recyclerScrollTracker.reset();
                } else {
                    RecyclerView recyclerView = (RecyclerView) recyclerScrollTracker.viewFinder.invoke();
                    // Works only on a view that is present and shown, or that the fallback
                    // accepts, and that passes !isComputingLayout().
                    if (recyclerView != null && (recyclerView.isShown() || ((Boolean) fallback.invoke()).booleanValue()) && !recyclerView.isComputingLayout()) {
                        // Finds the smallest and largest adapter positions among children that
                        // overlap the area between the top and bottom padding. Children at
                        // position -1 (RecyclerView.NO_POSITION) are ignored.
                        int childCount = recyclerView.getChildCount();
                        int firstVisible = Integer.MAX_VALUE;
                        int lastVisible = -1;
                        for (int i = 0; i < childCount; i++) {
                            View childAt = recyclerView.getChildAt(i);
                            // A child counts as visible when its bottom is below the top padding
                            // and its top is above the height minus the bottom padding, so partly
                            // visible rows are included.
                            if (childAt != null && childAt.getBottom() > recyclerView.getPaddingTop() && childAt.getTop() < recyclerView.getHeight() - recyclerView.getPaddingBottom()) {
                                int adapterPosition = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).getAbsoluteAdapterPosition();
                                if (adapterPosition != -1) {
                                    firstVisible = Math.min(firstVisible, adapterPosition);
                                    lastVisible = Math.max(lastVisible, adapterPosition);
                                }
                            }
                        }
                        // No child had a valid position, so lastVisible is still -1 and there is
                        // nothing to prefetch.
                        if (lastVisible < 0) {
                            return;
                        }
                        // The list is indexed with adapter positions, so it must line up with the
                        // adapter for the range below to pick the right rows.
                        List list = (List) recyclerScrollTracker.headerProvider.invoke();
                        // The margin is 0 only when the tracker is idle and the fallback returns
                        // true, so only the rows actually on screen are loaded. Otherwise 12 extra
                        // rows are taken on each side.
                        int prefetchMargin = (recyclerScrollTracker.idle && ((Boolean) fallback.invoke()).booleanValue()) ? 0 : 12;
                        int itemCount = list.size();
                        Iterable visibleRange;
                        if (itemCount <= 0) {
                            visibleRange = IntRange.Companion.getEMPTY();
                        } else {
                            // Visible rows widened by the margin, at most 96 items
                            int lastIndex = itemCount - 1;
                            int start = RangesKt.coerceIn(firstVisible, 0, lastIndex);
                            int margin = RangesKt.coerceIn(prefetchMargin, 0, 12);
                            int from = RangesKt.coerceAtLeast(start - margin, 0);
                            // Example with 200 items, visible positions 50 to 60 and a margin of
                            // 12: start is 50, from is 38, and to is min(199, min(72, 133)) = 72,
                            // so 35 rows are taken. A lastVisible past the end is clamped to 199.
                            int to = Math.min(lastIndex, Math.min(RangesKt.coerceIn(lastVisible, start, lastIndex) + margin, from + 95));
                            visibleRange = new IntRange(from, to);
                        }
                        ArrayList arrayList = new ArrayList();
                        Iterator it = visibleRange.iterator();
                        while (it.hasNext()) {
                            // getOrNull returns null for an index past the end of the list, and
                            // those indices are dropped rather than failing.
                            BaseItem baseItem = (BaseItem) CollectionsKt.getOrNull(list, ((IntIterator) it).nextInt());
                            if (baseItem != null) {
                                arrayList.add(baseItem);
                            }
                        }
                        // idleJob is the load started by an earlier run. visibleIds holds the
                        // channel ids that load was given.
                        Job job = recyclerScrollTracker.idleJob;
                        if (job != null && job.isActive()) {
                            // A running load that already covers one of these items is left alone
                            for (int k = 0; k < arrayList.size(); k++) {
                                // Every collected item is cast to SimpleChannel, so the list may
                                // only hold SimpleChannel rows.
                                if (recyclerScrollTracker.visibleIds.contains(((SimpleChannel) (BaseItem) arrayList.get(k)).channelId)) {
                                    return;
                                }
                            }
                            // Here the running load shares no channel with the new rows, so it is
                            // reset before a new load starts.
                            recyclerScrollTracker.reset();
                        }
                        ArrayList arrayList2 = new ArrayList();
                        for (int k = 0; k < arrayList.size(); k++) {
                            Object next = arrayList.get(k);
                            // Channels whose ids are already in trackedViews are not loaded again.
                            if (!recyclerScrollTracker.trackedViews.contains(((SimpleChannel) (BaseItem) next).channelId)) {
                                arrayList2.add(next);
                            }
                        }
                        // All candidate rows are already tracked, so visibleIds and both jobs stay
                        // as they were.
                        if (arrayList2.isEmpty()) {
                            return;
                        }
                        HashSet hashSet = new HashSet();
                        for (int k = 0; k < arrayList2.size(); k++) {
                            hashSet.add(((SimpleChannel) (BaseItem) arrayList2.get(k)).channelId);
                        }
                        // The ids of this batch replace visibleIds, so the next run can check
                        // whether this load still covers what is on screen.
                        recyclerScrollTracker.visibleIds = hashSet;
                        // pendingJob is launched at most once while it stays non-null, and only
                        // when the tracker is idle and the fallback holds.
                        if (recyclerScrollTracker.idle && ((Boolean) fallback.invoke()).booleanValue() && recyclerScrollTracker.pendingJob == null) {
                            recyclerScrollTracker.pendingJob = CoroutineLauncher.launch(lifecycle, null, new TaskSuspendLambda(recyclerScrollTracker, 6), 3);
                        }
                        // The new rows and their id set go to the load, and its Job is kept in
                        // idleJob so the next run can test isActive().
                        recyclerScrollTracker.idleJob = CoroutineLauncher.launch(lifecycle, null, new androidx.lifecycle.SharedSuspendLambda(recyclerScrollTracker, arrayList2, hashSet, null, 19), 3);
                    }
                }
                break;
            case 1:
                ListView listView = (ListView) this.target;
                int flags = TvRecordingEditorActivity.DEFAULT_FLAGS;
                // requestLayout() schedules a new layout pass, and invalidateViews() makes the
                // ListView rebuild and redraw all of its child views.
                listView.requestLayout();
                listView.invalidateViews();
                break;
            case 2:
                LinearLayout progressLayout = (LinearLayout) this.target;
                ExecutorService executor = VideoPlayerActivity.EXECUTOR;
                // GONE also releases the layout space the progress view took up, unlike INVISIBLE.
                progressLayout.setVisibility(View.GONE);
                break;
            case 3:
                // kinds nothing builds (DeferredTargetRunnableUnbuiltKinds)
                break;
            case 4:
                // Restarts playback from the beginning only when a player exists and is not
                // currently playing. A playing player is left alone.
                VideoPlayerActivity videoPlayerActivity2 = ((PlayerEventListener) this.target).activity;
                Player player = videoPlayerActivity2.player;
                if (player == null || !player.isPlaying()) {
                    Player player2 = videoPlayerActivity2.player;
                    if (player2 != null) {
                        try {
                            // Seeking to 0 before play() restarts from the start rather than
                            // resuming. Any exception from either call is reported with an error
                            // toast instead of being thrown.
                            player2.seekTo(0L);
                            videoPlayerActivity2.player.play();
                        } catch (Exception e) {
                            kotlin.collections.unsigned.CommonHelpers.toastString(videoPlayerActivity2, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, videoPlayerActivity2, 1);
                        }
                    }
                }
                break;
            case 5:
                ((FilmViewHolder) this.target).nameLabel.setSelected(true);
                break;
            case 6:
                // Emits an empty trace section named by the target
                Trace.beginSection((String) this.target);
                Trace.endSection();
                break;
            case 7:
                PlaylistSettingsPresenter playlistSettingsPresenter = (PlaylistSettingsPresenter) this.target;
                View findFocus = playlistSettingsPresenter.manualUpdateLayout;
                // Focus moves to manualUpdateLayout only while the presenter is not detached and
                // the view is actually shown.
                if (!playlistSettingsPresenter.detached && findFocus.isShown()) {
                    findFocus.requestFocus();
                    break;
                }
                break;
            case 8:
                ViewFader viewFader = ((VisibilityChecker) this.target).owner;
                // State is updated before the visibility callback runs, so the callback sees
                // visible as false and the new timestamp. uptimeMillis is not affected by
                // wall-clock changes.
                viewFader.visible = false;
                viewFader.lastUpdateTime = SystemClock.uptimeMillis();
                viewFader.updateFocusability();
                Runnable runnable = (Runnable) viewFader.visibility;
                runnable.run();
                break;
            case 9:
                ProfileViewHolder.updateIconVisibility((ProfileViewHolder) this.target);
                break;
            case 10:
                ((UpdateReportFragment) this.target).closeButton.requestFocus();
                break;
            case 11:
                UpdateReportViewModel updateReportViewModel = (UpdateReportViewModel) this.target;
                // Gathers update-report statistics and always hands them to the main thread
                // through mainHandler at the end of this case.
                long playlistId = updateReportViewModel.repository.getActivePlaylistId();
                UpdateStats stats;
                // With an active playlist id of -1, the posted stats hold only startedAt.
                if (playlistId == -1L) {
                    stats = new UpdateStats();
                    stats.startedAt = System.currentTimeMillis();
                } else {
                    SessionUpdateHelper store = updateReportViewModel.updateReportStore;
                    // Runs of the last 24 hours
                    long since = System.currentTimeMillis() - 86400000L;
                    stats = new UpdateStats();
                    stats.startedAt = System.currentTimeMillis();
                    if (store.isAvailable()) {
                        AppDatabase database = (AppDatabase) store.database;
                        // A null database or a playlist id of 0 or below also leaves the stats
                        // empty except for startedAt.
                        if (database != null && playlistId > 0L) {
                            try {
                                // The query filters by the active user and the time window only,
                                // so runs of any playlist of that user come back.
                                ArrayList runs = database.updateReportDao().findRecentRuns(updateReportViewModel.repository.getActiveUserId(), since);
                                // processed counts every run in the window. The inserted (success),
                                // failed and skipped (other) counts include only the first run kept
                                // for each playlist.
                                stats.processed = runs.size();
                                // LinkedHashMap keeps the order in which playlists first appear,
                                // and the events list keeps that order too.
                                LinkedHashMap byPlaylist = new LinkedHashMap<>();
                                int runCount = runs.size();
                                // Only the first run of each playlist is counted
                                for (int k = 0; k < runCount; k++) {
                                    UpdateReportRunEntity entity = (UpdateReportRunEntity) runs.get(k);
                                    if (entity != null && !byPlaylist.containsKey(entity.playlistId)) {
                                        RunState runState = new RunState();
                                        runState.items = new ArrayList<>();
                                        runState.run = entity;
                                        runState.items = store.loadRunItems(entity.runId);
                                        byPlaylist.put(entity.playlistId, runState);
                                        // Example: runs [p1 success, p1 failed, p2 running] give
                                        // processed 3, inserted 1, failed 0, skipped 1 and two
                                        // events, because the second p1 run is ignored.
                                        if ("success".equals(entity.status)) {
                                            stats.inserted++;
                                        } else if ("failed".equals(entity.status)) {
                                            stats.failed++;
                                        } else {
                                            stats.skipped++;
                                        }
                                    }
                                }
                                // Each event carries the kept run together with the items loaded
                                // for that run.
                                stats.events.addAll(byPlaylist.values());
                            } catch (Exception e) {
                                // the report is posted with what was read so far
                            }
                        }
                    }
                }
                // Posted even when the lookup failed or found nothing, so the report always
                // receives a result for this request.
                updateReportViewModel.mainHandler.post(new SerieUpdateTask(updateReportViewModel, stats, 25));
                break;
            case 12: {
                // Refreshes the keylines after a size change: setting the current alignment again
                // drops the keyline state and requests a layout.
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                carouselLayoutManager.setCarouselAlignment(carouselLayoutManager.getCarouselAlignment());
                break;
            }
            case 13:
                // kinds nothing builds (DeferredTargetRunnableUnbuiltKinds)
                break;
            case 14:
                // kinds nothing builds (DeferredTargetRunnableUnbuiltKinds)
                break;
            case 15:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                break;
            case 16:
                ConfirmDialogListener confirmDialogListener = (ConfirmDialogListener) this.target;
                View optionsPane = (View) confirmDialogListener.optionsPane;
                // Only state 1 (collapsed) hides the view. Other states leave it untouched.
                if (confirmDialogListener.state == 1) {
                    // INVISIBLE keeps the pane's layout space. Alpha 0 and disabled also stop it
                    // from showing or reacting while hidden.
                    optionsPane.setAlpha(0.0f);
                    optionsPane.setEnabled(false);
                    optionsPane.setVisibility(View.INVISIBLE);
                }
                break;
            case 17:
                SettingsSectionsPanel settingsSectionsPanel = (SettingsSectionsPanel) this.target;
                // The nav panel opens only while the panel is not released and its settings
                // activity can still be obtained.
                if (!settingsSectionsPanel.released) {
                    SettingsActivity settingsActivity = settingsSectionsPanel.getSettingsActivity();
                    if (settingsActivity != null) {
                        settingsActivity.setNavPanelOpen(true);
                    }
                }
                break;
            case 18:
                FocusLock focusLock = (FocusLock) this.target;
                // The flag is cleared before the checks, so a new post can be scheduled even when
                // this run skips the action.
                focusLock.postScheduled = false;
                View container = focusLock.container;
                // pendingAction runs only when both containers exist, the container has window
                // focus, and the callback container has a non-zero size, at least one child and
                // passes isViewVisible. pendingAction is not cleared here.
                if (container != null && focusLock.callbackContainer != null && focusLock.pendingAction != null && container.hasWindowFocus() && focusLock.callbackContainer.getWidth() > 0 && focusLock.callbackContainer.getHeight() > 0
                        && focusLock.callbackContainer.getChildCount() != 0 && FocusLock.isViewVisible(focusLock.callbackContainer)) {
                    focusLock.pendingAction.run();
                }
                break;
            case 19:
                ((ScrollEdgeDrawable) this.target).invalidateSelf();
                break;
            case 20:
                RestoreRestartActivity.checkMainProcess((RestoreRestartActivity) this.target);
                break;
            case 21:
                SearchIndexManager searchIndexManager = (SearchIndexManager) this.target;
                try {
                    // A failure to open the writable database is caught by the same handler as the
                    // drops and the rebuild.
                    SupportSQLiteDatabase writableDatabase = searchIndexManager.database.getOpenHelper().getWritableDatabase();
                    // All five FTS tables are dropped before createFtsTables runs. Any exception
                    // is logged.
                    SearchIndexManager.dropTable(writableDatabase, "films_fts");
                    SearchIndexManager.dropTable(writableDatabase, "series_fts");
                    SearchIndexManager.dropTable(writableDatabase, "channels_fts");
                    SearchIndexManager.dropTable(writableDatabase, "epg_fts");
                    SearchIndexManager.dropTable(writableDatabase, "epg_channels_fts");
                    searchIndexManager.createFtsTables();
                } catch (Exception e) {
                    Log.e("DispatchRunnable2", "Search index rebuild failed", e);
                }
                break;
            case 22:
                ResponseBodyStream responseBodyStream = (ResponseBodyStream) this.target;
                // Closing under the stream's lock means the close cannot overlap any other block
                // that synchronizes on the same lock.
                synchronized (responseBodyStream.lock) {
                    responseBodyStream.response.close();
                }
                break;
            case 23:
                // kinds nothing builds (DeferredTargetRunnableUnbuiltKinds)
                break;
            case 24:
                CoroutineWorker coroutineWorker = (CoroutineWorker) this.target;
                // Acts only when the worker's future was cancelled.
                if (coroutineWorker.getFuture$work_runtime_release().isCancelled()) {
                    // Cancelling the job with a null cause carries the cancellation of the
                    // worker's future over to its coroutine.
                    coroutineWorker.getJob$work_runtime_release().cancel((java.util.concurrent.CancellationException) null);
                }
                break;
            case 25:
                // built by nothing (its target, input.KeyHandler, is constructed by nothing): DeferredTargetRunnableUnbuiltKinds
                break;
            case 26:
                // The reference can yield null, and then nothing is invalidated.
                Drawable drawable = ((CacheEntry) this.target).drawableRef.get();
                if (drawable != null) {
                    drawable.invalidateSelf();
                }
                break;
            case 27:
                SearchFocusRestorer searchFocusRestorer = (SearchFocusRestorer) this.target;
                View focusTarget = null;
                Activity activity = searchFocusRestorer.activity;
                RecyclerView recyclerView2 = searchFocusRestorer.resultsView;
                // Focus is restored only while the restorer is attached, the restore is pending
                // and ready, the activity is live with window focus, and the results view is shown
                // and passes !isComputingLayout() and !hasPendingAdapterUpdates().
                if (!searchFocusRestorer.stopped && searchFocusRestorer.attached && searchFocusRestorer.restorePending && searchFocusRestorer.restoreReady && !activity.isFinishing()
                        && activity.getWindow().getDecorView().hasWindowFocus() && recyclerView2.isShown() && !recyclerView2.isComputingLayout() && !recyclerView2.hasPendingAdapterUpdates()) {
                    // Only two adapters are handled: the nested program adapter and the flat
                    // channel adapter. With any other adapter focusTarget stays null and the state
                    // is kept.
                    RecyclerView.Adapter adapter = recyclerView2.getAdapter();
                    GlobalSearchAdapter globalSearchAdapter = searchFocusRestorer.programAdapter;
                    if (adapter == globalSearchAdapter) {
                        // First section holding a focus target: scroll to it or take its item view
                        sections:
                        for (int section = 0; section < globalSearchAdapter.items.size(); section++) {
                            ArrayList sectionList = globalSearchAdapter.items;
                            PagingState pagingState;
                            if (section >= 0 && section < sectionList.size()) {
                                pagingState = (PagingState) sectionList.get(section);
                            } else {
                                pagingState = null;
                            }
                            if (pagingState != null) {
                                List listUnmodifiableList = Collections.unmodifiableList(pagingState.items);
                                for (int position = 0; position < listUnmodifiableList.size(); position++) {
                                    if (searchFocusRestorer.isFocusTarget(listUnmodifiableList.get(position))) {
                                        // When the section or item has no holder yet, scrollToPosition is called
                                        // with its position, and no view is focused on this run.
                                        if (!recyclerView2.isComputingLayout() && !recyclerView2.hasPendingAdapterUpdates()) {
                                            RecyclerView.ViewHolder sectionHolder = recyclerView2.findViewHolderForAdapterPosition(section);
                                            // The nested itemsView can be reached only through an
                                            // AnimatedViewHolder, so without one the outer list
                                            // scrolls to the section instead.
                                            if (!(sectionHolder instanceof AnimatedViewHolder)) {
                                                recyclerView2.scrollToPosition(section);
                                            } else {
                                                RecyclerView recyclerView3 = ((AnimatedViewHolder) sectionHolder).itemsView;
                                                if (!recyclerView3.isComputingLayout() && !recyclerView3.hasPendingAdapterUpdates()) {
                                                    RecyclerView.ViewHolder itemHolder = recyclerView3.findViewHolderForAdapterPosition(position);
                                                    if (itemHolder == null) {
                                                        recyclerView3.scrollToPosition(position);
                                                    } else {
                                                        focusTarget = itemHolder.itemView;
                                                    }
                                                }
                                            }
                                        }
                                        // Leaves both loops after the first match whether or not a
                                        // view was found, so later sections are not looked at on
                                        // this run.
                                        break sections;
                                    }
                                }
                            }
                        }
                    } else {
                        RecyclerView.Adapter adapter2 = recyclerView2.getAdapter();
                        SearchResultAdapter channelAdapter = searchFocusRestorer.channelAdapter;
                        if (adapter2 == channelAdapter) {
                            int focusPosition;
                            int focusedPosition = searchFocusRestorer.focusedPosition;
                            // The saved focusedPosition is reused while it is in range and still a
                            // focus target. Otherwise the first matching item is searched from 0
                            // and stored. For example, a saved 5 with only 3 items starts a new
                            // search.
                            if (focusedPosition < 0 || focusedPosition >= channelAdapter.items.size() || !searchFocusRestorer.isFocusTarget(channelAdapter.getItem(searchFocusRestorer.focusedPosition))) {
                                // Stays -1 when no item matches, so nothing is scrolled or
                                // focused.
                                focusPosition = -1;
                                for (int candidate = 0; candidate < channelAdapter.items.size(); candidate++) {
                                    if (searchFocusRestorer.isFocusTarget(channelAdapter.getItem(candidate))) {
                                        searchFocusRestorer.focusedPosition = candidate;
                                        focusPosition = candidate;
                                        break;
                                    }
                                }
                            } else {
                                focusPosition = searchFocusRestorer.focusedPosition;
                            }
                            if (focusPosition != -1) {
                                RecyclerView.ViewHolder channelHolder = recyclerView2.findViewHolderForAdapterPosition(focusPosition);
                                if (channelHolder != null && channelHolder.itemView.isShown()) {
                                    focusTarget = channelHolder.itemView;
                                } else {
                                    // With no shown holder at that position, the layout manager
                                    // scrolls to it instead.
                                    RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();
                                    if (layoutManager != null) {
                                        layoutManager.scrollToPosition(focusPosition);
                                    }
                                }
                            }
                        }
                    }
                    // The restore request is cleared (done) only when focus was taken, or the view
                    // already had it.
                    if (focusTarget != null && focusTarget.isShown() && (focusTarget.requestFocus() || focusTarget.hasFocus())) {
                        searchFocusRestorer.clearState();
                    }
                }
                break;
            case 28:
                // kinds nothing builds (DeferredTargetRunnableUnbuiltKinds: built only by DolbyVisionChecker, which nothing constructs)
                break;
            default:
                // hideLabelTask is set to null before the titles are hidden.
                MultiTileController multiTileController = (MultiTileController) this.target;
                multiTileController.hideLabelTask = null;
                ArrayList tiles = multiTileController.tiles;
                int tileCount = tiles.size();
                // Hides the title of every tile. Tiles without a title view are skipped.
                for (int k = 0; k < tileCount; k++) {
                    View titleView = ((PlayerHolder) tiles.get(k)).titleView;
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
