/*
 * Shows a vertical tab strip for films, series and TV channels and, for the selected tab, swaps a
 * fresh GroupVisibilityListFragment into the container. The child list writes a focus state back
 * into listState, and updateHelpText turns that state into the help line under the screen. Picking
 * the tab that is already selected does not reload the list; it moves focus into it instead.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.DispatchRunnable;
import app.epg3.IndexListener;
import app.epg3.KeyHandler;
import app.epg3.Schedule;
import app.epg3.TabStripAdapter;
import app.epg3.VisibilityInteractionListener;
import app.jaldavik.JaldaVik;
import app.theme2.ThemeHelper;
import app.ui.PositionSupplier;
import app.util.AppUtils;

import app.core.ScrollEdgeFade;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

// Fragment for managing group visibility
public class GroupVisibilityFragment extends Fragment implements IndexListener, VisibilityInteractionListener {

    /**
     * Holds the tab items; its layout manager is queried to restore focus on the selected tab.
     */
    public RecyclerView tabRecyclerView;
    public TabStripAdapter tabAdapter;
    /**
     * Three entries, so tab positions run 0 to 2, and each position is also passed as the list's
     * "type" argument.
     */
    public ArrayList<Schedule> tabItems;
    /**
     * Replaced on every tab change, so it always points at the list currently in the container.
     */
    public GroupVisibilityListFragment listFragment;

    /**
     * Index of the highlighted tab; onIndexChanged compares against it to tell a re-selection from
     * a tab change.
     */
    public int selectedTab = 0;

    /**
     * Single help line whose text is picked by updateHelpText from listState.
     */
    public TextView helpText;
    // Help state: 1 tabs, 2 parental, 3 toggle all, 4 item, 5 container, 6 empty list
    public int listState = 1;

    /**
     * Builds the tabs, wires selection and D-pad keys, then loads the list for selectedTab before
     * the view is returned.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_visibility, container, false);

        tabRecyclerView = view.findViewById(R.id.tabsRecyclerViewVisibility);
        helpText = view.findViewById(R.id.tvHelpInfoVisibility);

        // Initialize tabs
        tabItems = new ArrayList<>();
        // The first two arguments of each tab equal its position.
        tabItems.add(Schedule.of(0L, 0L,
                getString(R.string.tab_films)));
        tabItems.add(Schedule.of(1L, 1L,
                getString(R.string.tab_series)));
        tabItems.add(Schedule.of(2L, 2L,
                getString(R.string.tab_chaines_tv)));

        // This fragment is passed as the IndexListener, so tab selection arrives in
        // onIndexChanged.
        tabAdapter = new TabStripAdapter(tabItems, this);
        // Use 38% of screen for tabs
        tabRecyclerView.setLayoutManager(AppUtils.createStickyLayoutManager(0.38f, requireContext()));
        // Effet de fondu en haut et en bas des onglets (24dp) avec résolution du thème
        int tabBgColor = ThemeHelper.resolveColorResource(R.color.Settings_background_dark, requireContext());
        ScrollEdgeFade.applyFadingEdge(tabRecyclerView, 24f, tabBgColor);
        tabRecyclerView.setAdapter(tabAdapter);
        // Highlights selectedTab before the list is shown so the strip and the list agree, also
        // when the view is recreated with a later tab.
        tabAdapter.selectTab(selectedTab);

        // The same handler serves key events on the tab items and on the strip itself.
        KeyHandler keyHandler = new KeyHandler(this, 1);
        tabAdapter.setOnTabKeyListener(keyHandler);
        tabRecyclerView.setOnKeyListener(keyHandler);

        // Loads the list synchronously, so listFragment is set before the view is returned.
        showGroupList(selectedTab);
        // Runs the task on the main thread after the current pass, once the view is queued for
        // attachment.
        view.post(new DispatchRunnable(this, 19));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-applies the help text for whatever listState the list left while this screen was
        // away.
        updateHelpText();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup content = (ViewGroup) view;

        PositionSupplier positionSupplier = new PositionSupplier(this, 3);
        View playlistSelector = requireActivity().findViewById(R.id.managementPlaylistSelector);
        // The playlist selector lives in the host activity; without it the JaldaVik setup is
        // skipped.
        if (playlistSelector != null) {
            new JaldaVik(this, content, playlistSelector, tabRecyclerView, positionSupplier);
        }
    }

    /**
     * Example: tab 1 is selected and the list is resumed; pressing it again calls
     * focusNextControl, and when no control takes focus the list view gets it with state 6 if
     * items is empty, else 5. Any other index becomes the new selection and rebuilds the list.
     */
    @Override
    public final void onIndexChanged(int i) {
        if (i == selectedTab && listFragment != null && listFragment.isResumed()) {
            if (!listFragment.focusNextControl()) {
                View list = listFragment.groupRecyclerView;
                if (list != null) {
                    list.requestFocus();
                    listFragment.setVisibilityState(listFragment.items.isEmpty() ? 6 : 5);
                }
            }
            return;
        }

        selectedTab = i;
        tabAdapter.selectTab(i);
        showGroupList(i);
    }

    /**
     * Always creates a new list fragment, so the list's state is rebuilt for the new type.
     */
    public final void showGroupList(int type) {
        listFragment = new GroupVisibilityListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        listFragment.setArguments(args);
        listFragment.setInteractionListener(this);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainerVisibility, listFragment, null);
        // Commits immediately and also after state is saved, so the new list is attached before
        // the help state is reset.
        transaction.commitNowAllowingStateLoss();

        // A new list starts with focus on the tabs, hence the tab help state.
        listState = 1;
        updateHelpText();
    }

    public final void updateHelpText() {
        // getString needs an attached context, so nothing is updated once the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        int resId;
        switch (listState) {
            case 3:
                resId = R.string.help_visibility_toggle_all;
                break;
            case 2:
                resId = R.string.help_visibility_parental;
                break;
            case 4:
                resId = R.string.help_visibility_item;
                break;
            case 5:
                resId = R.string.help_visibility_container;
                break;
            case 6:
                resId = R.string.help_visibility_empty;
                break;
            // Covers state 1 and any value outside 2 to 6.
            default:
                resId = R.string.help_visibility_tabs;
        }
        helpText.setText(getString(resId));
    }

}
