/*
 * A screen that lists a playlist's channels with group tabs, a text search and an "unassigned
 * only" toggle, for matching channels to EPG entries. onCreate reads the user, playlist, legacy
 * EPG URL and focus-channel arguments and takes a state ViewModel scoped to the host activity.
 * onViewCreated binds the views and listeners, then either restores a saved PendingSync snapshot
 * or starts a fresh load through reloadChannels on a single-thread executor. allChannels is the
 * master list; applyFilter and applySearchResults rebuild filteredChannels, which the adapter
 * shows, and saveState copies the screen back into the ViewModel on pause and on view teardown.
 */
package com.albevo.wave_iptv;

import app.callbacks.ScrollDispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.media3.exoplayer.source.preload.BackgroundTask;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.GroupFilter;
import app.ui.KeyEventRouter;

import app.sports.EditorActionHandler;
import app.sports.SearchTextWatcher;

import app.film.PageResult;

import com.google.android.material.tabs.TabLayout;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.onboarding.callbacks.DeferredActionRunnable;

import app.ui2.MultiTypeAdapter;

import app.model.ChannelAssignment;
import app.content.EpgChannelMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.epg3.UiActionTask;
import app.epg3.DebouncedSearch;
import app.epg3.DispatchRunnable;
import app.epg3.EpgListClickListener;
import app.epg3.EpgListScrollTask;
import app.epg3.EpgChannelAssignmentListCallbacks;
import app.epg3.ChannelState;
import app.epg3.AssignmentListFocusRunnable;
import app.epg3.TabSelectedDispatcher;
import app.epg3.AssignmentViewHolder;
import app.epg3.NumericLabelPair;
import app.epg3.PendingSync;

import app.core.FontApplier;
import app.core.SearchTextUtils;
import app.core.AppUtils;

import app.misc.DispatchHolder;
import app.dispatch.FocusChangeListener;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Список каналов для привязки к EPG-источникам с фильтрами по группе, поиску
 * и признаку «без привязки».
 */
public class EpgChannelAssignmentListFragment extends Fragment {

    /**
     * One worker thread, so loads submitted by reloadChannels run one after another and never
     * overlap; onDestroy shuts it down with interruption.
     */
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Taken from the activity's ViewModelStore in onCreate, so it survives this fragment's view
     * being destroyed and carries savedState across recreation.
     */
    public EpgChannelAssignmentStateViewModel stateViewModel;
    public EpgChannelMatcher assignmentStore;

    public EditText searchInput;
    public Button sourcesButton;
    public Button channelsModeButton;
    public Button epgModeButton;
    public Button unassignedFilterButton;
    public TabLayout groupTabs;
    public TextView groupSummary;
    public Button autoAssignButton;
    public RecyclerView channelList;
    public View emptyView;
    public View loadingOverlay;

    public MultiTypeAdapter adapter;

    /**
     * Master list of every loaded channel; filters and searches read from it and never change it.
     */
    public final ArrayList<ChannelAssignment> allChannels = new ArrayList<>();
    /**
     * Rows the adapter displays; rebuilt by applyFilter or applySearchResults, and each change is
     * followed by an adapter notification.
     */
    public final ArrayList<ChannelAssignment> filteredChannels = new ArrayList<>();

    /**
     * Список пар (groupId, displayName) для отображения во вкладках.
     */
    public final ArrayList<NumericLabelPair> groupTabItems = new ArrayList<>();
    /**
     * Groups last passed to updateGroupTabs; saveState stores them in PendingSync.errors.
     */
    public final ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    public AssignmentListFocusRunnable pendingSearchRunnable;

    /**
     * Stays at -1 until arguments are read; onViewCreated finishes the activity when this or
     * playlistId is not positive.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    /**
     * Channel to scroll to and focus; values of 0 or below mean none. scrollToPendingChannel
     * resets it to -1 once the channel is found.
     */
    public int focusChannelId = -1;
    /**
     * null selects the "All" tab, Long.MIN_VALUE the "ungrouped" tab, and any other value a group
     * id.
     */
    public Long selectedGroupId;
    public boolean onlyUnassigned;
    /**
     * When true, scrollToPendingChannel drops focusChannelId if that channel is missing from the
     * filtered rows, instead of keeping it for a later pass.
     */
    public boolean clearFocusOnMiss;

    public View focusedView;
    public boolean focusRequested;
    /**
     * Adapter position restored from saved state; -1 means nothing pending, and it is consumed
     * once.
     */
    public int pendingScrollPosition = -1;

    @Override
    public final void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is built from the activity's store, factory and extras, so every fragment
        // of this activity gets the same ViewModel instance.
        FragmentActivity activity = requireActivity();
        ViewModelStore viewModelStore = activity.getViewModelStore();
        ViewModelProvider.Factory defaultFactory = activity.getDefaultViewModelProviderFactory();
        CreationExtras defaultExtras = activity.getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, defaultFactory, defaultExtras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(EpgChannelAssignmentStateViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName != null) {
            // The key uses the prefix ViewModelProvider applies by default, so this returns the
            // same instance as a plain provider.get(Class) call on the activity.
            stateViewModel = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), EpgChannelAssignmentStateViewModel.class);
            // Arguments are read only after the ViewModel is obtained; a missing bundle leaves
            // every id at -1.
            Bundle args = getArguments();
            if (args != null) {
                userId = args.getLong("arg_user_id", -1L);
                playlistId = args.getLong("arg_playlist_id", -1L);
                legacyEpgUrl = args.getString("arg_legacy_epg_url");
                focusChannelId = args.getInt("arg_focus_channel_id", -1);
            }
            return;
        }
        // Reached only when the class has no qualified name, as with local and anonymous classes.
        ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
    }

    @androidx.annotation.Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.albevo.wavetvplayer.R.layout.fragment_epg_channel_assignment_list, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a valid user, playlist or context the screen cannot load anything, so the host
        // activity is closed and nothing else is set up.
        if (userId <= 0 || playlistId <= 0 || getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // The application context is kept so getGroupNames can reach the database from the
        // executor thread without holding the activity.
        appContext = requireContext().getApplicationContext();
        assignmentStore = new EpgChannelMatcher(appContext);

        // Failures from ChannelState are swallowed so the screen still opens with default
        // selection.
        try {
            String activeKey = ChannelState.INSTANCE.getGroupKey();
            ChannelState.INSTANCE.setProvider(userId, playlistId);
        } catch (Exception ignored) {
        }
        // A stored group is taken only when no group is already selected and the stored id is
        // positive, so 0, negatives and the Long.MIN_VALUE "ungrouped" marker are never restored
        // here.
        if (selectedGroupId == null) {
            try {
                Long stored = ChannelState.INSTANCE.getSelectedGroupId();
                if (stored != null && stored > 0) {
                    selectedGroupId = stored;
                }
            } catch (Exception ignored) {
            }
        }

        searchInput = view.findViewById(com.albevo.wavetvplayer.R.id.etChannelAssignmentSearch);
        sourcesButton = view.findViewById(com.albevo.wavetvplayer.R.id.btnListEpgSources);
        channelsModeButton = view.findViewById(com.albevo.wavetvplayer.R.id.btnAssignmentModeChannels);
        epgModeButton = view.findViewById(com.albevo.wavetvplayer.R.id.btnAssignmentModeEpg);
        unassignedFilterButton = view.findViewById(com.albevo.wavetvplayer.R.id.btnChannelAssignmentOnlyUnassigned);
        groupTabs = view.findViewById(com.albevo.wavetvplayer.R.id.tabChannelAssignmentGroups);
        groupSummary = view.findViewById(com.albevo.wavetvplayer.R.id.tvChannelAssignmentGroupSummary);
        autoAssignButton = view.findViewById(com.albevo.wavetvplayer.R.id.btnAutoAssignSelectedGroup);
        channelList = view.findViewById(com.albevo.wavetvplayer.R.id.rvChannelAssignments);
        emptyView = view.findViewById(com.albevo.wavetvplayer.R.id.tvChannelAssignmentEmpty);
        loadingOverlay = view.findViewById(com.albevo.wavetvplayer.R.id.loadingOverlayChannelAssignments);
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
        // 8 is the IME type mask of WindowInsetsCompat, so this records whether the soft keyboard
        // is visible when the view is created; rootInsets is null if the view is not attached yet.
        imeVisible = rootInsets != null && rootInsets.isVisible(8);
        EpgChannelAssignmentListCallbacks insetsApplier = new EpgChannelAssignmentListCallbacks(this);
        // requestApplyInsets makes the listener run once now instead of waiting for the next inset
        // change.
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsApplier);
        ViewCompat.requestApplyInsets(view);

        adapter = new MultiTypeAdapter(this, 2);
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(0);
        layoutManager.setAnchorRatio(0.35F);
        layoutManager.smoothScrollEnabled = true;
        channelList.setLayoutManager(layoutManager);
        channelList.setAdapter(adapter);

        // An existing debouncer is cancelled before being replaced; onDestroyView also nulls it,
        // so normally this only matters if the view is set up twice.
        if (searchDebouncer != null) {
            searchDebouncer.cancel();
        }
        EpgChannelAssignmentListCallbacks searchCallback = new EpgChannelAssignmentListCallbacks(this);
        DispatchHolder cancelDispatcher = new DispatchHolder(this, 21);
        searchDebouncer = new DebouncedSearch(
            "epg-assignment-channel-search",
            searchCallback,
            cancelDispatcher);
        channelList.addOnScrollListener(new ScrollDispatcher(this, 10));

        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setCursorVisible(true);
        // Exceptions from setShowSoftInputOnFocus are ignored so focus setup continues.
        try {
            searchInput.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        searchInput.setOnFocusChangeListener(new FocusChangeListener(this, 25));
        searchInput.setOnClickListener(new EpgListClickListener(this, 1));

        searchInput.setOnKeyListener(new KeyEventRouter(this, searchInput, 12));

        searchInput.setOnEditorActionListener(new EditorActionHandler(this, 8));

        searchInput.addTextChangedListener(new SearchTextWatcher(this, 6));

        // Переключатель режимов: активен режим каналов.
        channelsModeButton.setActivated(true);
        channelsModeButton.setSelected(true);
        epgModeButton.setActivated(false);
        epgModeButton.setSelected(false);
        epgModeButton.setOnClickListener(new EpgListClickListener(this, 0));

        // updateUnassignedFilter right after makes the toggle reflect onlyUnassigned before any
        // data arrives.
        unassignedFilterButton.setOnClickListener(new EpgListClickListener(this, 2));
        updateUnassignedFilter();

        // The sources button is optional in the layout, so every use of it is null-checked.
        if (sourcesButton != null) {
            sourcesButton.setOnClickListener(new EpgListClickListener(this, 3));
        }

        autoAssignButton.setOnClickListener(new EpgListClickListener(this, 4));

        // Restore path: the snapshot written by saveState maps back as items to allChannels,
        // errors to groups, deleted to clearFocusOnMiss, remoteId to selectedGroupId,
        // selectedIndex to the scroll position, lastIndex to the focus channel, filter to the
        // search text and dirty to onlyUnassigned.
        if (stateViewModel != null) {
            PendingSync viewState = stateViewModel.getMatchingState(userId, playlistId, legacyEpgUrl);
            if (viewState != null) {
                allChannels.clear();
                allChannels.addAll(viewState.items);
                // The id index and snapshot are rebuilt before anything filters or scrolls over
                // the restored list.
                rebuildIndex();
                groupEntities.clear();
                groupEntities.addAll(viewState.errors);
                clearFocusOnMiss = viewState.deleted;
                selectedGroupId = viewState.remoteId;
                pendingScrollPosition = viewState.selectedIndex;
                // A focus channel from the arguments wins; the saved one is used only when the
                // argument is 0 or below and the saved value is positive.
                if (focusChannelId <= 0 && viewState.lastIndex > 0) {
                    focusChannelId = viewState.lastIndex;
                }
                String savedSearch = viewState.filter != null ? viewState.filter : "";
                onlyUnassigned = viewState.dirty;
                updateUnassignedFilter();
                // updateGroupTabs may still replace the restored selectedGroupId, with the focused
                // channel's group or with "All" if the restored group has no tab.
                updateGroupTabs(new ArrayList<>(viewState.errors));
                String currentQuery = searchInput != null && searchInput.getText() != null
                    ? searchInput.getText().toString() : "";
                // Changing the text fires the text watcher added above; when the text already
                // matches, no change event would fire, so the current query is run directly
                // instead.
                if (!TextUtils.equals(currentQuery, savedSearch)) {
                    searchInput.setText(savedSearch);
                    if (searchInput.getText() != null) {
                        searchInput.setSelection(searchInput.getText().length());
                    }
                } else {
                    cancelSearchOrApply();
                }
                // After restoring, the overlay is hidden and scroll and focus are restored from
                // the cached data, then a reload without the overlay refreshes the list in the
                // background.
                setLoading(false);
                scrollToPendingChannel();
                scheduleFocusRestore();
                reloadChannels(false);
                return;
            }
        }

        // No saved state: a full load with the loading overlay shown.
        reloadChannels(true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3002 with RESULT_OK is handled; other results leave the list as it is.
        if (requestCode != 3002 || resultCode != Activity.RESULT_OK) {
            return;
        }
        EpgChannelAssignmentActivity h = getHostActivity();
        if (h != null) {
            // The host is told changes happened, with an empty id array, and then the whole list
            // is reloaded with the overlay.
            h.recordAssignmentChanges(true, new int[0]);
        }
        reloadChannels(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public final void onDestroyView() {
        // State is saved first because saveState returns early once searchInput is null and reads
        // the first visible row from channelList.
        saveState();
        // Bumping the counter makes the request id held by any running load differ from the
        // current value.
        requestCounter++;
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (searchDebouncer != null) {
            searchDebouncer.cancel();
            searchDebouncer = null;
        }
        if (searchInput != null && pendingSearchRunnable != null) {
            searchInput.removeCallbacks(pendingSearchRunnable);
            pendingSearchRunnable = null;
        }
        // getView still returns the view here because super.onDestroyView has not run yet.
        View parentView = getView();
        if (parentView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(parentView, null);
        }

        focusedView = null;
        focusRequested = false;

        if (channelList != null) {
            // The adapter is detached from the RecyclerView before the view references are
            // cleared.
            channelList.setAdapter(null);
        }
        adapter = null;
        searchInput = null;
        sourcesButton = null;
        channelsModeButton = null;
        epgModeButton = null;
        unassignedFilterButton = null;
        groupTabs = null;
        groupSummary = null;
        autoAssignButton = null;
        channelList = null;
        emptyView = null;
        loadingOverlay = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The counter bump and the cancel repeat the view-teardown steps for the case where
        // onDestroy runs without them having cleared the task.
        requestCounter++;
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // shutdownNow interrupts a running load; queryPage checks the interrupt flag and throws
        // CancellationException to stop its scan.
        searchExecutor.shutdownNow();
    }

    public int requestCounter;
    /**
     * Channel ids currently in filteredChannels when it was filled by applySearchResults, used to
     * skip duplicates; applyFilter clears it without refilling.
     */
    public final HashSet<Integer> seenIds = new HashSet<>();
    public DebouncedSearch searchDebouncer;
    /**
     * Индекс каналов по id; перестраивается в {@link #rebuildIndex()}.
     */
    public HashMap<Integer, ChannelAssignment> channelById = new HashMap<>();
    /**
     * Снимок списка каналов.
     */
    public volatile ArrayList<ChannelAssignment> snapshot = new ArrayList<>();
    public boolean needsLoad;
    /**
     * Every match from the last queryPage call at offset 0; later pages are cut from it without
     * rescanning.
     */
    public final ArrayList<ChannelAssignment> matchCache = new ArrayList<>();
    public Future searchTask;

    /**
     * Each call takes a new id and cancels the previous task with interruption. For example two
     * quick calls get ids 5 and 6, task 5 is cancelled, and only task 6 still carries an id equal
     * to requestCounter.
     */
    public final void reloadChannels(boolean initialLoad) {
        final int requestId = ++requestCounter;
        if (initialLoad) {
            // Only an initial load shows the overlay; a refresh keeps the current rows usable.
            setLoading(true);
        }
        Future prevTask = searchTask;
        if (prevTask != null) {
            prevTask.cancel(true);
        }
        DeferredActionRunnable loadTask = new DeferredActionRunnable(this, initialLoad, requestId, 3);
        searchTask = searchExecutor.submit(loadTask);
    }

    /**
     * Проверяет канал на соответствие выбранной группе и фильтру «без привязки».
     */
    public static boolean matchesFilter(ChannelAssignment channel, Long selectedGroupId, boolean onlyUnassigned) {
        if (channel == null) {
            return false;
        }
        if (onlyUnassigned && channel.assigned) {
            return false;
        }
        if (selectedGroupId != null) {
            Long channelGroupId = channel.groupId;
            // Comparing the Long with the long constant unboxes it, so this is a value comparison,
            // not an identity check.
            if (selectedGroupId == Long.MIN_VALUE) {
                if (channelGroupId != null) {
                    return false;
                }
            } else if (channelGroupId == null || channelGroupId.longValue() != selectedGroupId.longValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Перестраивает {@link #channelById} и {@link #snapshot} по {@link #allChannels}.
     */
    public final void rebuildIndex() {
        // Channels that are null or have an id of 0 or below are left out of the map but kept in
        // the snapshot.
        HashMap<Integer, ChannelAssignment> map = new HashMap<>();
        for (ChannelAssignment channel : allChannels) {
            if (channel != null && channel.channelId > 0) {
                map.put(channel.channelId, channel);
            }
        }
        channelById = map;
        snapshot = new ArrayList<>(allChannels);
    }

    public final void updateEmptyState() {
        // The empty view stays hidden while loading, so an empty list during a load is not shown
        // as "no results".
        emptyView.setVisibility(filteredChannels.isEmpty() && !loading ? View.VISIBLE : View.GONE);
    }

    public final void updateSummary() {
        groupSummary.setText(getString(
            com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_summary_format,
            getSelectedGroupTitle(),
            filteredChannels.size()));
        // Auto-assign is allowed for "All" (null), for "ungrouped" (Long.MIN_VALUE) and for
        // positive group ids, and only with rows shown and no load running. With selection 0 it is
        // disabled; with "All" and 12 rows, not loading, it is enabled.
        boolean canAutoAssign = !(selectedGroupId != null
            && selectedGroupId <= 0L
            && selectedGroupId != Long.MIN_VALUE)
            && !filteredChannels.isEmpty()
            && !loading;
        autoAssignButton.setEnabled(canAutoAssign);
        // A disabled button is dimmed to 0.6 alpha as well as disabled.
        autoAssignButton.setAlpha(canAutoAssign ? 1f : 0.6f);
    }

    public final void setLoading(boolean isLoading) {
        // loading is set first because updateEmptyState and updateSummary both read it.
        loading = isLoading;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // The list is dimmed and disabled rather than hidden, so rows stay visible under the
        // overlay.
        channelList.setAlpha(isLoading ? 0.72f : 1f);
        channelList.setEnabled(!isLoading);
        searchInput.setEnabled(!isLoading);
        groupTabs.setEnabled(!isLoading);
        channelsModeButton.setEnabled(!isLoading);
        epgModeButton.setEnabled(!isLoading);
        unassignedFilterButton.setEnabled(!isLoading);
        if (sourcesButton != null) {
            sourcesButton.setEnabled(!isLoading);
        }
        updateEmptyState();
        updateSummary();
    }

    public boolean loading;

    public final EpgChannelAssignmentActivity getHostActivity() {
        return getActivity() instanceof EpgChannelAssignmentActivity
            ? (EpgChannelAssignmentActivity) getActivity()
            : null;
    }

    public final void saveState() {
        EpgChannelAssignmentStateViewModel targets = stateViewModel;
        // Nothing is saved without a ViewModel or once the view is torn down (searchInput null).
        if (targets == null || searchInput == null) {
            return;
        }
        // A first load still in progress with nothing loaded is not saved, so it cannot replace a
        // good earlier snapshot with empty lists.
        if (loading && allChannels.isEmpty() && groupEntities.isEmpty()) {
            return;
        }
        java.util.ArrayList<ChannelAssignment> itemsToSave = new java.util.ArrayList<>();
        java.util.ArrayList<GroupEntity> errorsToSave = new java.util.ArrayList<>();
        long stateCreatedAt = userId;
        long stateUpdatedAt = playlistId;
        String stateName = legacyEpgUrl;
        ArrayList<ChannelAssignment> stateItems = allChannels;
        ArrayList<GroupEntity> stateErrors = groupEntities;
        Long stateRemoteId = selectedGroupId;
        // The first visible adapter position, or -1 when there is no list or no
        // LinearLayoutManager; restore scrolls back to it.
        int stateSelectedIndex = channelList != null && channelList.getLayoutManager() instanceof LinearLayoutManager
            ? ((LinearLayoutManager) channelList.getLayoutManager()).findFirstVisibleItemPosition()
            : -1;
        int stateLastIndex = focusChannelId;
        String stateFilter = searchInput != null && searchInput.getText() != null
            ? searchInput.getText().toString() : "";
        boolean stateDirty = onlyUnassigned;
        boolean stateDeleted = clearFocusOnMiss;
        long stateTimestamp = System.currentTimeMillis();
        // The snapshot is built and assigned while holding the ViewModel's monitor; the lists are
        // copied so later edits to allChannels or groupEntities do not change what was saved.
        synchronized (targets) {
            PendingSync pendingState = new PendingSync();
            pendingState.createdAt = stateCreatedAt;
            pendingState.updatedAt = stateUpdatedAt;
            pendingState.name = stateName;
            pendingState.remoteId = stateRemoteId;
            pendingState.selectedIndex = stateSelectedIndex;
            pendingState.lastIndex = stateLastIndex;
            pendingState.filter = stateFilter != null ? stateFilter : "";
            pendingState.dirty = stateDirty;
            pendingState.deleted = stateDeleted;
            pendingState.items = stateItems != null ? new java.util.ArrayList<>(stateItems) : new java.util.ArrayList<>();
            pendingState.errors = stateErrors != null ? new java.util.ArrayList<>(stateErrors) : new java.util.ArrayList<>();
            targets.savedState = pendingState;
        }
    }

    // ===================================================================
    // Filters
    // ===================================================================

    public final void cancelSearchOrApply() {
        // A query the debouncer accepts as long enough is handed to it as a search; otherwise only
        // the group and unassigned filters are applied, with no text matching.
        if (searchDebouncer != null && searchDebouncer.isQueryLongEnough()) {
            searchDebouncer.submit();
            return;
        }
        applyFilter();
    }

    public final void updateUnassignedFilter() {
        if (unassignedFilterButton == null) {
            return;
        }
        // Both activated and selected mirror the flag, so either state can drive the button's
        // look.
        unassignedFilterButton.setActivated(onlyUnassigned);
        unassignedFilterButton.setSelected(onlyUnassigned);
        unassignedFilterButton.setContentDescription(getString(
            com.albevo.wavetvplayer.R.string.epg_channel_assignment_filter_unassigned));
    }

    /**
     * Применяет клиентский фильтр по {@link #onlyUnassigned} / {@link #selectedGroupId}
     * к {@link #allChannels}. Быстрый путь без обращений к БД.
     */
    public final void applyFilter() {
        // seenIds is cleared too, so search results appended later are not skipped because of ids
        // from an earlier search.
        filteredChannels.clear();
        seenIds.clear();
        for (ChannelAssignment channel : allChannels) {
            if (!matchesFilter(channel, selectedGroupId, onlyUnassigned)) {
                continue;
            }
            filteredChannels.add(channel);
        }
        // The whole list is redrawn because rows can disappear anywhere in it.
        adapter.notifyDataSetChanged();
        updateEmptyState();
        updateSummary();
    }

    /**
     * Заменяет (replace = true) или дополняет отфильтрованный список результатами поиска,
     * пропуская уже добавленные id.
     */
    public static void applySearchResults(EpgChannelAssignmentListFragment fragment, List<ChannelAssignment> results, boolean replace) {
        // Duplicates are dropped by channelId both against earlier pages and within the same
        // batch; null entries are skipped.
        HashSet<Integer> seen = fragment.seenIds;
        ArrayList<ChannelAssignment> filtered = fragment.filteredChannels;
        if (replace) {
            filtered.clear();
            seen.clear();
            for (ChannelAssignment channel : results) {
                if (channel != null && seen.add(channel.channelId)) {
                    filtered.add(channel);
                }
            }
            fragment.adapter.notifyDataSetChanged();
        } else {
            // Append mode: with 20 rows shown and 10 results of which 3 were already seen, 7 rows
            // are added at 20 to 26 and notifyItemRangeInserted(20, 7) is sent.
            int previousSize = filtered.size();
            for (ChannelAssignment channel : results) {
                if (channel != null && seen.add(channel.channelId)) {
                    filtered.add(channel);
                }
            }
            int inserted = filtered.size() - previousSize;
            // No notification is sent when every result was a duplicate.
            if (inserted > 0) {
                fragment.adapter.notifyItemRangeInserted(previousSize, inserted);
            }
        }
        fragment.updateEmptyState();
        fragment.updateSummary();
    }

    // ===================================================================
    // Group tabs
    // ===================================================================

    /**
     * Пересобирает вкладки групп.
     */
    public final void updateGroupTabs(List<GroupEntity> groups) {
        // Counts come from allChannels, so the channels must be loaded before the tabs are
        // rebuilt.
        java.util.ArrayList<ChannelAssignment> channels = allChannels;
        int totalChannels = channels.size();
        groupEntities.clear();
        groupEntities.addAll(groups);

        groupTabItems.clear();
        // The "All" tab, with a null id, always comes first, so groupTabItems is never empty after
        // this.
        groupTabItems.add(new NumericLabelPair(null,
            getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_all)));

        int ungroupedCount = 0;
        for (ChannelAssignment channel : channels) {
            if (channel != null && channel.groupId == null) {
                ungroupedCount++;
            }
        }
        for (GroupEntity group : groups) {
            // Groups with an id of 0 or below are skipped, and so are groups with no loaded
            // channels. For example groups 1 (3 channels) and 2 (none) plus 2 channels without a
            // group give the tabs All, 1 and ungrouped.
            if (group == null || group.id <= 0) {
                continue;
            }
            // Считаем каналы внутри группы.
            int channelCount = 0;
            for (ChannelAssignment channel : channels) {
                // The Long groupId is unboxed for the comparison with the long id, so this
                // compares values.
                if (channel != null && channel.groupId != null && channel.groupId == group.id) {
                    channelCount++;
                }
            }
            if (channelCount <= 0) {
                continue;
            }
            String groupName = group.getCustomName();
            // The custom name is used only when it is set and differs from the original; otherwise
            // the original name, or the id as text when that is empty too.
            if (TextUtils.isEmpty(groupName) || TextUtils.equals(groupName, group.originalName)) {
                groupName = !TextUtils.isEmpty(group.originalName)
                    ? group.originalName
                    : Long.toString(group.id);
            }
            groupTabItems.add(new NumericLabelPair(group.id, groupName));
        }

        // The "ungrouped" tab uses Long.MIN_VALUE as its id, the value matchesFilter treats as "no
        // group".
        if (ungroupedCount > 0) {
            groupTabItems.add(new NumericLabelPair(
                Long.MIN_VALUE,
                getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_ungrouped)));
        }

        // Автоматически выбираем группу фокусированного канала.
        if (focusChannelId > 0) {
            ChannelAssignment focusedChannel = null;
            for (ChannelAssignment channel : channels) {
                if (channel != null && channel.channelId == focusChannelId) {
                    focusedChannel = channel;
                    break;
                }
            }
            if (focusedChannel != null) {
                selectedGroupId = focusedChannel.groupId != null
                    ? focusedChannel.groupId
                    : Long.MIN_VALUE;
            }
        }

        // Если прежний выбор больше не существует — сбрасываем на «Все».
        Long selectedId = selectedGroupId;
        boolean selectedExists = false;
        for (NumericLabelPair item : groupTabItems) {
            if (sameGroupId(item.numericId, selectedId)) {
                selectedExists = true;
                break;
            }
        }
        if (!selectedExists) {
            selectedGroupId = null;
        }

        // Перестраиваем вкладки.
        groupTabs.clearOnTabSelectedListeners();
        groupTabs.removeAllTabs();
        for (NumericLabelPair item : groupTabItems) {
            TabLayout.Tab tab = groupTabs.newTab();
            String displayName = item.label;
            tab.setText(displayName);
            // Кастомный view с шрифтом приложения.
            TextView tabView = (TextView) LayoutInflater
                .from(groupTabs.getContext())
                .inflate(com.albevo.wavetvplayer.R.layout.item_epg_assignment_group_tab, groupTabs, false);
            FontApplier.applyFont(tabView, AppUtils.getTextFontId(groupTabs.getContext()));
            tabView.setText(displayName);
            tab.setCustomView(tabView);
            tab.setContentDescription(displayName);
            tab.setTag(item);
            groupTabs.addTab(tab, false);
        }

        // Слушатель смены вкладок.
        groupTabs.addOnTabSelectedListener(new TabSelectedDispatcher(this, 0));

        // Восстанавливаем активную вкладку.
        int selectedIndex = -1;
        Long activeSelection = selectedGroupId;
        for (int i = 0; i < groupTabItems.size(); i++) {
            if (sameGroupId(groupTabItems.get(i).numericId, activeSelection)) {
                selectedIndex = i;
                break;
            }
        }
        // Fallback to the first tab; since "All" always matches a null selection, this only covers
        // selections that did not match any tab.
        if (selectedIndex < 0) {
            selectedIndex = groupTabItems.isEmpty() ? 0 : 0;
            selectedGroupId = groupTabItems.isEmpty() ? null : groupTabItems.get(0).numericId;
        }
        if (selectedIndex >= 0 && selectedIndex < groupTabs.getTabCount()) {
            TabLayout.Tab selectedTab = groupTabs.getTabAt(selectedIndex);
            if (selectedTab != null) {
                selectedTab.select();
            }
        }

        if (groupTabs != null) {
            groupTabs.post(new UiActionTask(this, (View) groupTabs, 14));
        }
        updateSummary();
    }

    /**
     * Compares two nullable ids by value: both null match, one null does not, otherwise longValue
     * is compared. Plain == on two Long objects would compare identity and could fail for equal
     * values such as 1000 boxed twice.
     */
    public static boolean sameGroupId(Long a, Long b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.longValue() == b.longValue();
    }

    public final String getSelectedGroupTitle() {
        for (NumericLabelPair item : groupTabItems) {
            if (sameGroupId(item.numericId, selectedGroupId)) {
                return item.label;
            }
        }
        // Used when no tab matches the selection, such as before the tabs are built.
        return getString(com.albevo.wavetvplayer.R.string.epg_channel_assignment_group_tab_all);
    }

    public final void scrollToPendingChannel() {
        // The saved scroll position is taken once and reset to -1 before posting, so a later call
        // does not scroll there again.
        RecyclerView targets = channelList;
        if (pendingScrollPosition >= 0 && targets != null) {
            int position = pendingScrollPosition;
            pendingScrollPosition = -1;
            targets.post(new EpgListScrollTask(this, targets, position, 3));
        }
        // The focus channel is searched only among the filtered rows, so it is missed when the
        // current group or search hides it.
        if (focusChannelId <= 0 || filteredChannels.isEmpty()) {
            return;
        }
        int position = -1;
        for (int i = 0; i < filteredChannels.size(); i++) {
            ChannelAssignment channel = filteredChannels.get(i);
            if (channel != null && channel.channelId == focusChannelId) {
                position = i;
                break;
            }
        }
        // When missing, the focus id is dropped only if clearFocusOnMiss is set; otherwise it
        // stays so a later call after the filter changes can still find it.
        if (position < 0) {
            if (clearFocusOnMiss) {
                focusChannelId = -1;
            }
            return;
        }
        // Cleared before posting so the channel is focused once; the scroll task runs after the
        // next layout pass.
        focusChannelId = -1;
        RecyclerView focusTargets = channelList;
        if (focusTargets == null) {
            return;
        }
        focusTargets.post(new EpgListScrollTask(this, focusTargets, position, 0));
    }

    public final void scheduleFocusRestore() {
        // The flag is set before the host checks, so this runs at most once per fragment instance
        // even when there is no host activity.
        if (focusRestorePosted) {
            return;
        }
        focusRestorePosted = true;
        EpgChannelAssignmentActivity h = getHostActivity();
        if (h == null) {
            return;
        }
        DispatchRunnable focusClearTask = h.focusClearTask;
        // Without a window the host's ids and application context go to its prepareExecutor, and
        // no focus task is posted.
        if (h.getWindow() == null) {
            Context appContext = h.getApplicationContext();
            long orpid = h.userId;
            long oldpid = h.playlistId;
            EpgChannelAssignmentActivity.prepareExecutor.execute(new BackgroundTask(2, orpid, oldpid, appContext));
            return;
        }
        View decorView = h.getWindow().getDecorView();
        // Any earlier pending copy is removed so the task runs once, 400 ms after the latest call.
        decorView.removeCallbacks(focusClearTask);
        decorView.postDelayed(focusClearTask, 400L);
    }

    /**
     * Returns true only when the row at that position is laid out as an AssignmentViewHolder and
     * its configure button is shown, enabled and accepts focus; an off-screen row gives false.
     */
    public final boolean focusRows(int position) {
        RecyclerView targets = channelList;
        if (targets == null) {
            return false;
        }
        RecyclerView.ViewHolder holder = targets.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof AssignmentViewHolder)) {
            return false;
        }
        View configureButton = ((AssignmentViewHolder) holder).configureButton;
        return configureButton.isShown() && configureButton.isEnabled() && configureButton.requestFocus();
    }

    // ===================================================================
    // Focus helper
    // ===================================================================

    public boolean focusRestorePosted;

    /**
     * Repeated requests for the same view id within 180 ms are ignored. With a first call at
     * uptime 1000, a second call at 1100 is dropped and one at 1200 goes ahead.
     */
    public final void focusView(View view) {
        long now = SystemClock.uptimeMillis();
        int id = view.getId();
        if (id == lastFocusId && (now - lastFocusUptime) < 180) {
            return;
        }
        focusedView = view;
        focusRequested = true;
        lastFocusUptime = now;
        lastFocusId = id;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setCursorVisible(true);
            if (edit.getText() != null) {
                // The cursor moves to the end of the existing text instead of its start.
                edit.setSelection(edit.getText().length());
            }
        }
        // A follow-up runnable is posted 120 ms later with the same view.
        view.postDelayed(new AssignmentListFocusRunnable(this, view, 2), 120);
    }

    public long lastFocusUptime;
    public int lastFocusId = -1;

    public final void hideKeyboardAndFocus(View view, boolean hasFocus) {
        focusedView = view;
        focusRequested = hasFocus;
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) view.getContext()
            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden twice, through InputMethodManager and through the window insets
        // controller with the IME type mask 8, the second only while the fragment is added and has
        // a window.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (isAdded() && getActivity() != null && getActivity().getWindow() != null) {
            android.view.Window window = getActivity().getWindow();
            // Прячем клавиатуру через контроллер окна.
            WindowInsetsControllerCompat helper = new WindowInsetsControllerCompat(window, view);
            helper.hide(8);
        }
        // The cursor is hidden on text fields so the field does not look like it is still being
        // edited.
        if (view instanceof TextView) {
            ((TextView) view).setCursorVisible(false);
        }
    }

    public final PageResult queryPage(String query, int startOffset, int limit,
                                      ArrayList<ChannelAssignment> source,
                                      Long groupFilter, boolean unassignedOnly) {
        // The full match list is rebuilt only at offset 0 or when the cache is empty; later pages
        // slice the cached list, so changing the query or filters needs a call at offset 0.
        ArrayList<ChannelAssignment> out = matchCache;
        if (startOffset == 0 || out.isEmpty()) {
            out.clear();
            for (ChannelAssignment p : source) {
                // The interrupt check on each item lets cancel(true) stop a long scan by throwing
                // CancellationException.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                if (!matchesFilter(p, groupFilter, unassignedOnly)) continue;
                String title = p.name;
                if (!SearchTextUtils.matchesAny(query, title, p.originalName, p.customName, p.tvgId)) continue;
                out.add(p);
            }
        }
        // Offsets are clamped into the list. With 45 matches and limit 20: offset 20 gives items
        // 20 to 39 with hasMore true; offset 40 gives 40 to 44 with hasMore false.
        int from = Math.min(Math.max(0, startOffset), out.size());
        int to = Math.min(out.size(), from + limit);
        // The slice is copied because subList is a view of matchCache, which the next offset-0
        // call clears.
        List<ChannelAssignment> slice = new ArrayList<>(out.subList(from, to));
        return new PageResult(to, slice, to < out.size());
    }

    public final void runOnUi(Runnable task) {
        FragmentActivity activity = getActivity();
        // Work is dropped when the fragment is detached or its view is gone, so late results never
        // touch destroyed views.
        if (activity == null || getView() == null) {
            return;
        }
        activity.runOnUiThread(new UiActionTask(this, task, 15));
    }

    /**
     * The playlist's LIVE groups from the database, for updateGroupTabs. Runs on searchExecutor;
     * a database failure goes to the caller's load-failure path.
     */
    public final List<GroupEntity> getGroupNames() {
        Context appCtx = appContext;
        // Returns an empty list when appContext is unset, before onViewCreated got past its guard.
        if (appCtx == null) {
            return new ArrayList<>();
        }
        return AppDatabase.getInstance(appCtx).groupDao().getGroupsByPlaylistType(playlistId, "LIVE");
    }

    /**
     * Application context set in onViewCreated, read by getGroupNames on the executor thread.
     */
    public Context appContext;

    /**
     * Set in onViewCreated from the root insets, true when the IME was visible at that moment.
     */
    public boolean imeVisible;

}
