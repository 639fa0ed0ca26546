/*
 * Lists the groups of one content type with their visibility, above them a parental-access button
 * and a show/hide-all button, and reports where focus is to the parent GroupVisibilityFragment
 * through setVisibilityState. The items list is shared with the adapter, so every change to it
 * must be followed by a notify on the adapter. Loads run on a single-thread executor; each load
 * takes a number from requestCounter, and isCurrentRequest lets only the latest one whose ids
 * still match the session apply its result. Premium access is checked through PremiumManager, and
 * a gate is shown when it is missing.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.e_2;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.GroupFocusListener;
import app.epg3.GroupVisibilityKeyListener;
import app.epg3.GroupVisibilityClickListener;
import app.epg3.GroupVisibilityLoader;
import app.epg3.GroupVisibilityTask;
import app.epg3.ItemSnapshot;
import app.epg3.VisibilityInteractionListener;
import app.epg3.VisibilityObserver;
import app.expand.DpadNavigator;
import app.groupmenu.GroupMenuCache;
import app.groupmenu.MenuSnapshot;
import app.onboarding.callbacks.FlagSupplier;
import app.jaldavik.JaldaVik;
import app.ui.adapter.MixedRowAdapter;
import app.util.AppUtils;

import account.PremiumManager;
import account.SessionManager;


import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupVisibilityListFragment extends Fragment {

    public RecyclerView groupRecyclerView;
    public Button toggleAllButton;

    public MixedRowAdapter adapter;
    public int groupType;

    /**
     * Source of the active user and playlist ids, observed while the view lives and checked again
     * in isCurrentRequest.
     */
    public SessionManager parentalRepository;
    public GroupMenuCache contentRepository;
    public AppDatabase database;
    public GroupVisibilityDao visibilityDao;
    public GroupLockDao lockDao;
    public CustomGroupEntryDao customEntryDao;
    public VisibilityInteractionListener interactionListener;

    /**
     * Same instance as the adapter's secondary list; clear or fill it only together with a notify.
     */
    public final ArrayList<ItemSnapshot> items = new ArrayList<>();
    public ExecutorService executor;
    public boolean accessChecked = false;
    /**
     * -1 means not known yet; loadVisibility and reloadGroups load nothing while either this or
     * categoryId is -1.
     */
    public long playlistId = -1L;
    public long categoryId = -1L;
    /**
     * Incremented by every load, reset and view teardown, so only the newest request can match in
     * isCurrentRequest.
     */
    public final AtomicInteger requestCounter = new AtomicInteger();
    public boolean loading = false;
    public DpadNavigator keyNavigator;

    public Button parentalButton;
    public PremiumManager accessManager;
    /**
     * Parental unlock state, shown by updateParentalButton as the button's activated state and
     * label.
     */
    public boolean unlocked = false;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list_visibility, container, false);
        parentalButton = view.findViewById(R.id.buttonParentalAccess);

        toggleAllButton = view.findViewById(R.id.buttonToggleAllVisibility);
        groupRecyclerView = view.findViewById(R.id.recyclerViewVisibility);
        // Lève une exception si le fragment n'est pas attaché
        requireContext();
        groupRecyclerView.setLayoutManager(AppUtils.newFocusLayoutManager());
        groupRecyclerView.setOnFocusChangeListener(new GroupFocusListener(this, 0));

        // Without arguments or a "type" key the list shows type 0.
        groupType = getArguments() != null ? getArguments().getInt("type", 0) : 0;

        database = AppDatabase.getInstance(requireContext());
        visibilityDao = database.groupVisibilityDao();
        lockDao = database.groupLockDao();
        customEntryDao = database.customGroupEntryDao();
        parentalRepository = SessionManager.getInstance(requireContext());
        contentRepository = GroupMenuCache.getInstance(requireContext().getApplicationContext());

        // Initialize premium manager for this fragment scope
        try {
            // An exception here leaves accessManager unset; hasPremiumAccess fetches it again
            // later.
            accessManager = PremiumManager.getInstance(requireContext());
            if (accessManager != null) {
                accessManager.premiumStatus.observe(getViewLifecycleOwner(), new VisibilityObserver(this, 0));
            }
        } catch (Exception e) {
            accessChecked = false;
        }

        // The adapter reads items directly and gets this fragment as its primary reference.
        MixedRowAdapter rowAdapter = new MixedRowAdapter();
        rowAdapter.secondary = items;
        rowAdapter.primary = this;
        // Stable ids require the adapter to return a fixed id per row.
        rowAdapter.setHasStableIds(true);
        adapter = rowAdapter;
        groupRecyclerView.setAdapter(rowAdapter);

        // Handled before the fragment's own key logic in handleKeyEvent.
        keyNavigator = new DpadNavigator(groupRecyclerView, new FlagSupplier(this, 3));

        // Key events
        groupRecyclerView.setOnKeyListener(new GroupVisibilityKeyListener(this, 0));

        // Each control gets a listener of the same classes with its own index: 1 for the parental
        // button, 2 for toggle-all, 0 for the list.
        if (parentalButton != null) {
            parentalButton.setOnClickListener(new GroupVisibilityClickListener(this, 0));
            parentalButton.setOnFocusChangeListener(new GroupFocusListener(this, 1));
            parentalButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 1));
            updateParentalButton();
        }

        if (toggleAllButton != null) {
            toggleAllButton.setOnClickListener(new GroupVisibilityClickListener(this, 1));
            toggleAllButton.setOnFocusChangeListener(new GroupFocusListener(this, 2));
            toggleAllButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 2));
            updateToggleButton();
        }

        // Bound to the view lifecycle, so these observers stop when the view is destroyed.
        parentalRepository.activeUserIdLive.observe(getViewLifecycleOwner(), new VisibilityObserver(this, 1));
        parentalRepository.activePlaylistIdLive.observe(getViewLifecycleOwner(), new VisibilityObserver(this, 2));

        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the executor before any load is started.
        getExecutor();
    }

    @Override
    public final void onDestroyView() {
        // Incremented first so any loader still running fails isCurrentRequest and drops its
        // result.
        requestCounter.incrementAndGet();
        if (keyNavigator != null) { keyNavigator.release(); keyNavigator = null; }
        super.onDestroyView();
        // shutdown refuses new tasks but lets those already submitted finish; getExecutor creates
        // a new one on the next view.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        groupRecyclerView = null;
        toggleAllButton = null;
        loading = false;
    }

    @Override
    public final void onPause() {
        // Clears the navigator's key state so a held key does not carry over after the screen
        // returns.
        if (keyNavigator != null) keyNavigator.reset();
        super.onPause();
    }

    public void setInteractionListener(VisibilityInteractionListener listener) {
        this.interactionListener = listener;
    }

    // États : 1 onglets, 2 parental, 3 tout afficher/masquer, 4 élément, 5 conteneur, 6 liste vide
    public final void setVisibilityState(int state) {
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            fragment.listState = state;
            fragment.updateHelpText();
        }
    }

    /**
     * Donne le focus au bouton parental d'abord, puis toggle, puis au premier item de la liste.
     * Retourne true si un controle de cet écran a recu le focus, false sinon.
     */
    public final boolean focusNextControl() {
        // Order: parental button, then toggle-all, then the first list item; a control counts only
        // if visible, enabled and it accepted focus.
        if (parentalButton != null && parentalButton.getVisibility() == View.VISIBLE
                && parentalButton.isEnabled() && parentalButton.requestFocus()) {
            setVisibilityState(2);
            return true;
        }
        if (toggleAllButton != null && toggleAllButton.getVisibility() == View.VISIBLE
                && toggleAllButton.isEnabled() && toggleAllButton.requestFocus()) {
            setVisibilityState(3);
            return true;
        }
        return focusList();
    }

    /**
     * Focuse explicitement le premier item de la liste.
     */
    public final boolean focusList() {
        // An empty list sets the empty-list help state and reports no focus.
        if (groupRecyclerView == null || items.isEmpty()) {
            setVisibilityState(6);
            return false;
        }

        RecyclerView.LayoutManager lm = groupRecyclerView.getLayoutManager();
        if (lm == null) return false;

        // Returns null when row 0 is not laid out, such as after a scroll or before the first
        // layout.
        View firstItem = lm.findViewByPosition(0);
        if (firstItem != null && firstItem.requestFocus()) {
            setVisibilityState(4);
            return true;
        }

        // Item pas encore disponible : tâche différée
        groupRecyclerView.post(new GroupVisibilityTask(this, 0));

        // Défiler vers le début pour faire apparaître l'item
        groupRecyclerView.scrollToPosition(0);
        // Returns false even though the posted task may focus the item later; onIndexChanged then
        // focuses the list and sets state 5.
        return false;
    }

    /**
     * Focuses the tab at the adapter's selectedIndex, else the first tab child; if neither view
     * exists, focus and state stay unchanged.
     */
    public final void focusTabs() {
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            RecyclerView tabs = fragment.tabRecyclerView;
            if (tabs != null && fragment.tabAdapter != null) {
                RecyclerView.LayoutManager layoutManager = tabs.getLayoutManager();
                if (layoutManager != null) {
                    View selected = layoutManager.findViewByPosition(fragment.tabAdapter.selectedIndex);
                    if (selected != null) {
                        selected.requestFocus();
                        fragment.listState = 1;
                        fragment.updateHelpText();
                        return;
                    }
                }
                if (fragment.tabRecyclerView.getChildCount() > 0) {
                    fragment.tabRecyclerView.getChildAt(0).requestFocus();
                    fragment.listState = 1;
                    fragment.updateHelpText();
                }
            }
        }
    }

    // Vrai si la liste est vide ou si au moins un groupe est masqué
    public final boolean hasHiddenItem() {
        // An empty list counts as hidden, so the toggle shows its show-all label (and is
        // disabled).
        if (items.isEmpty()) {
            return true;
        }
        for (ItemSnapshot item : items) {
            if (!item.enabled) return true;
        }
        return false;
    }

    /**
     * Example: items [enabled, disabled] gives the show-all label and an enabled button; with
     * every item enabled it offers hide-all.
     */
    public final void updateToggleButton() {
        if (toggleAllButton == null) return;
        boolean hasItems = !items.isEmpty();
        int labelRes = hasHiddenItem()
                ? R.string.group_visibility_toggle_show_all
                : R.string.group_visibility_toggle_hide_all;
        toggleAllButton.setText(labelRes);
        toggleAllButton.setEnabled(hasItems);
    }

    /**
     * Activated mirrors unlocked so the drawable state can differ from the label.
     */
    public final void updateParentalButton() {
        if (parentalButton == null) return;
        parentalButton.setActivated(unlocked);
        boolean unlocked = this.unlocked;
        Button button = parentalButton;
        if (unlocked) {
            button.setText(getString(R.string.group_visibility_parental_button_unlocked));
        } else {
            button.setText(getString(R.string.group_visibility_parental_button));
        }
    }

    /**
     * False when detached, when no manager is available or on any exception.
     */
    public final boolean hasPremiumAccess() {
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return false;
            }
            if (accessManager == null) {
                accessManager = PremiumManager.getInstance(ctx);
            }
            return accessManager != null && accessManager.isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only with access; otherwise the premium gate is shown and false is returned, so callers
     * must stop the action.
     */
    public final boolean ensureAccess() {
        if (hasPremiumAccess()) {
            return true;
        }
        String featureName = getString(R.string.menu_visibilit_des_groupes);
        if (!isAdded()) return false;
        app.core.AppUtils.showPremiumGate(requireActivity(), featureName, new e_2(this, 27));
        return false;
    }

    /**
     * Ends the loading phase; with access, focus moves to toggle-all so the user can act at once.
     */
    public final void onAccessChecked(boolean hasAccess) {
        loading = false;
        updateToggleButton();
        if (hasAccess && toggleAllButton != null) {
            toggleAllButton.requestFocus();
        }
    }

    public final ExecutorService getExecutor() {
        // Recreated after onDestroyView shut it down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public final void loadVisibility() {
        Executor pool = getExecutor();
        long activeUserId = playlistId;
        long activePlaylistId = categoryId;
        // Taken before the id check, so even a call that loads nothing makes earlier pending
        // results stale.
        int request = requestCounter.incrementAndGet();
        if (activeUserId == -1L || activePlaylistId == -1L) {
            return;
        }
        // The loader gets playlistId second and categoryId third, matching isCurrentRequest's
        // argument order.
        pool.execute(new GroupVisibilityLoader(this, activeUserId, activePlaylistId, request));
    }

    public final void reloadGroups() {
        JaldaVik.applyPlaylist(this, playlistId, categoryId);
        // With both ids known the list reloads; otherwise it is emptied, any pending load
        // invalidated, the toggle disabled and the empty state shown.
        if (playlistId != -1L && categoryId != -1L) {
            loadVisibility();
            return;
        }
        requestCounter.incrementAndGet();
        items.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        updateToggleButton();
        setVisibilityState(6);
        JaldaVik.beginTransition(this, playlistId, categoryId);
    }

    /**
     * Uses the cached count when counts marks the group visible; otherwise counts in the database.
     * Returns -1 for an all-live group, for a non-custom group when liveGroup is true, for an
     * unknown groupType, a custom group without a DAO, or any exception. Example: groupType 1,
     * non-custom, liveGroup false calls seriesDao.countByRange.
     */
    public final int computeVisibility(MenuSnapshot counts,
                                   GroupEntity group,
                                   boolean liveGroup,
                                   long playlistId,
                                   long userId) {
        if (counts != null && counts.isVisible(group.getId())) {
            return counts.countOf(group.getId());
        }
        if (!app.core.AppUtils.isAllLiveGroup(group) && (!liveGroup || group.isCustom())) {
            try {
                // Groupes personnalisés : compter leurs entrées via CustomGroupEntryDao
                if (group.isCustom()) {
                    if (customEntryDao != null) {
                        return customEntryDao.countEntries(group.getId());
                    }
                } else {
                    // Nombre d'éléments selon le type d'onglet (0 films, 1 séries, 2 chaînes TV)
                    if (groupType == 0) {
                        return database.movieDao().countInGroup(
                                playlistId, userId, group.getId());
                    }
                    if (groupType == 1) {
                        return database.seriesDao().countByRange(
                                playlistId, userId, group.getId());
                    }
                    if (groupType == 2) {
                        return database.channelDao().countByGroup(
                                playlistId, userId, group.getId());
                    }
                }
            } catch (Exception ignored) {
                group.getId();
                return -1;
            }
        }
        return -1;
    }

    public final boolean isCurrentRequest(int request, long expectedPlaylist, long expectedUser) {
        // The second argument must equal the session's active user id and the third its active
        // playlist id, and the request must be the newest with a live view.
        return request == requestCounter.get() && isAdded() && getView() != null
                && parentalRepository.getActiveUserId() == expectedPlaylist
                && parentalRepository.getActivePlaylistId() == expectedUser;
    }

    public final boolean handleKeyEvent(int position, KeyEvent event) {
        // The navigator gets first chance; a consumed event stops here.
        if (keyNavigator != null && keyNavigator.onKeyEvent(position, event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.isCanceled()) {
                return false;
            }
            int keyCode = event.getKeyCode();
            // Left with no adapter position leaves the list for the tab strip.
            if (position == RecyclerView.NO_POSITION && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (keyNavigator != null) keyNavigator.reset();
                focusTabs();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
                // Up on the first row goes to toggle-all when usable, else straight to the tabs.
                if (toggleAllButton != null && toggleAllButton.getVisibility() == View.VISIBLE && toggleAllButton.isEnabled()) {
                    toggleAllButton.requestFocus();
                    setVisibilityState(3);
                    return true;
                } else {
                    focusTabs();
                    return true;
                }
            }
        }
        // Other keys, key-up and canceled events fall through to default handling.
        return false;
    }

    public final void refreshList() {
        // Skipped once detached or without a view, since the adapter then has nothing to draw.
        if (!isAdded() || getView() == null) return;
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

    /** Dialogs may be shown while the host activity is alive and the state is not saved. */
    public final boolean canShowDialogs() {
        android.app.Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && !isStateSaved();
    }

}
