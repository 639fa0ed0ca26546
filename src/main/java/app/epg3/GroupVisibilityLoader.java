/*
 * Loads the visibility list of a playlist's groups on a worker thread and hands the result to the
 * UI thread, with kind choosing the step. Kind 0 reads the playlist menu for the fragment's
 * content type and merges stored visibility and lock flags into one ItemSnapshot per group. It
 * posts them through ResultUpdateTask, or posts this class again as kind 1 when loading fails.
 * Kind 1 shows the error state and any other kind reloads. Each step checks that its request id is
 * still the fragment's latest, so an older, slower load never overwrites a newer one.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;
import app.groupmenu.MenuSnapshot;
import app.groupmenu.Playlist;
import app.jaldavik.JaldaVik;
import app.ui.ResultUpdateTask;
import stalker.CategoryRefresher;
import app.core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import app.core.PlaylistUtils;

public final class GroupVisibilityLoader implements Runnable {

    public final int kind;
    public final GroupVisibilityListFragment fragment;
    /**
     * Value of the fragment's request counter when the load began; it is compared with the counter
     * before any result is shown.
     */
    public final int requestId;
    public final long playlistId;
    public final long categoryId;

    /**
     * This constructor always builds kind 0, the loading step.
     */
    public GroupVisibilityLoader(GroupVisibilityListFragment groupVisibilityListFragment, long playlistId, long categoryId, int requestId) {
        this.kind = 0;
        this.fragment = groupVisibilityListFragment;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
        this.requestId = requestId;
    }

    public GroupVisibilityLoader(GroupVisibilityListFragment groupVisibilityListFragment, int requestId, long playlistId, long categoryId, int kind) {
        this.kind = kind;
        this.fragment = groupVisibilityListFragment;
        this.requestId = requestId;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                long        playlistId = this.playlistId;
                long        categoryId = this.categoryId;
                int         requestId  = this.requestId;
                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                AtomicInteger atomicInteger = groupVisibilityListFragment.requestCounter;
                String contentType;
                // Group types 0, 1 and 2 map to VOD, SERIE and LIVE; any other type posts
                // GroupVisibilityTask kind 2 and loads nothing.
                switch (groupVisibilityListFragment.groupType) {
                    case 0:
                        contentType = "VOD";
                        break;
                    case 1:
                        contentType = "SERIE";
                        break;
                    case 2:
                        contentType = "LIVE";
                        break;
                    default:
                        if (groupVisibilityListFragment.getActivity() != null) {
                            groupVisibilityListFragment.getActivity().runOnUiThread(new GroupVisibilityTask(groupVisibilityListFragment, 2));
                            return;
                        }
                        return;
                }
                try {
                    // get() blocks this worker thread until the menu lookup finishes, and any
                    // failure lands in the catch below.
                    MenuSnapshot menuSnapshot = ((Playlist) groupVisibilityListFragment.contentRepository.getMenuAsync(playlistId, contentType).get()).findItemByPlaylistId(categoryId);
                    // For Stalker playlists a category refresh also starts, and its completion
                    // goes to GroupFragmentResultConsumer; the list is still built right away from
                    // the current menu.
                    if (menuSnapshot != null && AppUtils.isStalkerPlaylist(MenuSnapshot.copyPlaylist(menuSnapshot.playlist))) {
                        CategoryRefresher.requestRefresh(playlistId, categoryId, MyApplication.appContext(), contentType)
                                .whenComplete(new GroupFragmentResultConsumer(groupVisibilityListFragment, requestId, playlistId, categoryId, 1));
                    }
                    // A missing menu entry gives an empty list, so no groups are shown instead of
                    // the load failing.
                    List copyGroups = menuSnapshot != null ? MenuSnapshot.copyGroups(menuSnapshot.groups) : Collections.emptyList();
                    boolean isStalker = true;
                    if (menuSnapshot == null || !AppUtils.isStalkerPlaylist(MenuSnapshot.copyPlaylist(menuSnapshot.playlist))) {
                        isStalker = false;
                    }
                    Map visibilityMap = groupVisibilityListFragment.visibilityDao.findVisibilityByUser(playlistId);
                    LinkedHashMap lockedGroups = groupVisibilityListFragment.lockDao.getLockMap(playlistId, categoryId);
                    ArrayList arrayList = new ArrayList();
                    Iterator iterator = copyGroups.iterator();
                    while (iterator.hasNext()) {
                        GroupEntity groupEntity = (GroupEntity) iterator.next();
                        // A stored visibility overrides the group's own flag, and without a stored
                        // entry the group's default applies.
                        Boolean storedVisibility = (Boolean) visibilityMap.get(groupEntity.getId());
                        boolean visible = storedVisibility != null ? storedVisibility.booleanValue() : groupEntity.isVisible();
                        // A null or empty custom name falls back to the original name; custom ""
                        // with original "Sports" gives "Sports".
                        String displayName = (groupEntity.getCustomName() == null || groupEntity.getCustomName().isEmpty()) ? groupEntity.getOriginalName() : groupEntity.getCustomName();
                        int state = groupVisibilityListFragment.computeVisibility(menuSnapshot, groupEntity, isStalker, playlistId, categoryId);
                        // Only an explicit TRUE in the lock map marks a group as locked; null or
                        // FALSE leaves it unlocked.
                        boolean locked = Boolean.TRUE.equals(lockedGroups.get(groupEntity.getId()));
                        long groupId = groupEntity.getId();
                        boolean isCustom = groupEntity.isCustom();
                        String accentColor = groupEntity.getAccentColor();
                        // The snapshot fields are reused under other names: visible holds the lock
                        // flag, count the computed state, pinned the custom flag and url the
                        // accent color.
                        ItemSnapshot itemSnapshot = new ItemSnapshot();
                        itemSnapshot.id = groupId;
                        itemSnapshot.title = displayName;
                        itemSnapshot.enabled = visible;
                        itemSnapshot.visible = locked;
                        itemSnapshot.count = state;
                        itemSnapshot.pinned = isCustom;
                        itemSnapshot.url = accentColor;
                        arrayList.add(itemSnapshot);
                    }
                    arrayList.size();
                    // Posted only while this is still the latest request and the fragment is
                    // attached to an activity; otherwise the result is dropped.
                    if (requestId == atomicInteger.get() && groupVisibilityListFragment.isAdded() && groupVisibilityListFragment.getActivity() != null) {
                        groupVisibilityListFragment.requireActivity().runOnUiThread(new ResultUpdateTask(groupVisibilityListFragment, requestId, playlistId, categoryId, lockedGroups, arrayList, 1));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                }
                // Any failure while loading is reported on the UI thread
                if (requestId == atomicInteger.get() && groupVisibilityListFragment.getActivity() != null) {
                    groupVisibilityListFragment.getActivity().runOnUiThread(new GroupVisibilityLoader(groupVisibilityListFragment, requestId, playlistId, categoryId, 1));
                } else {
                    View rootView = groupVisibilityListFragment.getView();
                    if (rootView != null) {
                        rootView.post(new GroupVisibilityTask(groupVisibilityListFragment, 3));
                    }
                }
                return;
            case 1:
                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                // Checked again on the UI thread, because a newer request may have started after
                // this step was posted.
                if (groupVisibilityListFragment2.isCurrentRequest(this.requestId, this.playlistId, this.categoryId)) {
                    groupVisibilityListFragment2.items.clear();
                    groupVisibilityListFragment2.adapter.notifyDataSetChanged();
                    PlaylistUtils.makeWaveToast(groupVisibilityListFragment2.getContext(), groupVisibilityListFragment2.getString(R.string.toast_erreur_chargement_groupes), 0).show();
                    groupVisibilityListFragment2.updateToggleButton();
                    groupVisibilityListFragment2.setVisibilityState(6);
                    JaldaVik.beginTransition(groupVisibilityListFragment2, this.playlistId, this.categoryId);
                    return;
                }
                return;
            default:
                GroupVisibilityListFragment groupVisibilityListFragment3 = this.fragment;
                // Besides the request id, the fragment's playlist and category must still be the
                // ones this step was created for before it loads again.
                if (this.requestId == groupVisibilityListFragment3.requestCounter.get() && groupVisibilityListFragment3.playlistId == this.playlistId && groupVisibilityListFragment3.categoryId == this.categoryId) {
                    groupVisibilityListFragment3.loadVisibility();
                    return;
                }
                return;
        }
    }
}
