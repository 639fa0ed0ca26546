/*
 * Carries out one step for MyWaveFragment, chosen by mode. Mode 0 applies the fragment's sections
 * to the adapter with DiffUtil and keeps each row's scroll position. Modes 1 to 4 reset the
 * adapter binder, restore focus after loading, set up header focus, or scroll back to the
 * remembered row and item. Mode 5 starts the loading shimmer. Mode 6 resets the selection and
 * loads content for the saved type. Mode 7 asks for a sync, and the default refreshes the hero
 * state. The modes share the fragment's selection fields and its focusAssist helper.
 */
package app.epg3;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.DiffUtil;

import app.dispatch.MultiTypeDiffAdapter;
import app.mywave.MyWaveUtils;
import app.sync.SyncUtils;
import app.ui.ContentType;
import common.FocusKeeper;
import app.ui.ItemHost;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionData;
import app.ui.SectionId;
import app.ui.SyncRepository;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MyWaveTask implements Runnable {
    public final int mode;
    public final MyWaveFragment fragment;

    public MyWaveTask(MyWaveFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MyWaveSectionAdapter mySectionsAdapter = fragment.sectionsAdapter;
                // The fragment's list is copied, so later changes to it do not alter this diff.
                ArrayList<SectionData> newSections = new ArrayList<>(fragment.sections);
                HashMap<SectionId, Integer> oldPositions = mySectionsAdapter.positionMemory;
                ArrayList<SectionData> mutableSections = mySectionsAdapter.sections;
                // Both sides are compared as copies because mutableSections is cleared and
                // refilled before the diff is dispatched.
                ArrayList<SectionData> oldSnapshot = new ArrayList<>(mutableSections);
                ArrayList<SectionData> newSnapshot = new ArrayList<>(newSections);

                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MultiTypeDiffAdapter(oldSnapshot, newSnapshot, 2), true);

                // Carry each row's scroll position over to the new data
                HashMap<SectionId, Integer> updatedPositionMemory = new HashMap<>();
                // Rows whose header had no saved position, or whose items are now empty, get no
                // entry and are dropped from the position memory.
                for (SectionData section : newSnapshot) {
                    SectionId header = section.header;
                    List contentItems = section.items;
                    Integer previousPosition = oldPositions.get(header);
                    if (previousPosition != null && !contentItems.isEmpty()) {
                        // This runs before the adapter's sections are replaced. The key saved at
                        // the old position is looked up in the new items, and the old position is
                        // passed along as well.
                        updatedPositionMemory.put(header, MyWaveSectionAdapter.findItemPosition(contentItems,
                                mySectionsAdapter.getItemKeyAt(header, previousPosition), previousPosition));
                    }
                }
                // Changed in place because positionMemory is the adapter's own map object.
                oldPositions.clear();
                oldPositions.putAll(updatedPositionMemory);

                // The adapter's data is replaced before dispatchUpdatesTo, so RecyclerView sees
                // item counts that match the notifications.
                mutableSections.clear();
                mutableSections.addAll(newSnapshot);

                diffResult.dispatchUpdatesTo(mySectionsAdapter);
                FocusKeeper myFocusAssistant = fragment.focusAssist;
                if (myFocusAssistant != null) {
                    myFocusAssistant.requestRedraw();
                }
                return;
            }
            case 1: {
                MyWaveSectionAdapter mySectionsAdapter = fragment.sectionsAdapter;
                if (mySectionsAdapter != null) {
                    // The adapter can still be null here, for example before the views are built,
                    // and then nothing happens.
                    mySectionsAdapter.binder.reset();
                }
                return;
            }
            case 2: {
                View view = fragment.focusBeforeLoading;
                // The saved view is used once: it is cleared before the focus decision.
                fragment.focusBeforeLoading = null;
                FocusKeeper focusAssistant = fragment.focusAssist;
                // When the focus helper is actively tracking, a redraw is enough. Otherwise
                // DeferredFocusRunnable gets the saved view, which may be null, on the main
                // handler.
                if (focusAssistant != null && focusAssistant.activeTracking) {
                    focusAssistant.requestRedraw();
                } else {
                    fragment.mainHandler.post(new DeferredFocusRunnable(fragment, view, 0));
                }
                return;
            }
            case 3:
                fragment.setupHeaderFocus();
                return;
            case 4: {
                ArrayList<SectionData> sections = fragment.sections;
                if (sections.isEmpty()) {
                    fragment.focusFirstTarget();
                    return;
                }
                // Clamps the remembered row into range: with 3 sections, selectedSection 7 gives
                // row 2, and -1 gives 0.
                int row = Math.max(0, Math.min(fragment.selectedSection, sections.size() - 1));
                SectionData sectionData = sections.get(row);
                if (sectionData.items.isEmpty()) {
                    if (fragment.sectionsRecycler == null || fragment.sectionsAdapter == null) {
                        fragment.focusFirstTarget();
                        return;
                    }
                    // An empty selected row moves the selection to the first row with items,
                    // starting at item 0. -1 means no row has items, and then the fragment's
                    // fallback target gets focus.
                    int firstRowWithItems = fragment.findNonEmptySection(0);
                    if (firstRowWithItems == -1) {
                        View focusTarget = fragment.findFocusTarget();
                        if (focusTarget != null) {
                            focusTarget.requestFocus();
                        }
                        return;
                    }
                    fragment.selectedSection = firstRowWithItems;
                    fragment.selectedItemIndex = 0;
                    fragment.sectionsAdapter.scrollToRowPosition(fragment.sectionsRecycler, firstRowWithItems, 0);
                    return;
                }
                // The item index is clamped the same way: 4 items with selectedItemIndex 9 scrolls
                // to item 3.
                fragment.sectionsAdapter.scrollToRowPosition(fragment.sectionsRecycler, row, Math.max(0, Math.min(fragment.selectedItemIndex, sectionData.items.size() - 1)));
                return;
            }
            case 5:
                // 0 is View.VISIBLE, so the shimmer starts only while the fragment is added and
                // the loading container is visible.
                if (!fragment.isAdded() || fragment.loadingShimmer == null || fragment.loadingContainer == null || fragment.loadingContainer.getVisibility() != 0) {
                    return;
                }
                // A running animator is left alone, so repeated calls never stack sweeps.
                if (fragment.loadingAnimator == null || !fragment.loadingAnimator.isRunning()) {
                    int width = 0;
                    ViewParent parent = fragment.loadingShimmer.getParent();
                    if (parent instanceof View) {
                        width = ((View) parent).getWidth();
                    }
                    // A parent not yet laid out reports width 0, so the screen width is used.
                    if (width <= 0) {
                        width = fragment.getResources().getDisplayMetrics().widthPixels;
                    }
                    // Sweep the shimmer from just off the left edge to just off the right edge
                    float startX = -Math.max(fragment.loadingShimmer.getWidth(), fragment.dpToPx(240.0f)) - fragment.dpToPx(96.0f);
                    float endX = fragment.dpToPx(96.0f) + width;
                    fragment.loadingShimmer.setVisibility(View.VISIBLE);
                    fragment.loadingShimmer.setTranslationX(startX);
                    fragment.loadingAnimator = ObjectAnimator.ofFloat(fragment.loadingShimmer, View.TRANSLATION_X, new float[]{startX, endX});
                    fragment.loadingAnimator.setDuration(1450L);
                    // Each 1450 ms sweep repeats without end at constant speed and restarts from
                    // startX.
                    fragment.loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    fragment.loadingAnimator.setInterpolator(new LinearInterpolator());
                    fragment.loadingAnimator.start();
                }
                return;
            case 6: {
                // The pending-runnable reference is cleared first, even when the guard below
                // returns early.
                fragment.scrollRunnable = null;
                if (!fragment.isAdded() || fragment.viewModel == null) {
                    return;
                }
                fragment.syncSelectedType();
                fragment.focusMemory.clear();
                fragment.selectedSection = -1;
                // -1 marks no selection. Mode 4 clamps it to 0 when it restores focus.
                fragment.selectedItemIndex = -1;
                long pendingItemId = fragment.pendingItemId;
                long initialPlaylistId = fragment.initialPlaylistId;
                // A different playlist is loaded only when the pending id differs from the initial
                // one.
                if (pendingItemId != initialPlaylistId) {
                    fragment.loadPlaylist(initialPlaylistId);
                }
                fragment.viewModel.setOverrideTime(fragment.allPlaylists ? 0L : fragment.playlistId);
                ItemHost config = MyWaveUtils.loadMyWaveConfig(fragment.requireContext());
                Context requireContext = fragment.requireContext();
                SharedPreferences prefs = MyWaveUtils.getPrefs(requireContext);
                String lastType = MyWaveUtils.getStringForPlaylist(MyWaveUtils.getActivePlaylistId(requireContext), prefs, "my_wave_last_content_type");
                ContentType contentType;
                // The saved type is stored per active playlist. An empty value or a name that is
                // not a ContentType constant, where valueOf throws IllegalArgumentException, falls
                // back to MOVIE.
                if (!TextUtils.isEmpty(lastType)) {
                    try {
                        contentType = ContentType.valueOf(lastType);
                    } catch (IllegalArgumentException e) {
                        contentType = ContentType.MOVIE;
                    }
                } else {
                    contentType = ContentType.MOVIE;
                }
                int resolveSourceMode = fragment.viewModel.resolveSourceMode(MyWaveUtils.getDisplayMode(fragment.requireContext(), contentType));
                fragment.applyFeatures(config, true);
                fragment.sourceMode = resolveSourceMode;
                fragment.applySourceSelection(contentType, resolveSourceMode);
                // Three fallbacks in order: new options, then cached data, and only when both
                // return false a full refresh(true).
                if (!fragment.viewModel.setOptions(contentType, resolveSourceMode, config) && !fragment.viewModel.tryLoadCached(contentType, resolveSourceMode)) {
                    fragment.viewModel.refresh(true);
                }
                // These two calls run on every path that reaches this point, whichever branch
                // above was taken.
                fragment.viewModel.forceRefresh();
                fragment.viewModel.scheduleRefresh();
                return;
            }
            case 7:
                // A sync is requested only when the fragment is idle, its source matches the view
                // model's, that source is not 1, and it equals the resolved source type.
                if (!fragment.isBusy()) {
                    int currentSource = fragment.currentSource();
                    MyWaveViewModel viewModel = fragment.viewModel;
                    int sourceMode = viewModel.sourceMode;
                    if (currentSource == sourceMode) {
                        Application application = viewModel.getApplication();
                        if (sourceMode != 1 && sourceMode == viewModel.resolveSourceType()) {
                            long playlistId = viewModel.clock.getActivePlaylistId();
                            // The sync uses the playlist id the view model's clock reports as
                            // active, plus that playlist's parameters.
                            SyncRepository.getInstance(application).requestSync(viewModel.sourceMode, playlistId, SyncUtils.playlistParams(application, playlistId));
                        }
                    }
                }
                return;
            default:
                fragment.refreshHeroState();
                return;
        }
    }
}
