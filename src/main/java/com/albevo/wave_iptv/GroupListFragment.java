/*
 * Shows the groups of one content type (VOD, series or live, chosen by the "type" argument) in a
 * RecyclerView and lets the user sort them by name, drag them into a custom order, and reset order
 * or names. reload picks the user and playlist, drops duplicate requests under loadLock, numbers
 * each request through loadRequestId, and hands the work to a single-thread load executor;
 * isCurrentRequest lets a finished load check that it is still the newest request for the active
 * session. Reorder mode keeps a copy of the list in savedItems while moveItem edits items in
 * place. commitReorder or exitReorderMode then keep the edits or restore the copy, and kept orders
 * are handed to persistOrder on a separate write executor. Each reorder step is gated by
 * ensureAccess.
 */
package com.albevo.wave_iptv;

import app.callbacks.BackPressCallback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.jaldavik.JaldaVik;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.groupmenu.GroupMenuCache;
import app.groupmenu.MenuSnapshot;

import app.epg3.GroupKeyListener;
import app.epg3.GroupSortClickListener;
import app.epg3.GroupLoadTask;
import app.epg3.GroupListRunnable;
import app.epg3.GroupLiveDataObserver;
import app.epg3.GroupFragmentResultConsumer;
import app.epg3.FragmentResumedCheck;
import app.epg3.VisibilityCheck;
import app.epg3.GroupListAdapter;
import app.epg3.GroupItem;
import app.epg3.Callback;
import app.epg3.CollatorComparator;
import app.epg3.MultiSortComparator;

import app.misc.DispatchHolder;
import app.misc.MultiRoleHandler;

import app.core.AppUtils;

import app.database.adapters.GroupOrderRow;

import stalker.CategoryRefresher;

import app.expand.DpadNavigator;
import app.expand.LongPressScroller;

import app.sync3.GroupSyncCoordinator;
import app.sync3.SyncScope;
import app.sync3.SyncManager;

import account.SessionManager;
import account.PremiumManager;

public class GroupListFragment extends Fragment {

    public static final MultiSortComparator FIRST_ORDER_COMPARATOR = new MultiSortComparator(4);
    /**
     * Used by updateSortedIndices to rank items when their originalPosition values are rewritten.
     */
    public static final MultiSortComparator SECOND_ORDER_COMPARATOR = new MultiSortComparator(5);

    public RecyclerView recyclerView;
    public Button sortAlphaButton;
    public Button resetOrderButton;
    public Button resetNamesButton;

    /**
     * Backs the adapter; every change to it is followed by an adapter notify call, as in moveItem
     * and exitReorderMode.
     */
    public final ArrayList<GroupItem> items = new ArrayList<>();
    public GroupListAdapter adapter;
    public AppDatabase db;
    public GroupDao groupDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public SessionManager sessionManager;
    /**
     * 0 is VOD, 1 series and 2 live; any other value gives an empty type string, an empty order
     * map in loadOrderMap and a -1 count in lookupPosition.
     */
    public int contentType;
    public String type;

    public GroupMenuCache groupMenuCache;
    public LongPressScroller recyclerScrollHelper;
    public DpadNavigator keyHoldHelper;
    public BackPressCallback backCallback;
    public Callback callback;
    public PremiumManager premiumManager;
    public boolean isPremium = false;

    /**
     * True from startReorder until exitReorderMode; it also drives whether the back callback is
     * enabled.
     */
    public boolean reorderMode = false;
    public int sortMode = 1; // 2 = Z-A label
    /**
     * Taken from sortMode on entering reorder mode and put back only when the reorder is
     * cancelled.
     */
    public int previousSortMode = 1;
    /**
     * Copy of items taken on entering reorder mode; null outside it, and restored from when a
     * reorder is cancelled.
     */
    public ArrayList<GroupItem> savedItems = null;

    /**
     * Loads and database writes each get their own single thread, so a load never waits behind a
     * write and writes run in the order they were submitted.
     */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService dbWriteExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each reload or reset takes a new value; a request whose id no longer equals the current
     * value is stale.
     */
    public final AtomicInteger loadRequestId = new AtomicInteger();

    /**
     * Guards isLoading, loadPlaylistId and loadUserId together, so the duplicate check and the
     * request-id increment in reload happen as one step.
     */
    public final Object loadLock = new Object();
    public boolean isLoading = false;
    public long loadPlaylistId = -1;
    public long loadUserId = -1;

    /**
     * When not -1 these take priority over the session manager's active ids in reload.
     */
    public volatile long session_playlistId = -1;
    public volatile long session_userId = -1;

    /**
     * Target ids for persistOrder; -1 means there is nothing to persist to, and reload resets them
     * to -1 when no session is active.
     */
    public volatile long persist_userId = -1;
    public volatile long persist_playlistId = -1;

    /**
     * Row the moving item sits in during reorder mode; NO_POSITION outside it.
     */
    public int focusedPosition = RecyclerView.NO_POSITION;
    /** The item to select once the list is loaded; cleared when a load fails (GroupLoadTask). */
    public GroupItem pendingSelection;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_group_list, container, false);

        // Arguments must be set before the view is created, since getArguments() is dereferenced
        // directly.
        int typeValue = getArguments().getInt("type", 0);
        contentType = typeValue;
        // For example, a type argument of 1 gives "SERIE" and 3 gives an empty string.
        type = typeValue == 0
                ? "VOD"
                : (typeValue == 1 ? "SERIE" : (typeValue == 2 ? "LIVE" : ""));

        db = AppDatabase.getInstance(requireContext());
        groupDao = db.groupDao();
        customGroupEntryDao = db.customGroupEntryDao();
        sessionManager = SessionManager.getInstance(requireContext());
        groupMenuCache = GroupMenuCache.getInstance(
                requireContext().getApplicationContext());

        resetOrderButton = v.findViewById(R.id.buttonGroupResetOriginalOrder);
        sortAlphaButton = v.findViewById(R.id.buttonGroupAlphabeticalSort);
        resetNamesButton = v.findViewById(R.id.buttonGroupResetOriginalNames);
        recyclerView = v.findViewById(R.id.recyclerView);

        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(4);
        layoutManager.setAnchorRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        // Adapter changes never resize the RecyclerView itself, so it can skip re-measuring on
        // every notify call.
        recyclerView.setHasFixedSize(true);

        adapter = new GroupListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerScrollHelper = new LongPressScroller(recyclerView);
        keyHoldHelper = new DpadNavigator(recyclerView,
                new FragmentResumedCheck(this, 1));
        recyclerView.setOnKeyListener(
                new GroupKeyListener(this, 2));

        // Change animations are switched off so the row rebinds that moveItem triggers do not
        // crossfade, while real moves still animate for 150 ms.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0L);
            itemAnimator.setMoveDuration(150L);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        // findViewById returns null when the layout lacks an id, so each button is wired only if
        // present, and every later use checks for null.
        if (sortAlphaButton != null) {
            sortAlphaButton.setOnClickListener(
                    new GroupSortClickListener(this, 1));
            sortAlphaButton.setOnKeyListener(
                    new GroupKeyListener(this, 3));
        }

        if (resetOrderButton != null) {
            resetOrderButton.setOnClickListener(
                    new GroupSortClickListener(this, 2));
            resetOrderButton.setOnKeyListener(
                    new GroupKeyListener(this, 0));
        }

        if (resetNamesButton != null) {
            resetNamesButton.setOnClickListener(
                    new GroupSortClickListener(this, 0));
            resetNamesButton.setOnKeyListener(
                    new GroupKeyListener(this, 1));
        }

        // If getInstance throws, isPremium stays false and no observer is registered;
        // isAccessGranted tries getInstance again later.
        try {
            premiumManager = PremiumManager.getInstance(requireContext());
            if (premiumManager != null) {
                premiumManager.premiumStatusAlias.observe(
                        getViewLifecycleOwner(),
                        new GroupLiveDataObserver(this, 0));
            }
        } catch (Exception e) {
            isPremium = false;
        }

        // With items still empty this disables the sort and reset buttons and hides both reset
        // buttons.
        updateButtonVisibility();

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered with the view lifecycle so the callback is removed with the view;
        // setReorderMode enables it only while reordering.
        backCallback = new BackPressCallback(this, 6);
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);

        // Both observers follow the view lifecycle, so they stop delivering once the view is
        // destroyed.
        sessionManager.activeUserIdLive.observe(getViewLifecycleOwner(),
                new GroupLiveDataObserver(this, 1));

        sessionManager.activePlaylistIdLive.observe(getViewLifecycleOwner(),
                new GroupLiveDataObserver(this, 2));
    }

    @Override
    public final void onPause() {
        // Leaving the screen cancels any unfinished reorder and puts the saved order back before
        // the helpers are reset.
        exitReorderMode(true);

        if (keyHoldHelper != null) {
            keyHoldHelper.reset();
        }

        if (recyclerScrollHelper != null) {
            recyclerScrollHelper.resetState();
        }

        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // Both helpers were built around recyclerView, which is gone after this; the fields are
        // nulled so the null checks elsewhere skip them.
        if (keyHoldHelper != null) {
            keyHoldHelper.release();
            keyHoldHelper = null;
        }

        if (recyclerScrollHelper != null) {
            recyclerScrollHelper.detach();
            recyclerScrollHelper = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Raising the counter makes any in-flight request id stale; shutdown lets queued tasks
        // finish but accepts no new ones.
        loadRequestId.incrementAndGet();
        loadExecutor.shutdown();
        dbWriteExecutor.shutdown();
        super.onDestroy();
    }

    public final void reload() {

        // The -1 overrides fall back to the session manager's current ids.
        long userId = session_userId != -1 ? session_userId : sessionManager.getActiveUserId();
        long playlistId = session_playlistId != -1 ? session_playlistId : sessionManager.getActivePlaylistId();

        JaldaVik.applyPlaylist(this, userId, playlistId);

        // Without both a user and a playlist there is nothing to load: any pending load is
        // cancelled and the list is emptied.
        if (userId == -1 || playlistId == -1) {

            final int requestId = loadRequestId.incrementAndGet();

            synchronized (loadLock) {
                isLoading = false;
                loadPlaylistId = -1;
                loadUserId = -1;
            }

            if (!isAdded() || adapter == null)
                return;

            // Another reload between the increment and this check makes this reset stale, so it
            // stops without touching the list.
            if (requestId != loadRequestId.get())
                return;

            persist_userId = -1;
            persist_playlistId = -1;
            items.clear();
            adapter.notifyDataSetChanged();
            // Sorting falls back to its default mode 1 for the now empty list.
            sortMode = 1;
            updateSortButtonText();
            updateButtonVisibility();

            JaldaVik.beginTransition(
                    this,
                    sessionManager.getActiveUserId(),
                    sessionManager.getActivePlaylistId());

            return;
        }

        final int requestId;

        // A repeat request for the same pair while a load is running is dropped. For example, two
        // reloads for user 3 and playlist 7 start one task, while a reload for playlist 8 starts a
        // new one whose higher id makes the first stale.
        synchronized (loadLock) {
            if (isLoading && loadPlaylistId == playlistId && loadUserId == userId) {
                return;
            }

            isLoading = true;
            loadPlaylistId = playlistId;
            loadUserId = userId;
            requestId = loadRequestId.incrementAndGet();
        }

        // The task receives the ids and request id captured under the lock, not the fields, so
        // later reloads cannot change what it loads.
        loadExecutor.execute(new GroupLoadTask(this, userId, playlistId, requestId));
    }

    /** True while the fragment is added and its view and list are bound. */
    public final boolean isViewReady() {
        return isAdded() && getView() != null && recyclerView != null;
    }

    /**
     * Compares against the session manager's active ids, not the session_ overrides; the view must
     * still exist for a result to count.
     */
    public final boolean isCurrentRequest(int requestId, long userId, long playlistId) {
        return requestId == loadRequestId.get()
                && isAdded()
                && getView() != null
                && sessionManager.getActiveUserId() == userId
                && sessionManager.getActivePlaylistId() == playlistId;
    }

    /**
     * Maps a group id, as a string, to its stored order for the current content type. Null rows
     * are skipped, a later row for the same group id overwrites an earlier one, and an unknown
     * type yields an empty map.
     */
    public final HashMap<String, Integer> loadOrderMap(long userId, long playlistId) {
        HashMap<String, Integer> map = new HashMap<>();
        List<GroupOrderRow> orders;

        switch (contentType) {
            case 0:
                orders = groupDao.getVodGroupOrders(userId, playlistId);
                break;
            case 1:
                orders = groupDao.getSeriesGroupOrders(userId, playlistId);
                break;
            case 2:
                orders = groupDao.getLiveGroupOrders(userId, playlistId);
                break;
            default:
                orders = Collections.emptyList();
        }

        for (GroupOrderRow order : orders) {
            if (order == null)
                continue;
            map.put(order.groupId, order.order);
        }

        return map;
    }

    /**
     * Custom groups use only their own order. Other groups prefer the stored order map, then their
     * own order, then lastIndex. For example, id 12 with {"12" -> 3} gives 3, while an unmapped
     * group with order -1 and lastIndex 40 gives 40.
     */
    public static int resolveOrder(GroupEntity group, HashMap<String, Integer> orderMap, int lastIndex) {
        if (group.isCustom()) {
            return group.getOrder() >= 0 ? group.getOrder() : lastIndex;
        }

        Integer order = orderMap.get(String.valueOf(group.getId()));
        if (order != null)
            return order;

        return group.getOrder() >= 0 ? group.getOrder() : lastIndex;
    }

    /**
     * Fetches the PremiumManager lazily; a missing context or any exception counts as no access.
     */
    public final boolean isAccessGranted() {
        try {
            Context context = getContext();
            if (context == null)
                return false;
            if (premiumManager == null) {
                premiumManager = PremiumManager.getInstance(context);
            }
            return premiumManager != null && premiumManager.isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    public final void hideKeyboard(View view) {
        if (view == null)
            return;

        // "input_method" is the service name for the InputMethodManager; flag 0 hides the keyboard
        // with no extra conditions.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true also when focus is only deferred until after the scroll, so true does not prove
     * the first row already holds focus.
     */
    public final boolean focusFirstItem() {
        if (recyclerView == null || items.isEmpty())
            return false;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return false;

        View first = layoutManager.findViewByPosition(0);
        if (first != null && first.requestFocus())
            return true;

        // Item not laid out yet: scroll to it and focus it after layout
        recyclerView.scrollToPosition(0);
        recyclerView.post(new GroupListRunnable(this, 0));
        return true;
    }

    /**
     * Forwards only when the parent is a GroupManagementFragment; otherwise nothing happens.
     */
    public final void onGroupsChanged() {
        Fragment parent = getParentFragment();
        if (parent instanceof GroupManagementFragment) {
            ((GroupManagementFragment) parent).onGroupsChanged();
        }
    }

    public final void refreshParentManagement() {
        Fragment parent = getParentFragment();
        if (parent instanceof GroupManagementFragment) {
            ((GroupManagementFragment) parent).restoreFocus();
        }
    }

    public final void refreshStalkerCounts(MenuSnapshot snapshot, long userId, long playlistId, int requestId) {
        // A refresh is requested only for a non-null snapshot whose playlist is a stalker
        // playlist; the completion handler is given the request id and both ids of this call.
        if (snapshot != null && AppUtils.isStalkerPlaylist(MenuSnapshot.copyPlaylist(snapshot.playlist))) {
            CategoryRefresher.requestRefresh(userId, playlistId, MyApplication.appContext(), type)
                    .whenComplete(new GroupFragmentResultConsumer(this, requestId, userId, playlistId, 0));
        }
    }

    /**
     * Starts or continues a reorder at the given row. The copy and the previous sort mode are
     * taken only on first entry, so calling it again mid-reorder keeps the state from before the
     * reorder began.
     */
    public final void startReorder(int position) {

        if (position < 0 || position >= items.size())
            return;

        if (!ensureAccess())
            return;

        if (!reorderMode) {
            savedItems = copyItems(items);
            previousSortMode = sortMode;
        }
        // A manual order is no longer a name sort, so the sort mode drops back to 1.
        sortMode = 1;

        focusedPosition = position;

        keyHoldHelper.reset();

        recyclerScrollHelper.resetState();
        recyclerScrollHelper.recordPress(position, items.size());

        setReorderMode(true);

        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }

        updateButtonVisibility();
    }

    /**
     * Moves one row and keeps positions in step with list order. Out-of-range indices, equal
     * indices or no access make it a no-op.
     */
    public final void moveItem(int from, int to, boolean longPress) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to)
            return;

        if (!ensureAccess())
            return;

        // Remove-then-add leaves the size unchanged. Moving from 5 to 2 in 8 items shifts rows 2
        // to 4 down one place, and updatePositions rewrites every position as 0 to 7.
        GroupItem item = items.remove(from);
        items.add(to, item);
        updatePositions(items);

        sortMode = 1;
        focusedPosition = to;

        recyclerScrollHelper.recordPress(to, items.size());

        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
            // Rebinds every row whose position changed; from 5 to 2 this is 4 rows starting at row
            // 2.
            adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
            adapter.setSelectedPosition(to);
        }

        updateButtonVisibility();

        // Marks a non-long-press wrap from the last row to the top. With 10 items, moving from 9
        // to 0 sets it; size minus one is still the last index because the size did not change.
        boolean isLastDown = !longPress && from == items.size() - 1 && to == 0;

        recyclerScrollHelper.scrollToPosition(
                to,
                isLastDown,
                longPress,
                new VisibilityCheck(this, to, item, 1));
    }

    /**
     * Leaves reorder mode, restoring the saved list when cancelled. Focus and the tracked item are
     * read first, because rebuilding the list loses both.
     */
    public final void exitReorderMode(boolean cancelled) {
        if (!reorderMode)
            return;

        boolean wasFocused = recyclerView != null && recyclerView.hasFocus();
        int savedPosition = focusedPosition;

        // Stays -1 when focusedPosition fits neither list, so the later scroll has no item to
        // find.
        long trackedItemId = -1;
        if (savedPosition >= 0 && savedPosition < items.size()) {
            trackedItemId = items.get(savedPosition).id;
        } else if (savedPosition >= 0 && savedItems != null && savedPosition < savedItems.size()) {
            trackedItemId = savedItems.get(savedPosition).id;
        }

        if (cancelled && savedItems != null) {
            sortMode = previousSortMode;
            items.clear();
            // Fresh copies are made so later edits to items cannot alter anything still referring
            // to savedItems.
            for (GroupItem savedItem : savedItems) {
                items.add(new GroupItem(
                        savedItem.name,
                        savedItem.originalName,
                        savedItem.customName,
                        savedItem.id,
                        savedItem.position,
                        savedItem.originalPosition,
                        savedItem.count,
                        savedItem.isCustom,
                        savedItem.colorHex));
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        savedItems = null;
        focusedPosition = RecyclerView.NO_POSITION;

        setReorderMode(false);

        if (adapter != null) {
            adapter.setSelectedPosition(RecyclerView.NO_POSITION);
        }

        updateButtonVisibility();

        // The tracked row is scrolled back into view only if the list had focus and the fragment
        // is still resumed with a view.
        if (wasFocused && recyclerScrollHelper != null
                && getView() != null && isResumed()) {
            final long finalTrackedId = trackedItemId;
            recyclerScrollHelper.scrollToItemId(finalTrackedId, new FragmentResumedCheck(this, 0));
        }
    }

    /**
     * Keeps a finished reorder if the order changed and persists it. Without access the reorder is
     * cancelled instead.
     */
    public final void commitReorder() {
        if (!reorderMode)
            return;

        if (!ensureAccess()) {
            exitReorderMode(true);
            return;
        }

        // A change is a different size or a different id at any index; for example, saved [A, B,
        // C] against items [B, A, C] differs at index 0.
        boolean hasChanges = savedItems != null
                && items.size() != savedItems.size();

        if (!hasChanges && savedItems != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id != savedItems.get(i).id) {
                    hasChanges = true;
                    break;
                }
            }
        }

        // An unchanged order is handled as a cancel, which restores an equal list; exiting first
        // matters because persistOrder refuses to run while reorderMode is true.
        exitReorderMode(!hasChanges);

        if (!hasChanges)
            return;

        persistOrder();
    }

    /**
     * Shows the premium gate only while the fragment is added, and returns false whenever access
     * is missing.
     */
    public final boolean ensureAccess() {
        if (isAccessGranted())
            return true;

        String feature = getString(R.string.menu_gestion_des_groupes);

        if (isAdded()) {
            AppUtils.showPremiumGate(
                    requireActivity(),
                    feature,
                    new MultiRoleHandler(this, 26));
        }

        return false;
    }

    /**
     * Queues a write of the current order. The list is copied and the type and ids read now, so
     * the write task works on fixed values even if items or the session change afterwards.
     */
    public final void persistOrder() {
        if (reorderMode || !isAccessGranted())
            return;

        ArrayList<GroupItem> snapshot = copyItems(items);
        String syncType = type;
        long userId = persist_userId;
        long playlistId = persist_playlistId;

        dbWriteExecutor.execute(new TwoIdTaskRunnable(this, syncType, snapshot, userId, playlistId));
    }

    /**
     * Marks group sync dirty and requests a sync only when syncing is enabled for the playlist and
     * markDirty updated at least one row. The new version is at least localVersion + 1, so it
     * still rises when the clock is behind; with localVersion 1000 and a time of 900 it becomes
     * 1001.
     */
    public final void applyGroupChanges(long userId, long playlistId, Collection<Long> ids) {
        if (userId != -1 && playlistId != -1) {
            AppDatabase database = db;
            database.groupDao();
            GroupSyncDao syncDao = database.groupSyncDao();
            GroupSyncStateEntity syncState = syncDao.findState(playlistId);
            if (syncState != null && syncState.enabled
                    && syncDao.markDirty(playlistId,
                            Math.max(System.currentTimeMillis(), syncState.localVersion + 1L)) > 0) {
                SyncManager.getInstance(MyApplication.appContext())
                        .requestSync(userId, playlistId, SyncScope.GROUPS, false);
            }
        }

        if (userId != -1) {
            try {
                groupMenuCache.invalidateGroups(
                        1,
                        type,
                        userId);
            } catch (RuntimeException ignored) {
            }
        }

        GroupSyncCoordinator coordinator = new GroupSyncCoordinator(db);
        // Only custom groups shared across all playlists are passed to the coordinator; null ids
        // and groups not found are skipped.
        for (Long id : ids) {
            if (id == null)
                continue;

            GroupEntity group = db.groupDao().getGroupById(id);
            if (group != null && group.isCustom && group.isAllPlaylists) {
                coordinator.onGroupUpdated(group.playlistId, group);
            }
        }
    }

    /**
     * Leaving reorder mode clears the scroll helper's press state. The callback must be a
     * DispatchHolder whose target is a GroupManagementFragment, or the casts throw.
     */
    public final void setReorderMode(boolean enabled) {
        if (!enabled && recyclerScrollHelper != null) {
            recyclerScrollHelper.resetState();
        }

        reorderMode = enabled;

        Callback cb = callback;
        if (cb != null) {
            ((GroupManagementFragment) ((DispatchHolder) cb).target)
                    .updateHelpText(enabled);
        }

        BackPressCallback back = backCallback;
        if (back != null) {
            // Back presses are intercepted only while reordering, so back then cancels the reorder
            // instead of leaving the screen.
            back.setEnabled(enabled);
        }
    }

    public final void updateSortButtonText() {
        if (sortAlphaButton == null)
            return;

        // Sort mode 2 shows the Z-A label; every other mode shows A-Z.
        sortAlphaButton.setText(
                sortMode == 2
                        ? R.string.button_group_sort_alpha_za
                        : R.string.button_group_sort_alpha_az);
        sortAlphaButton.setEnabled(!items.isEmpty());
    }

    /**
     * The reset-order button shows when any item's position differs from its originalPosition, and
     * the reset-names button shows when any item is renamed; all buttons are disabled for an empty
     * list.
     */
    public final void updateButtonVisibility() {
        updateSortButtonText();

        if (resetOrderButton != null) {
            boolean hasCustomOrder = false;
            for (GroupItem item : items) {
                if (item.position != item.originalPosition) {
                    hasCustomOrder = true;
                    break;
                }
            }

            resetOrderButton.setVisibility(hasCustomOrder ? View.VISIBLE : View.GONE);
            resetOrderButton.setEnabled(!items.isEmpty());
        }

        if (resetNamesButton != null) {
            boolean hasRenamedItems = false;
            for (GroupItem item : items) {
                if (item.renamed) {
                    hasRenamedItems = true;
                    break;
                }
            }

            // Focus is read before the button is hidden, so a focused button that is about to
            // disappear can hand its focus on.
            View focus = getActivity() != null
                    ? getActivity().getCurrentFocus()
                    : null;

            resetNamesButton.setVisibility(hasRenamedItems ? View.VISIBLE : View.GONE);
            resetNamesButton.setEnabled(!items.isEmpty());

            if (!hasRenamedItems && focus == resetNamesButton) {
                focusNextButton();
            }
        }
    }

    /**
     * Tries reset-order, then sort, then reset-names; requestFocus returns false when a view
     * cannot take focus, which moves the attempt to the next button.
     */
    public final void focusNextButton() {
        if (resetOrderButton != null
                && resetOrderButton.getVisibility() == View.VISIBLE
                && resetOrderButton.isEnabled()
                && resetOrderButton.requestFocus()) {
            return;
        }

        if (sortAlphaButton != null
                && sortAlphaButton.isEnabled()
                && sortAlphaButton.requestFocus()) {
            return;
        }

        if (resetNamesButton != null
                && resetNamesButton.getVisibility() == View.VISIBLE
                && resetNamesButton.isEnabled()) {
            resetNamesButton.requestFocus();
        }
    }

    /**
     * For example, " News " gives "News" and "   " gives null.
     */
    public static String trimToNull(String value) {
        if (value == null)
            return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Each entry becomes a new GroupItem, so later writes to position, such as updatePositions in
     * moveItem, do not reach the copy.
     */
    public static ArrayList<GroupItem> copyItems(ArrayList<GroupItem> source) {
        ArrayList<GroupItem> copy = new ArrayList<>(source.size());
        for (GroupItem item : source) {
            copy.add(new GroupItem(
                    item.name,
                    item.originalName,
                    item.customName,
                    item.id,
                    item.position,
                    item.originalPosition,
                    item.count,
                    item.isCustom,
                    item.colorHex));
        }
        return copy;
    }

    public static ArrayList<Long> extractIds(ArrayList<GroupItem> source) {
        ArrayList<Long> ids = new ArrayList<>(source.size());
        for (GroupItem item : source) {
            ids.add(item.id);
        }
        return ids;
    }

    /**
     * Despite the name, returns a count of entries for the group, or -1. A count from a visible
     * snapshot comes first. All-live groups, and non-custom groups of a stalker playlist, get -1.
     * Custom groups count their entries, other groups use the DAO for the content type, and any
     * exception yields -1.
     */
    public final int lookupPosition(MenuSnapshot snapshot, GroupEntity group, long userId, long playlistId) {

        if (snapshot != null && snapshot.isVisible(group.getId())) {
            return snapshot.countOf(group.getId());
        }

        if (AppUtils.isAllLiveGroup(group)
                || snapshot != null && AppUtils.isStalkerPlaylist(
                        MenuSnapshot.copyPlaylist(snapshot.playlist))
                && !group.isCustom())
            return -1;

        try {
            if (group.isCustom()) {
                return customGroupEntryDao != null
                        ? customGroupEntryDao.countEntries(group.getId())
                        : -1;
            }

            return switch (contentType) {
                case 0 ->
                    db.movieDao().countInGroup(
                            userId, playlistId, group.getId());
                case 1 ->
                    db.seriesDao().countByRange(
                            userId, playlistId, group.getId());
                case 2 ->
                    db.chaineTVDao().countByGroup(
                            userId, playlistId, group.getId());
                default -> -1;
            };

        } catch (Exception e) {
            group.getId();
        }

        return -1;
    }

    public static Comparator<GroupItem> alphabeticalComparator(boolean ascending) {
        // PRIMARY strength ignores case and accents when comparing, and the collator follows the
        // default locale at the moment of the call.
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        Comparator<GroupItem> comparator = new CollatorComparator(collator, 1);
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * Makes each position equal to its list index; [C, A, B] gets positions 0, 1, 2 in that order.
     */
    public static void updatePositions(List<GroupItem> items) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).position = i;
        }
    }

    public static void updateSortedIndices(ArrayList<GroupItem> items) {
        // Sorts a copy, so the order of items is untouched, but the objects are shared: each
        // item's originalPosition becomes its rank under SECOND_ORDER_COMPARATOR.
        ArrayList<GroupItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, SECOND_ORDER_COMPARATOR);

        for (int i = 0; i < sorted.size(); i++) {
            sorted.get(i).originalPosition = i;
        }
    }

    /**
     * False when the normalized name is blank; otherwise both names are trimmed and compared
     * exactly, and an absent value never matches. For example, " News " against "News" gives
     * false, and null against "News" gives true.
     */
    public static boolean namesDiffer(String value, String normalized) {
        String expected = trimToNull(normalized);
        if (expected == null)
            return false;

        String current = trimToNull(value);
        return !expected.equals(current == null ? "" : current);
    }

    /**
     * The stored listener is what setReorderMode uses to update the parent's help text.
     */
    public void setOnGroupChangesListener(Callback listener) {
        callback = listener;
    }

    /**
     * After a re-sort by name: the focused group (read from its row, whose holder still carries the
     * group's stable id until the rebind) is scrolled to at its new position and keeps the focus.
     */
    public final void restoreSelection() {
        if (recyclerView == null || recyclerScrollHelper == null) return;
        View focused = recyclerView.getFocusedChild();
        if (focused == null) return;
        // The focused child is a direct row of the list, so its item id is the id of the group it
        // currently shows.
        recyclerScrollHelper.scrollToItemId(recyclerView.getChildItemId(focused), new FragmentResumedCheck(this, 0));
    }
}
