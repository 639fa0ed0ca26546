/*
 * Channel visibility screen. It shows a horizontal strip of group tabs backed by the categories
 * list of Schedule items, and hosts a ChannelVisibilityListFragment for the selected tab. It
 * observes the premium status and the SessionManager's active user and playlist. refreshSelection
 * stores the new ids, resets the per-group sort states and calls loadChannels. loadChannels bumps
 * loadToken and runs ChannelFavoritesTask on a single-thread executor, and isStillCurrent lets
 * that background result be dropped if the view, token, user or playlist has changed since. Tabs
 * whose repeatCount is 2 are gated: choosing one opens the premium gate and moves the highlight
 * back to a usable tab.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import account.PremiumManager;
import account.SessionManager;

import app.callbacks.PostedTask;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.ChannelBridge;
import app.core.ScrollEdgeFade;

import app.epg3.ChannelFavoritesTask;
import app.epg3.ChannelVisibilityObserver;
import app.epg3.Schedule;
import app.epg3.SortOrder;
import app.epg3.IndexListener;
import app.epg3.TabStripAdapter;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.jaldavik.JaldaVik;

import app.callbacks2.ForwardingCallback;

import app.theme2.ThemeHelper;

import app.ui.ActionQueueHolder;
import app.ui.PositionSupplier;

public class ChannelVisibilityManagementFragment extends Fragment implements IndexListener {

    /**
     * Read once from isLifetime() when the view is created; premiumStatus is then observed for
     * changes.
     */
    public boolean isPremium = false;
    /**
     * Read from isSupported() at the same point as isPremium.
     */
    public boolean price = false;
    /**
     * False until refreshSelection has stored a user and playlist. It is reset for each new view,
     * so the first refresh always runs.
     */
    public boolean selectionLoaded;

    /**
     * Incremented by every loadChannels call and by onDestroyView. A task compares its own copy
     * through isStillCurrent, so any later load or teardown invalidates it.
     */
    public int loadToken;
    /**
     * Schedule entries shared with the tab adapter. endTime holds the group id and repeatCount 2
     * marks a gated tab. Any change must be followed by an adapter notify.
     */
    public final ArrayList categories = new ArrayList<>();
    public final ArrayList channels = new ArrayList<>();
    public TabStripAdapter tabAdapter;
    /**
     * -1 means no playlist; loadChannels then shows the empty state instead of querying.
     */
    public long playlistId = -1L;

    /**
     * Filled with the active user id in refreshSelection; -1 means none.
     */
    public long categoryId = -1L;
    public int selectedTab = 0;
    /**
     * Starts at -999 and is set to -1 by refreshSelection. Otherwise it holds the endTime of the
     * selected tab, and gated tabs use it to find the tab to return to.
     */
    public long selectedGroupId = -999L;
    public RecyclerView tabsRecycler;
    public TextView helpText;
    public View helpContainer;
    public GroupDao groupDao;
    public ActivityResultLauncher activityResultLauncher;
    // Set when the name rules screen is opened from this screen (ChannelBridge type 22).
    public boolean nameRulesOpened;
    public SessionManager selectionStore;
    public PremiumManager visibilityStore;
    public AppDatabase database;
    public ChaineFavoriteDao favoriteDao;
    /**
     * Created for each view and shut down in onDestroyView, so tasks never outlive the view that
     * started them.
     */
    public ExecutorService executor;

    /**
     * Attached to the tab strip in onCreateView and detached in onDestroyView.
     */
    public final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public final void scrollToTab(int position) {
        RecyclerView.LayoutManager lm = tabsRecycler.getLayoutManager();
        // Scrolling needs a LinearLayoutManager; any other manager makes this a no-op.
        if (!(lm instanceof LinearLayoutManager llm)) return;
        // Middle tabs are centred. With 10 tabs, positions 2 to 7 qualify. A 1000-pixel strip and
        // a 200-pixel tab give an offset of (1000 - 200) / 2 = 400.
        if (position > 1 && position < categories.size() - 2) {
            View anchor = llm.findViewByPosition(position);
            if (anchor == null) {
                // The tab's view is not laid out yet, so no width is known to centre it with. A
                // PostedTask with the manager and position runs after the next layout pass.
                tabsRecycler.post(new PostedTask(this, llm, position, 18));
            } else {
                llm.scrollToPositionWithOffset(
                        position, (tabsRecycler.getWidth() - anchor.getWidth()) / 2);
            }
        } else {
            // Positions 0 and 1 align to the start with offset 0. The last two use the strip width
            // as offset.
            llm.scrollToPositionWithOffset(position, position <= 1 ? 0 :
                    tabsRecycler.getWidth());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher must be registered while the fragment is being created, before it is
        // started, so it is not set up with the view.
        activityResultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ForwardingCallback(this, 19));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_visibility_management, container, false);
        tabsRecycler = root.findViewById(R.id.recyclerViewChannelTabs);

        helpText = root.findViewById(R.id.tvChannelHelp);
        helpContainer = root.findViewById(R.id.channelHelpContainer);
        database = AppDatabase.getInstance(requireContext());
        groupDao = database.groupDao();
        favoriteDao = database.chaineFavoriteDao();
        selectionStore = SessionManager.getInstance(requireContext());
        visibilityStore = PremiumManager.getInstance(requireContext());
        // A new executor for each view, because onDestroyView shuts the previous one down.
        executor = Executors.newSingleThreadExecutor();

        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        androidx.lifecycle.viewmodel.CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        // Builds the same key the default ViewModelProvider lookup uses, the prefix plus the
        // class's qualified name. The instance therefore lives in this fragment's store and
        // survives view recreation.
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(ChannelVisibilitySortViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        // Local and anonymous classes have no qualified name. The helper throws, and the return
        // only ends the method.
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return null;
        }
        sortViewModel = (ChannelVisibilitySortViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), ChannelVisibilitySortViewModel.class);
        // Forces the first selection callback to reload even if the stored ids already match.
        selectionLoaded = false;

        LinearLayoutManager tabsLayoutManager = new LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false);

        tabsRecycler.setLayoutManager(tabsLayoutManager);

        ScrollEdgeFade.applyFadingEdge(
                tabsRecycler,
                28f,
                ThemeHelper.resolveColorResource(R.color.Settings_background_dark, requireContext()));

        // The adapter gets the categories list itself, not a copy of its items.
        tabAdapter = new TabStripAdapter(categories, this);
        tabsRecycler.setAdapter(tabAdapter);
        snapHelper.attachToRecyclerView(tabsRecycler);
        tabsRecycler.setFocusable(true);
        tabsRecycler.setFocusableInTouchMode(true);

        // One handler serves both the adapter's tab keys and the strip's own keys.
        ActionQueueHolder onTabKey = new ActionQueueHolder(this, 20);
        tabAdapter.setOnTabKeyListener(onTabKey);
        tabsRecycler.setOnKeyListener(onTabKey);
        if (visibilityStore != null) {
            this.isPremium = visibilityStore.isLifetime();
            this.price = visibilityStore.isSupported();
            visibilityStore.premiumStatus.observe(getViewLifecycleOwner(), new ChannelVisibilityObserver(this, 0));
        }
        // Observers are tied to the view lifecycle, so they are added again for each view and
        // removed when it is destroyed.
        selectionStore.activeUserIdLive.observe(getViewLifecycleOwner(),
                new ChannelVisibilityObserver(this, 1));

        selectionStore.activePlaylistIdLive.observe(getViewLifecycleOwner(),
                new ChannelVisibilityObserver(this, 2));

        return root;
    }

    @Override
    public final void onDestroyView() {
        // Bumping the token first means any task still running fails isStillCurrent when it
        // finishes.
        loadToken++;
        snapHelper.attachToRecyclerView(null);
        super.onDestroyView();
        // shutdownNow also interrupts a task that is already running.
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup group = (ViewGroup) view;
        RecyclerView recycler = tabsRecycler;
        PositionSupplier callback = new PositionSupplier(this, 1);
        // The selector lives in the host activity. JaldaVik is only set up when that view exists
        // there.
        View selector = requireActivity().findViewById(R.id.managementPlaylistSelector);
        if (selector != null) {
            new JaldaVik(this, group, selector, recycler, callback);
        }
    }

    /**
     * Returns the first non-gated tab whose endTime equals groupId, or -1. For example, -1 or -999
     * give -1 unless a tab holds that value.
     */
    public final int findTabIndex(long groupId) {
        if (!categories.isEmpty())
            for (int i = 0; i < categories.size(); i++) {
                Schedule gi = (Schedule) categories.get(i);
                if (gi.repeatCount != 2 && gi.endTime == groupId)
                    return i;
            }
        return -1;
    }

    /**
     * Skips leading gated tabs and returns 0 when every tab is gated or the list is empty. Repeat
     * counts [2, 2, 0] give 2; [2, 2] gives 0.
     */
    public final int findFirstSelectableTab() {
        int i = 0;
        while (i < categories.size() && ((Schedule) categories.get(i)).repeatCount == 2) i++;
        return i < categories.size() ? i : 0;
    }

    /**
     * True only while the fragment is attached, still shows the same root view, has made no newer
     * load, and has the same active user and playlist as when the task began.
     */
    public final boolean isStillCurrent(int token, long userId, long playlistId, View root) {
        return isAdded() && getView() == root && loadToken == token
                && selectionStore.getActiveUserId() == userId
                && selectionStore.getActivePlaylistId() == playlistId;
    }

    public final void loadChannels() {
        View root = getView();
        if (root == null || executor == null || executor.isShutdown()) return;
        long playlist = this.playlistId;
        long category = this.categoryId;
        // The token is bumped even on the empty path, so older tasks are invalidated there too.
        int token = ++loadToken;
        if (playlist == -1 || category == -1) {
            showEmptyState(R.string.help_channel_visibility_no_group);
            return;
        }
        executor.execute(new ChannelFavoritesTask(this, playlist, category, root, token));
    }

    public final void refreshSelection() {
        long newPlaylistId = selectionStore.getActivePlaylistId();
        long newUserId = selectionStore.getActiveUserId();

        // categoryId holds the user id, so this compares user against user. Once loaded, an
        // unchanged user and playlist skip the reload.
        if (selectionLoaded && newPlaylistId == playlistId && newUserId == categoryId) return;

        playlistId = newPlaylistId;
        categoryId = newUserId;
        selectionLoaded = true;

        JaldaVik.applyPlaylist(this, newUserId, newPlaylistId);
        if (sortViewModel != null) {
            // Each sort state is set to NONE before the map is cleared, so observers still holding
            // an old LiveData see the reset.
            for (MutableLiveData state : sortViewModel.groupStates.values()) state.setValue(SortOrder.NONE);
            sortViewModel.groupStates.clear();
        }
        // -1 matches no tab unless a tab uses it as its endTime, and tab 0 becomes the starting
        // index.
        selectedGroupId = -1;
        selectedTab = 0;

        loadChannels();
    }

    /** A tab click (or OK on a tab) selects it; on the tab already shown it keeps the list. */
    @Override
    public final void onIndexChanged(int index) {
        selectTab(index, false);
    }

    public final void selectTab(int position, boolean force) {
        // Out-of-range indexes, including any index on an empty list, are ignored.
        if (position < 0 || position >= categories.size()) return;
        Schedule selected = (Schedule) categories.get(position);
        if (selected.repeatCount == 2) {
            // The gate is only shown while the fragment is attached, because requireActivity would
            // throw otherwise.
            if (isAdded())
                AppUtils.showPremiumGate(requireActivity(),
                        getString(R.string.name_rules_premium_feature_name), new ChannelBridge(this, 22));
            // Only the adapter highlight moves back, to the previous group's tab or else the first
            // usable one. selectedTab stays as it was.
            int redirect = findTabIndex(selectedGroupId);
            tabAdapter.selectTab(redirect < 0 ? findFirstSelectableTab() : redirect);
            return;
        }

        // Picking the tab already shown keeps the current list fragment instead of rebuilding it,
        // unless force is set.
        if (!force && position == selectedTab) {
            Fragment existing = getChildFragmentManager().findFragmentById(R.id.channelListContainer);
            if (existing instanceof ChannelVisibilityListFragment listFragment)
                listFragment.hasFocusInContent();
            return;
        }

        selectedTab = position;
        tabAdapter.selectTab(position);
        scrollToTab(position);
        selectedGroupId = selected.endTime;

        ChannelVisibilityListFragment listFragment = ChannelVisibilityListFragment.newInstance(selectedGroupId, categoryId, playlistId);
        // The list fragment is given a reference back to this fragment.
        listFragment.managementFragment = this;
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.channelListContainer, listFragment, null);
        // commitNow attaches the list synchronously, before the help text is set.
        transaction.commitNow();

        setHelpText(R.string.help_channel_visibility_default);
    }

    public final void setHelpText(int resId) {
        // helpText is null until onCreateView has run.
        if (helpText != null) helpText.setText(resId);
    }

    /**
     * Per-group sort states kept in this fragment's ViewModel store, so they survive view
     * recreation.
     */
    public ChannelVisibilitySortViewModel sortViewModel;

    public final void showEmptyState(int helpText) {
        // Both lists are cleared and the adapter notified, so the strip shows no tabs.
        channels.clear();
        categories.clear();
        tabAdapter.notifyDataSetChanged();
        setHelpText(helpText);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Group -1 gives the list fragment no group to show.
        transaction.replace(R.id.channelListContainer, ChannelVisibilityListFragment.newInstance(-1L, categoryId, playlistId), null);
        transaction.commitNow();
        JaldaVik.beginTransition(this, categoryId, playlistId);
    }
}
