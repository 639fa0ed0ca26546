/*
 * Rebuilds the channel visibility management tabs from a loaded group list, then chooses the
 * selected group and moves focus. It first discards results that isStillCurrent rejects, then
 * fills the fragment's channels with an optional synthetic favourites group plus LIVE groups,
 * mirrors them into categories as tabs behind a fixed name-rules tab, and picks selectedGroupId.
 * With no groups it installs an empty list fragment; otherwise it selects the tab and may post a
 * focus request. It changes the fragment's lists and adapters directly, so it must run on the main
 * thread.
 */
package app.epg3;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.jaldavik.JaldaVik;

import java.util.List;

public final class ChannelVisibilityUpdater implements Runnable {
    public final ChannelVisibilityManagementFragment fragment;
    public final int index;
    public final long playlistId;
    public final long userId;
    public final View view;
    public final List groups;
    public final boolean stalker;
    public final boolean includeFavorites;

    public ChannelVisibilityUpdater(ChannelVisibilityManagementFragment fragment,
             View view,
             int index,
             long playlistId,
             long userId,
             boolean stalker,
             List groups,
             boolean includeFavorites) {
        this.fragment = fragment;
        this.view = view;
        this.index = index;
        this.playlistId = playlistId;
        this.userId = userId;
        this.stalker = stalker;
        this.groups = groups;
        this.includeFavorites = includeFavorites;
    }

    @Override
    public final void run() {
        ChannelVisibilityManagementFragment f = fragment;
        // Returns with nothing changed unless isStillCurrent accepts the index, playlist, user and
        // view captured at construction.
        if (!f.isStillCurrent(index, playlistId, userId, view)) {
            return;
        }
        // Stalker playlists show the unavailable state and build no tabs.
        if (stalker) {
            f.showEmptyState(R.string.help_channel_visibility_stalker_unavailable);
            return;
        }
        // Both lists are cleared first so a repeated run does not duplicate entries.
        f.channels.clear();
        f.categories.clear();
        boolean includeFavoritesBoolean = includeFavorites;
        if (includeFavoritesBoolean) {
            // The synthetic favourites group uses id -999 and the lowest possible order, and sits
            // at index 0 of channels; the selection below relies on that when it reads index 1 as
            // the first real group.
            GroupEntity favoritesGroup = new GroupEntity();
            favoritesGroup.id = -999L;
            favoritesGroup.playlistId = f.playlistId;
            favoritesGroup.userId = f.categoryId;
            favoritesGroup.type = "LIVE";
            String favoritesLabel = f.getString(R.string.tab_chaines_favorites);
            favoritesGroup.customName = favoritesGroup.originalName = favoritesLabel;
            favoritesGroup.isVisible = true;
            favoritesGroup.order = Integer.MIN_VALUE;
            f.channels.add(favoritesGroup);
        }
        List<GroupEntity> groupEntities = groups;
        for (GroupEntity g : groupEntities) {
            // Keeps only groups whose type is LIVE, ignoring case, and skips any group
            // AppUtils.isAllLiveGroup matches.
            if ("LIVE".equalsIgnoreCase(g.getType()) && !AppUtils.isAllLiveGroup(g)) {
                f.channels.add(g);
            }
        }
        for (Object item : f.channels) {
            GroupEntity g = (GroupEntity) item;
            // Falls back to the original name when the custom name is null or empty.
            String title = g.getCustomName() != null && !g.getCustomName().isEmpty() ? g.getCustomName() : g.getOriginalName();
            f.categories.add(Schedule.of(g.getId(), g.getId(), title));
        }
        String nameRulesLabel = f.getString(R.string.name_rules_tab_title);
        // Inserted at position 0 after the loop, so every group tab shifts right by one;
        // findTabIndex is only called after this insert.
        f.categories.add(0, new Schedule(nameRulesLabel, -1500L, 2, -1500L));
        int existingTabIndex = f.findTabIndex(f.selectedGroupId);
        long newSelectedId;
        // Example: price false, favourites included and -999 selected, with channels [favourites,
        // A, B], selects A; with only favourites present, index 0 is read, which exists because
        // favourites was added above.
        if (!f.price && includeFavoritesBoolean && f.selectedGroupId == -999L) {
            if (f.channels.size() > 1) {
                GroupEntity g = (GroupEntity) f.channels.get(1);
                newSelectedId = g.getId();
            } else {
                GroupEntity g = (GroupEntity) f.channels.get(0);
                newSelectedId = g.getId();
            }
        } else if (existingTabIndex >= 0) {
            newSelectedId = f.selectedGroupId;
        } else if (includeFavoritesBoolean && f.price) {
            newSelectedId = -999L;
        } else if (!f.channels.isEmpty()) {
            if (includeFavoritesBoolean && f.channels.size() > 1) {
                GroupEntity g = (GroupEntity) f.channels.get(1);
                newSelectedId = g.getId();
            } else {
                GroupEntity g = (GroupEntity) f.channels.get(0);
                newSelectedId = g.getId();
            }
        } else {
            // No favourites and no LIVE groups leave no selection.
            newSelectedId = -1L;
        }
        f.selectedGroupId = newSelectedId;
        int i = f.findTabIndex(newSelectedId);
        // An id with no tab selects tab 0, the name-rules tab.
        f.tabAdapter.selectTab(i >= 0 ? i : 0);
        f.tabAdapter.notifyDataSetChanged();
        if (f.channels.isEmpty()) {
            f.setHelpText(R.string.help_channel_visibility_no_group);
            FragmentManager childFragmentManager = f.getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            long managedUserId = f.categoryId;
            // Passes group -1 to the list fragment; commitNow applies the replace before
            // JaldaVik.beginTransition runs.
            transaction.replace(R.id.channelListContainer, ChannelVisibilityListFragment.newInstance(-1L, managedUserId, f.playlistId), null);
            transaction.commitNow();
            JaldaVik.beginTransition(f, managedUserId, f.playlistId);
            return;
        }
        // When the selected id has no tab, the first selectable tab is used instead of the
        // name-rules tab.
        int i2 = i >= 0 ? i : f.findFirstSelectableTab();
        f.selectTab(i2, true);
        View focused = f.requireActivity().getCurrentFocus();
        JaldaVik switcher = JaldaVik.fromFragment(f);
        // Focus is left alone while the JaldaVik overlay is active.
        if (switcher != null && switcher.overlay.active) {
            return;
        }
        // Focus is not taken away from the playlist selector.
        boolean needsFocus = (focused == null || focused.getId() != R.id.managementPlaylistSelector);
        if (needsFocus && f.tabsRecycler != null) {
            int idx = f.findTabIndex(f.selectedGroupId);
            if (idx < 0) {
                idx = f.findFirstSelectableTab();
            }
            int finalIdx = idx;
            // Posting defers the focus request to a later message on the tab list's queue instead
            // of running it inside this update.
            f.tabsRecycler.post(new androidx.media3.effect.ViewActionTask(f, finalIdx, 14));
        }
    }
}
