/*
 * Background lookups for the films screen that decide which content group to open and then post
 * the outcome to the UI thread. The constructor used sets kind. Kind 0 finds a group by name for a
 * content type. Kind 1 picks a default visible VOD or series group for a playlist. Kind 2 loads
 * the group list for the screen. Each branch reads the database and the activity's DAOs, then ends
 * by posting either a result task or a fallback task with runOnUiThread.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import app.cache2.ResultMapper;
import app.content.DeferredAction;
import app.content.DispatchTask;
import app.content.IntKeyExtractor;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import app.core.AppUtils;

public final class GroupLookupTask implements Runnable  {
    public final int kind;
    public final FilmsActivity activity;
    public final long playlistId;
    public final long groupId;
    public final String contentType;
    public final long itemId;
    public final String name;

    /**
     * Builds a kind 1 task. run uses itemId as the user key for visibility and name as the
     * preferred kind, 'series' or 'films'.
     */
    public GroupLookupTask(FilmsActivity activity, long playlistId, long groupId, String contentType, long itemId, String name) {
        this.kind = 1;
        this.activity = activity;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.contentType = contentType;
        this.itemId = itemId;
        this.name = name;
    }

    /**
     * Builds a kind 2 task. run loads the groups with getGroupsForList and forwards every field,
     * plus the list, to the UI thread.
     */
    public GroupLookupTask(FilmsActivity activity, String contentType, long playlistId, long groupId, long itemId, String name) {
        this.kind = 2;
        this.activity = activity;
        this.contentType = contentType;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.itemId = itemId;
        this.name = name;
    }

    /**
     * Builds a kind 0 task. name is the group name to find, and groupId is the user key for the
     * visibility query.
     */
    public GroupLookupTask(FilmsActivity activity, String contentType, long playlistId, long groupId, String name, long itemId) {
        this.kind = 0;
        this.activity = activity;
        this.contentType = contentType;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.name = name;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String name = this.name;
        switch (i) {
            case 0: {
                FilmsActivity filmsActivity = this.activity;
                long playlistId = this.playlistId;
                long groupId = this.groupId;
                String contentType = this.contentType;
                // typeKey is the type form of contentType, and only the groupDao query by name and
                // type uses it.
                String typeKey = FilmsActivity.toContentType(contentType);
                GroupEntity groupEntity = null;
                try {
                    AppDatabase database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    // When isStalkerPlaylist is true, the loaded groups are matched in memory.
                    // Other playlists are queried through groupDao.
                    if (AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                        ArrayList groups = filmsActivity.loadGroupsForType(database, contentType, groupId, playlistId, null);
                        // An empty or null name leaves groupEntity null, so the run ends with the
                        // fallback task.
                        if (!TextUtils.isEmpty(name)) {
                            String trimmedName = name.trim();
                            int size = groups.size();
                            int index = 0;
                            // Matching ignores case and surrounding spaces, and for each candidate
                            // checks the custom name before the original one. The first hit wins;
                            // for example, name ' Action ' matches a group whose custom name is
                            // 'action'.
                            while (index < size) {
                                GroupEntity candidate = (GroupEntity) groups.get(index);
                                index++;
                                if (candidate == null) {
                                    continue;
                                }
                                String customName = candidate.getCustomName();
                                if (!TextUtils.isEmpty(customName) && trimmedName.equalsIgnoreCase(customName.trim())) {
                                    groupEntity = candidate;
                                    break;
                                }
                                String originalName = candidate.getOriginalName();
                                if (!TextUtils.isEmpty(originalName) && trimmedName.equalsIgnoreCase(originalName.trim())) {
                                    groupEntity = candidate;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Three queries are tried in order (name and type, then custom name, then
                        // category id) and stop at the first non-null result.
                        groupEntity = filmsActivity.groupDao.findGroupForType(playlistId, name, typeKey);
                        if (groupEntity == null) {
                            groupEntity = filmsActivity.groupDao.findGroupByCustomName(playlistId, name);
                        }
                        if (groupEntity == null) {
                            groupEntity = filmsActivity.groupDao.findGroupByCategoryId(playlistId, name);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the lookup counts as not found, so the UI thread still gets
                    // the fallback task.
                    groupEntity = null;
                }
                long itemId = this.itemId;
                if (groupEntity != null) {
                    String type = groupEntity.getType();
                    boolean z = true;
                    // The group's type must fit the requested content. 'films' accepts VOD,
                    // 'series' accepts SERIE, and in every other case the two strings must be
                    // equal, ignoring case.
                    if (!("films".equalsIgnoreCase(contentType) && "VOD".equalsIgnoreCase(type)) &&
                        !("series".equalsIgnoreCase(contentType) && "SERIE".equalsIgnoreCase(type))) {
                        if (!contentType.equalsIgnoreCase(type)) {
                            z = false;
                        }
                    }
                    if (z) {
                        // A per-user visibility entry keyed by the group's id overrides the
                        // group's own visible flag. Without an entry, isVisible decides.
                        Boolean bool = (Boolean) filmsActivity.groupVisibilityDao.findVisibilityByUser(groupId).get(groupEntity.getId());
                        boolean visible = bool != null ? bool.booleanValue() : groupEntity.isVisible();
                        // Custom groups are offered only to a logged-in user.
                        if (visible && (!groupEntity.isCustom() || filmsActivity.isLoggedIn())) {
                            String displayName = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
                            String groupType = groupEntity.getType();
                            String filterName = FilmsActivity.toFilterName(groupEntity.getType());
                            // A usable match is opened on the UI thread through a DispatchTask,
                            // with the filter name taken from the group's type.
                            filmsActivity.runOnUiThread(new DispatchTask(filmsActivity, itemId, contentType, groupEntity, filterName, 4));
                            return;
                        }
                    }
                }
                // Reached when no group was found, its type did not fit, or it is hidden or custom
                // while logged out; FilmGroupActionTask mode 1 then runs on the UI thread.
                filmsActivity.runOnUiThread(new FilmGroupActionTask(filmsActivity, itemId, contentType, 1));
                return;
            }

            case 1: {
                FilmsActivity filmsActivity = this.activity;
                GroupDao groupDao = filmsActivity.groupDao;
                long playlistId = this.playlistId;
                // Starts from the visible groups stored for the playlist. When isStalkerPlaylist
                // is true, this list is replaced by one built from the catalog store below.
                ArrayList groups = groupDao.getVisibleGroups(playlistId);
                PlaylistEntity playlist = AppDatabase.getInstance(filmsActivity.getApplicationContext()).playlistDao().findByKey(playlistId);
                if (AppUtils.isStalkerPlaylist(playlist)) {
                    ArrayList stalkerGroups = new ArrayList();
                    // The store is looked up in CatalogRegistry first and created only when it is
                    // absent.
                    PlaylistStore store = CatalogRegistry.find(playlistId);
                    boolean storeLoaded = true;
                    if (store == null) {
                        try {
                            store = CatalogRegistry.getOrCreate(filmsActivity.getApplicationContext(), playlistId);
                        } catch (Exception e) {
                            // Fall back to the stored VOD and series groups of this playlist
                            HashSet seenIds = new HashSet();
                            int size = groups.size();
                            int index = 0;
                            while (index < size) {
                                GroupEntity group = (GroupEntity) groups.get(index);
                                index++;
                                boolean isVod = FilmsActivity.matchesPlaylistAndType(playlistId, group, "VOD");
                                boolean isSeries = FilmsActivity.matchesPlaylistAndType(playlistId, group, "SERIE");
                                if ((isVod || isSeries) && seenIds.add(group.getId())) {
                                    stalkerGroups.add(group);
                                }
                            }
                            // A false storeLoaded skips the catalog merge, since store is still
                            // null here.
                            storeLoaded = false;
                        }
                    }
                    if (storeLoaded) {
                        // VOD entries are added before series entries. For each type,
                        // buildGroupList gets the store's categories together with the stored
                        // groups.
                        stalkerGroups.addAll(FilmsActivity.buildGroupList(playlistId, "VOD", store.getCategories("VOD"), groups, true));
                        stalkerGroups.addAll(FilmsActivity.buildGroupList(playlistId, "SERIE", store.getCategories("SERIE"), groups, true));
                    }
                    // Orders by the int key from IntKeyExtractor(20). List.sort is stable, so
                    // equal keys keep VOD-before-series order.
                    stalkerGroups.sort(Comparator.comparingInt(new IntKeyExtractor(20)));
                    groups = stalkerGroups;
                }
                // An empty list skips selection and posts FilmGroupActionTask mode 2.
                boolean empty = groups.isEmpty();
                long groupId = this.groupId;
                String contentType = this.contentType;
                if (!empty) {
                    GroupVisibilityDao visibilityDao = filmsActivity.groupVisibilityDao;
                    long itemId = this.itemId;
                    // Here visibility is looked up by itemId, while kind 0 uses groupId.
                    LinkedHashMap visibility = visibilityDao.findVisibilityByUser(itemId);
                    boolean loggedIn = filmsActivity.isLoggedIn();
                    // GroupVisibilityFilter applies the per-user visibility and the login state.
                    // Surviving groups are sorted by the same int key, then by the
                    // ResultMapper(10) string ignoring case.
                    List filtered = (List) groups.stream().filter(new GroupVisibilityFilter(visibility, loggedIn)).sorted(Comparator.comparingInt(new IntKeyExtractor(20)).thenComparing(new ResultMapper(10), String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
                    if (!AppUtils.isStalkerPlaylist(playlist)) {
                        // For playlists where isStalkerPlaylist is false, map is keyed by cached
                        // positionMs values and refresh timestamps. Null keys are skipped, and a
                        // refresh state with the same key replaces a cached position entry.
                        // EmptyGroupFilter then uses this map to remove groups from the list.
                        HashMap map = new HashMap();
                        ArrayList cachedPositions = filmsActivity.database.cachedPositionDao().findByUserAndPlaylist(itemId, playlistId);
                        int size = cachedPositions.size();
                        int i2 = 0;
                        while (i2 < size) {
                            Object item = cachedPositions.get(i2);
                            i2++;
                            CachedPosition cachedPosition = (CachedPosition) item;
                            Long l = cachedPosition.positionMs;
                            if (l != null) {
                                map.put(l, cachedPosition.retryCount);
                            }
                        }
                        ArrayList refreshStates = filmsActivity.database.refreshStateDao().findByUserAndPlaylist(itemId, playlistId);
                        int size2 = refreshStates.size();
                        int i3 = 0;
                        while (i3 < size2) {
                            Object item = refreshStates.get(i3);
                            i3++;
                            RefreshState refreshState = (RefreshState) item;
                            Long l2 = refreshState.timestamp;
                            if (l2 != null) {
                                map.put(l2, refreshState.count);
                            }
                        }
                        filtered.removeIf(new EmptyGroupFilter(filmsActivity, itemId, map));
                    }
                    // Selection falls back in three steps: first the preferred type, then the
                    // alternate type, then any VOD or SERIE group. For example, name 'films' with
                    // only SERIE groups finds nothing at step one and picks the first SERIE group
                    // in sorted order at step two.
                    String preferredType = "series".equalsIgnoreCase(name) ? "SERIE" : "VOD";
                    Iterator it3 = filtered.iterator();
                    GroupEntity selected = null;
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        GroupEntity candidate = (GroupEntity) it3.next();
                        if (preferredType.equalsIgnoreCase(candidate.getType())) {
                            selected = candidate;
                            break;
                        }
                    }
                    if (selected == null) {
                        // The alternate is SERIE only for 'films'. For 'series' it is VOD, and for
                        // any other name both steps search for VOD.
                        String alternateType = "films".equalsIgnoreCase(name) ? "SERIE" : "VOD";
                        Iterator it4 = filtered.iterator();
                        GroupEntity alternate = null;
                        while (true) {
                            if (!it4.hasNext()) {
                                break;
                            }
                            GroupEntity candidate = (GroupEntity) it4.next();
                            if (alternateType.equalsIgnoreCase(candidate.getType())) {
                                alternate = candidate;
                                break;
                            }
                        }
                        selected = alternate;
                    }
                    // This step can only find something the first two missed when the name is
                    // neither 'films' nor 'series' and only SERIE groups remain. selected may
                    // still be null afterwards.
                    if (selected == null && !filtered.isEmpty()) {
                        Iterator it5 = filtered.iterator();
                        GroupEntity anyMedia = null;
                        while (true) {
                            if (!it5.hasNext()) {
                                break;
                            }
                            GroupEntity candidate = (GroupEntity) it5.next();
                            if ("VOD".equalsIgnoreCase(candidate.getType()) || "SERIE".equalsIgnoreCase(candidate.getType())) {
                                anyMedia = candidate;
                                break;
                            }
                        }
                        selected = anyMedia;
                    }
                    // selected, which may be null, goes to the UI thread with mode 14 along with
                    // groupId and contentType.
                    filmsActivity.runOnUiThread(new app.ui.DispatchTask(filmsActivity, groupId, contentType, selected, 14));
                    return;
                }
                filmsActivity.runOnUiThread(new FilmGroupActionTask(filmsActivity, groupId, contentType, 2));
                return;
            }

            default: {
                FilmsActivity filmsActivity = this.activity;
                String contentType = this.contentType;
                long playlistId = this.playlistId;
                long groupId = this.groupId;
                long itemId = this.itemId;
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    // On success, DeferredAction mode 1 receives the loaded list together with the
                    // item, playlist, group, content type and name.
                    ArrayList groupsForList = filmsActivity.getGroupsForList(playlistId, groupId, AppDatabase.getInstance(filmsActivity), contentType);
                    filmsActivity.runOnUiThread(new DeferredAction(filmsActivity, itemId, playlistId, groupId, contentType, name, groupsForList, 1));
                    return;
                } catch (Exception e) {
                }
                // Reached after any exception in the try block, so the screen still gets a
                // response through GroupListFallbackTask mode 1.
                filmsActivity.runOnUiThread(new GroupListFallbackTask(filmsActivity, itemId, playlistId, groupId, contentType, 1));
                return;
            }
        }
    }
}
