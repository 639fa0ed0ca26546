/*
 * Provides a settings panel for ordering and hiding the entries of the static menu, with one tab
 * per menu type. Tab 0 maps to menuType 1 and tab 1 to menuType 2. The view model's menuHolder
 * keeps the ordered keys in holder and the hidden keys in store. menuItems is rebuilt from these,
 * with a fixed "profile" row placed first. Reordering works in two steps. Selecting a row records
 * pendingKey and a key snapshot. Up and down then move that key in both lists, selecting the same
 * row again saves the layout, and back or left cancels through applyPendingItems. Focus moves go
 * through focusGeneration so that a newer request makes older retries stop.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.ForwardingCallback;
import app.core.MenuOrderUtils;
import app.core.PlaylistUtils;
import app.epg3.ActionClickListener;
import app.epg3.DispatchRunnable;
import app.epg3.KeyHandler;
import app.epg3.Schedule;
import app.epg3.SettingsAdapter;
import app.epg3.StaticMenuItem;
import app.epg3.TabStripAdapter;
import app.onboarding.callbacks.ActionRunnable;
import app.settings.panel.ExpandablePanel;
import app.util.AppUtils;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.StaticMenuPreferencesViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StaticMenuPreferencesFragment extends Fragment implements ExpandablePanel {
    public RecyclerView sectionsList;
    public RecyclerView tabsView;
    public SettingsAdapter adapter;
    public TabStripAdapter tabsAdapter;
    public Button resetButton;
    public StaticMenuPreferencesViewModel viewModel;
    /**
     * Counts focus requests. Each new request, and destroying the view, increments it, so any
     * retry carrying an older value does nothing.
     */
    public int focusGeneration;
    /**
     * Index 0 is always the "profile" row, so a row index is one more than the same key's index in
     * menuHolder's key list.
     */
    public final ArrayList<StaticMenuItem> menuItems = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_static_menu_preferences, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewModel = new ViewModelProvider(this).get(StaticMenuPreferencesViewModel.class);
        this.sectionsList = view.findViewById(R.id.recyclerViewStaticMenuSections);
        this.tabsView = view.findViewById(R.id.staticMenuTabs);
        this.resetButton = view.findViewById(R.id.buttonStaticMenuReset);
        // Fails fast when the fragment is not attached.
        requireContext();
        // Two edge items and a 0.5 anchor ratio are passed to the sticky layout manager.
        StickyFocusLinearLayoutManager sectionLayoutManager = new StickyFocusLinearLayoutManager();
        sectionLayoutManager.setEdgeItemCount(2);
        sectionLayoutManager.setAnchorRatio(0.5f);
        this.sectionsList.setLayoutManager(sectionLayoutManager);
        this.sectionsList.setHasFixedSize(true);
        this.sectionsList.setItemAnimator(null);
        SettingsAdapter adapter = new SettingsAdapter(this.menuItems, this);
        this.adapter = adapter;
        this.sectionsList.setAdapter(adapter);
        this.tabsView.setLayoutManager(AppUtils.createStickyLayoutManager(0.38f, requireContext()));
        this.tabsAdapter = new TabStripAdapter(Arrays.asList(Schedule.of(0L, 0L, getString(R.string.ui_tv)), Schedule.of(1L, 1L, getString(R.string.prefs_interface_subsection_vod))), new ForwardingCallback(this, 26));
        this.tabsAdapter.setOnTabKeyListener(new KeyHandler(this, 7));
        this.tabsView.setAdapter(this.tabsAdapter);
        // The tab follows the stored menu type: type 1 selects tab 0, and any other type selects
        // tab 1.
        this.tabsAdapter.selectTab(this.viewModel.menuType == 1 ? 0 : 1);
        this.resetButton.setOnClickListener(new ActionClickListener(this, 1));
        rebuildMenu();
        app.core.AppUtils.applyTextSize(app.core.AppUtils.getTextSizeId(requireContext()), view);
        // The focus task is posted only when this fragment is not nested inside another.
        if (getParentFragment() == null) {
            view.post(new DispatchRunnable(this, 28));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The holder is reloaded and the rows are rebuilt on every resume. The focus task is
        // posted only for a top-level fragment whose view does not already hold focus.
        this.viewModel.loadMenuHolder();
        rebuildMenu();
        if (getParentFragment() != null || this.requireView().hasFocus()) {
            return;
        }
        this.requireView().post(new DispatchRunnable(this, 28));
    }

    @Override
    public final void onDestroyView() {
        // Bumping the generation first cancels any pending focus retry before the views are
        // cleared.
        this.focusGeneration++;
        // Pending reorder items are applied before the view goes away.
        this.viewModel.applyPendingItems();
        this.sectionsList.setAdapter(null);
        this.tabsView.setAdapter(null);
        this.sectionsList = null;
        this.tabsView = null;
        this.adapter = null;
        this.tabsAdapter = null;
        this.resetButton = null;
        super.onDestroyView();
    }

    public final void selectTab(int index) {
        if (index < 0 || index > 1) {
            return;
        }
        // For example, index 1 gives menuType 2. The old type's pending items are applied and the
        // new holder is loaded only when the type really changes. The rows are rebuilt and the
        // first row is focused either way.
        int menuType = index == 0 ? 1 : 2;
        if (this.viewModel.menuType != menuType) {
            this.viewModel.applyPendingItems();
            this.viewModel.menuType = menuType;
            this.viewModel.loadMenuHolder();
        }
        this.tabsAdapter.selectTab(index);
        rebuildMenu();
        focusSection(0);
    }

    public final void onItemClick(int position) {
        if (position < 0 || position >= this.menuItems.size()) {
            return;
        }
        String key = this.menuItems.get(position).key;
        // The "profile" row never starts a reorder and goes to toggleItem instead.
        if ("profile".equals(key)) {
            toggleItem(position, this.menuItems.get(position).hidden);
            return;
        }
        StaticMenuPreferencesViewModel viewModel = this.viewModel;
        if (!"profile".equals(key)) {
            String pendingKey = viewModel.pendingKey;
            // The first select snapshots the key order and marks this key as the one being moved.
            // Selecting the same key again saves the layout and ends reorder mode. Selecting a
            // different key while one is pending changes nothing.
            if (pendingKey == null) {
                viewModel.pendingMenuItems = viewModel.menuHolder.copyKeys();
                viewModel.pendingKey = key;
            } else if (pendingKey.equals(key)) {
                MenuOrderUtils.saveMenuLayout(viewModel.getApplication(), viewModel.menuType, viewModel.menuHolder);
                viewModel.pendingMenuItems = null;
                viewModel.pendingKey = null;
            }
        }
        // The highlight follows the pending key, and indexOfItem gives -1, meaning no highlight,
        // once reorder mode ends.
        this.adapter.setSelectedPosition(indexOfItem(this.viewModel.pendingKey));
        updateResetButton();
    }

    public final boolean moveItem(int position, int keyCode) {
        if (position < 0 || position >= this.menuItems.size()) {
            // Out-of-range positions still report the key as handled, so it does not reach other
            // views.
            return true;
        }
        if (isSelectKey(keyCode)) {
            onItemClick(position);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return cancelReorder();
        }
        // Right toggles visibility only outside reorder mode, but the key is consumed in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.viewModel.pendingKey == null) {
                toggleItem(position, this.menuItems.get(position).hidden);
                return true;
            }
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        int delta = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
        String key = this.viewModel.pendingKey;
        if (key == null) {
            // Outside reorder mode, up on the first row moves focus to the tabs. Otherwise focus
            // moves one row, clamped to the list. For example, down on the last of 5 rows stays at
            // index 4.
            if (position == 0 && delta < 0) {
                focusPreviousTab();
                return true;
            }
            focusSection(Math.max(0, Math.min(this.menuItems.size() - 1, position + delta)));
            return true;
        }
        // fromPosition counts the profile row, while fromIndex does not. For example, the first
        // real key sits at row 1 and index 0, so moving it up gives a toIndex of -1. That move is
        // rejected, which keeps "profile" on top.
        int fromPosition = indexOfItem(key);
        StaticMenuPreferencesViewModel viewModel = this.viewModel;
        if (viewModel.pendingKey != null) {
            ArrayList<String> keys = viewModel.menuHolder.copyKeys();
            int fromIndex = keys.indexOf(viewModel.pendingKey);
            int toIndex = fromIndex + delta;
            if (fromIndex >= 0 && toIndex >= 0 && toIndex < keys.size()) {
                // The holder list is rewritten in place, so the view model sees the new order
                // without having to reload.
                keys.add(toIndex, keys.remove(fromIndex));
                ((ArrayList<String>) viewModel.menuHolder.holder).clear();
                ((ArrayList<String>) viewModel.menuHolder.holder).addAll(keys);
                ArrayList<StaticMenuItem> arrayList = this.menuItems;
                arrayList.add(fromPosition + delta, arrayList.remove(fromPosition));
                this.adapter.notifyItemMoved(fromPosition, fromPosition + delta);
                this.adapter.setSelectedPosition(fromPosition + delta);
                focusSection(indexOfItem(key));
                return true;
            }
        }
        // Moves past either end are ignored but still consumed.
        return true;
    }

    /**
     * A row's hidden flag mirrors whether its key is hidden. Callers pass the current flag, and
     * this flips it.
     */
    public final void toggleItem(int position, boolean selected) {
        // A row that is not toggleable, or any row while a reorder is pending, is only redrawn.
        if (position < 0 || position >= this.menuItems.size()) {
            return;
        }
        StaticMenuItem item = this.menuItems.get(position);
        if (item.toggleable && this.viewModel.pendingKey == null) {
            StaticMenuPreferencesViewModel viewModel = this.viewModel;
            // The "settings" key is never hidden and only shows the toast.
            if (!"settings".equals(item.key)) {
                HashSet<String> hidden = new HashSet<>(((Set<String>) viewModel.menuHolder.store));
                if (selected) {
                    hidden.remove(item.key);
                } else {
                    hidden.add(item.key);
                }
                // At least one of the main categories has to stay visible.
                if (!hidden.contains("tv") || !hidden.contains("films") || !hidden.contains("series")) {
                    if (!selected) {
                        ((Set<String>) viewModel.menuHolder.store).add(item.key);
                    } else {
                        ((Set<String>) viewModel.menuHolder.store).remove(item.key);
                    }
                    MenuOrderUtils.saveMenuLayout(viewModel.getApplication(), viewModel.menuType, viewModel.menuHolder);
                } else {
                    PlaylistUtils.makeToast(requireContext(), R.string.toast_static_menu_keep_one_category, 0).show();
                }
            } else {
                PlaylistUtils.makeToast(requireContext(), R.string.toast_static_menu_keep_one_category, 0).show();
            }
            // The row's flag is re-read from the store, so it matches what was actually saved even
            // when the change was refused.
            item.hidden = ((Set<String>) this.viewModel.menuHolder.store).contains(item.key);
            this.adapter.notifyItemChanged(position);
            updateResetButton();
            return;
        }
        this.adapter.notifyItemChanged(position);
    }

    public final void addItem(String key) {
        String label;
        switch (key) {
            case "tv":
                label = getString(R.string.ui_tv);
                break;
            case "films":
                label = getString(R.string.ui_movies);
                break;
            case "series":
                label = getString(R.string.ui_series);
                break;
            case "favorites":
                label = getString(R.string.ui_favorites);
                break;
            case "history":
                label = getString(R.string.ui_history);
                break;
            case "sports":
                label = getString(R.string.tv_my_wave_section_sports);
                break;
            case "mywave_tv":
                label = getString(R.string.ui_my_wave_tv);
                break;
            case "mywave_vod":
                label = getString(R.string.ui_my_wave_vod);
                break;
            case "search":
                label = getString(R.string.ui_search);
                break;
            case "settings":
                label = getString(R.string.ui_parametres);
                break;
            default:
                // Any key not listed, including "profile", gets the profile label.
                label = getString(R.string.text_profil);
                break;
        }
        // Each row's hidden flag comes from the store, and "settings" and "profile" are passed
        // different flags from the other keys.
        this.menuItems.add(new StaticMenuItem(key, label, ((Set<String>) this.viewModel.menuHolder.store).contains(key), !"settings".equals(key), !"profile".equals(key)));
    }

    public final void rebuildMenu() {
        this.menuItems.clear();
        addItem("profile");
        ArrayList<String> values = this.viewModel.menuHolder.copyKeys();
        for (String s : values) {
            addItem(s);
        }
        // With no pending key, indexOfItem(null) returns -1, which clears the highlight.
        this.adapter.setSelectedPosition(indexOfItem(this.viewModel.pendingKey));
        this.adapter.notifyDataSetChanged();
        updateResetButton();
    }

    public final void updateResetButton() {
        StaticMenuPreferencesViewModel viewModel = this.viewModel;
        boolean resetAvailable;
        if (viewModel.pendingKey == null) {
            ArrayList<String> keys = viewModel.menuHolder.copyKeys();
            int menuType = viewModel.menuType;
            // For menu type 1, the default order is compared without "history".
            ArrayList<String> defaults = new ArrayList<>(MenuOrderUtils.DEFAULT_MENU_ORDER);
            resetAvailable = true;
            if (menuType == 1) {
                defaults.remove("history");
            }
            // Reset stays disabled during a reorder, or when the order already equals the default
            // and no key is hidden. For example, on type 1 with the default order minus "history"
            // and an empty hidden set, the button is disabled.
            if (keys.equals(defaults) && new HashSet<>(((Set<String>) viewModel.menuHolder.store)).isEmpty()) {
                resetAvailable = false;
            }
        } else {
            resetAvailable = false;
        }
        this.resetButton.setEnabled(resetAvailable);
    }

    @Override
    public final boolean isExpanded() {
        // Returns true only when a pending reorder was actually cancelled.
        return cancelReorder();
    }

    @Override
    public final View getView2() {
        // Returns the selected tab's item view, or null once the view has been destroyed or the
        // tab is not laid out.
        return this.tabsView != null ? this.tabsView.getLayoutManager().findViewByPosition(this.tabsAdapter.selectedIndex) : null;
    }

    @Override
    public final boolean isVisibleOnScreen() {
        // Always sends focus back to the selected tab and reports true.
        focusPreviousTab();
        return true;
    }

    @Override
    public final void collapse() {
        cancelReorder();
    }

    public final int indexOfItem(String key) {
        for (int i = 0; i < this.menuItems.size(); i++) {
            // Returns -1 for a null key or a key that is not in the list.
            if (this.menuItems.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean cancelReorder() {
        if (this.viewModel != null && this.viewModel.pendingKey != null) {
            // The key is captured before applyPendingItems clears it, so focus can return to that
            // row after the rebuild.
            String movedKey = this.viewModel.pendingKey;
            this.viewModel.applyPendingItems();
            rebuildMenu();
            focusSection(indexOfItem(movedKey));
            return true;
        }
        return false;
    }

    public final void focusSection(int position) {
        if (this.sectionsList != null && position >= 0 && position < this.menuItems.size()) {
            int generation = ++this.focusGeneration;
            focusWithRetry(this.sectionsList, position, generation, 0);
        }
    }

    public final void focusPreviousTab() {
        if (this.tabsView != null && this.tabsAdapter != null && isResumed()) {
            int generation = ++this.focusGeneration;
            focusWithRetry(this.tabsView, this.tabsAdapter.selectedIndex, generation, 0);
        }
    }

    public final void focusWithRetry(RecyclerView view, int position, int generation, int attempt) {
        // A retry stops once its view has been replaced or destroyed, a newer focus request has
        // started, or the fragment is not resumed.
        if ((view == this.sectionsList || view == this.tabsView) && generation == this.focusGeneration && isResumed()) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
            // Focus succeeds only when the holder exists, the layout is not being computed and the
            // list is shown. After attempt 3 the method gives up without retrying.
            if ((!view.isComputingLayout() && holder != null && view.isShown() && holder.itemView.requestFocus()) || attempt >= 3) {
                return;
            }
            // The list scrolls so the row gets created, and a retry task carrying the same
            // generation and attempt count is posted 50 ms later.
            view.scrollToPosition(position);
            view.postDelayed(new ActionRunnable(this, view, position, generation, attempt, 2), 50L);
        }
    }

    @Override
    public final boolean isAnimating() {
        // The value 23 is KEYCODE_DPAD_CENTER, so this handles a select press.
        return handleKeyEvent(23);
    }

    @Override
    public final boolean isItemEnabled(int keyCode) {
        return handleKeyEvent(keyCode);
    }

    public final boolean handleKeyEvent(int keyCode) {
        if (getView() == null || this.viewModel == null) {
            return false;
        }
        View focused = getView().findFocus();
        RecyclerView.ViewHolder holder = null;
        if (focused != null) {
            RecyclerView recyclerView = this.sectionsList;
            // Only a focused view inside a section row is sent on to moveItem.
            View findCompatibleHolder = recyclerView.findContainingItemView(focused);
            if (findCompatibleHolder != null) {
                holder = recyclerView.getChildViewHolder(findCompatibleHolder);
            }
        }
        if (holder != null) {
            return moveItem(holder.getBindingAdapterPosition(), keyCode);
        }
        if (this.tabsView.hasFocus()) {
            // The loop climbs from the focused view to the direct child of the tab strip, whose
            // layout params give the tab position.
            while (focused != null && focused.getParent() != this.tabsView) {
                if (focused.getParent() instanceof View) {
                    focused = (View) focused.getParent();
                } else {
                    focused = null;
                }
            }
            if (focused == null) {
                return false;
            }
            int position = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
            // Left on the second tab focuses the first, and right on the first tab focuses the
            // second. These keys are consumed even when the target tab is not laid out.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position > 0) {
                View firstTab = this.tabsView.getLayoutManager().findViewByPosition(0);
                if (firstTab != null) {
                    firstTab.requestFocus();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == 0) {
                View secondTab = this.tabsView.getLayoutManager().findViewByPosition(1);
                if (secondTab != null) {
                    secondTab.requestFocus();
                    return true;
                }
            } else {
                if (isSelectKey(keyCode)) {
                    selectTab(position);
                    return true;
                }
                return handleTabKey(keyCode, focused);
            }
            return true;
        } else if (focused == this.resetButton) {
            if (isSelectKey(keyCode)) {
                this.resetButton.performClick();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                focusPreviousTab();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                focusSection(0);
                return true;
            }
            // From the reset button, up and right are consumed without moving focus, and any other
            // key is not handled.
            return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return false;
        }
    }

    public final boolean handleTabKey(int keyCode, View focused) {
        int position = ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition();
        // Down selects the tab, which rebuilds the rows and focuses the first one.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            selectTab(position);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        } else {
            // Right on the second tab goes to the reset button only if it is enabled, but the key
            // is consumed either way.
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || position != 1) {
                return false;
            }
            if (this.resetButton.isEnabled()) {
                this.resetButton.requestFocus();
            }
            return true;
        }
    }

    public static boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

}
