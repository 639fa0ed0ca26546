/*
 * Stores the live, film and series groups of a playlist, mostly as plain queries and updates.
 * getOrCreateGroup finds a group through looser and looser keys before it inserts one.
 * reorderGroups renumbers one type's groups to the sequence 0 to n-1. getOrCreateAllLiveGroup
 * finds or adds a synthetic live group for each playlist. The default methods call only other
 * members of this interface, so they run against whatever implementation supplies the queries.
 */
package com.albevo.wave_iptv.dao;

import app.support.AppUtils2;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.epg3.MultiSortComparator;

import app.database.adapters.GroupPosition;
import app.database.adapters.GroupOrderRow;

public interface GroupDao {
    ArrayList getAllGroups(long playlistId);

    GroupEntity findGroupByCategoryType(long playlistId, String categoryId, String type);

    ArrayList getGroupsByUserType(long userId, long playlistId, String type);

    ArrayList<GroupEntity> getGroupsByPlaylistType(long playlistId, String type);

    GroupEntity findGroupByCategory(long userId, String syncUuid);

    GroupEntity findGroupByKey(long playlistId, String categoryId, String originalName, String type);

    void updateGroup(GroupEntity group);

    /**
     * Takes the playlist id along with the group id, while updateVisibility takes a sync timestamp
     * instead.
     */
    void setGroupVisibility(long id, long playlistId, boolean isVisible);

    void updateVisibility(long id, long syncUpdatedAt, boolean isVisible);

    ArrayList getGroupsByType(long playlistId, String type);

    /** One profile's groups of a type in every playlist, custom ones included, by display order. */
    ArrayList<GroupEntity> groupsByType(long userId, String type);

    List getGroupsByIds(ArrayList ids);

    /** Sets the order; a custom group's syncUpdatedAt takes syncUpdatedAt. */
    void updateGroupOrder(int newOrder, long id, long syncUpdatedAt);

    void deleteGroupCategory(long userId, long playlistId, String categoryId);

    void deleteGroupsByType(long userId, long playlistId, String type);

    GroupEntity findGroupByCustomName(long playlistId, String customName);

    ArrayList getGroupsByCustomName(long playlistId, String customName, String type);

    ArrayList getVisibleGroups(long playlistId);

    ArrayList getGroupsByCategory(long playlistId, String categoryId);

    void deleteGroup(GroupEntity group);

    GroupEntity findGroupByOriginalName(long playlistId, String originalName, String type);

    ArrayList<GroupEntity> getGroupsForUser(long userId);

    ArrayList<GroupEntity> getGroupsByUser(long userId, long playlistId, String type);

    long insertGroup(GroupEntity group);

    GroupEntity getGroupById(long groupId);

    ArrayList getLockedGroups(long userId, long playlistId);

    ArrayList getGroupsByUserPlaylist(long userId, long playlistId);

    GroupEntity findGroupByName(long playlistId, String name);

    ArrayList getGroupIds(long playlistId, long userId);

    /** The stored order of each film group of the playlist, by group id. */
    List<GroupOrderRow> getVodGroupOrders(long userId, long playlistId);

    /** The stored order of each series group of the playlist, by group id. */
    List<GroupOrderRow> getSeriesGroupOrders(long userId, long playlistId);

    /** The stored order of each live channel group of the playlist, by group id. */
    List<GroupOrderRow> getLiveGroupOrders(long userId, long playlistId);

    GroupEntity findGroupForType(long playlistId, String categoryId, String type);

    int countGroupsByType(long playlistId, String type);

    /**
     * getOrCreateGroup treats a result above 0 as the new row id and anything else as an insert
     * that did not happen.
     */
    long insertOrIgnoreGroup(GroupEntity group);

    void deleteGroupsForPlaylist(long userId, long playlistId);

    void deleteAllGroups(long playlistId);

    GroupEntity findGroupByCategoryId(long playlistId, String categoryId);

    ArrayList getVisibleGroupsByType(long playlistId, String type);

    /**
     * Parameters come in this order: order, id, custom name, visibility.
     */
    void updateGroupSettings(int order, long id, String customName, boolean isVisible);

    void renameGroup(long id, String customName);

    /** Marks the group custom (a group found by name when a custom group of that name is created). */
    void markGroupCustom(long id);

    /** Sets the custom name; a custom group's syncUpdatedAt takes updatedAt. */
    void updateGroupName(long id, long updatedAt, String name);

    /** Clears the custom name; a custom group's syncUpdatedAt takes syncUpdatedAt. */
    void resetName(long id, long syncUpdatedAt);

    /**
     * Takes no sync timestamp, unlike updateGroupOrder; reorderGroups writes each changed position
     * through this method.
     */
    void setGroupOrder(int newOrder, long id);

    int countGroupsForUser(long userId, long playlistId);

    ArrayList getGroupsByCategoryUser(long userId, long playlistId, String type);

    /**
     * The row id is the last of the eleven parameters.
     */
    void saveGroup(long playlistId,
                   String categoryId,
                   String originalName,
                   String customName,
                   String type,
                   int order,
                   Boolean isVisible,
                   long userId,
                   boolean enabled,
                   String accentColor,
                   long id);

    /**
     * Returns the group for a category or name and creates one only when no lookup finds it.
     * categoryId, originalName and type must be non-null, because later steps call isEmpty on
     * them. The result is null when the insert is ignored and neither retry lookup finds a row.
     */
    default GroupEntity getOrCreateGroup(long playlistId,
                                         String categoryId,
                                         String originalName,
                                         String type,
                                         Long userId,
                                         boolean isVisible) {
        // 1. Try exact key
        GroupEntity existing = findGroupByKey(playlistId, categoryId, originalName, type);
        // An exact match is returned as stored, without updating its user id or accent colour.
        if (existing != null && existing.id > 0) {
            return existing;
        }

        // 2. Try by category and type
        if (!categoryId.isEmpty() && !type.isEmpty()) {
            existing = findGroupByCategoryType(playlistId, categoryId, type);
            if (existing != null && existing.id > 0) {
                // The group comes back untouched only when it already belongs to this user and has
                // an accent colour; every other case changes at least one field, so updateGroup
                // always writes a real change.
                if (existing.userId != null && existing.userId.equals(userId) && existing.accentColor != null) {
                    return existing;
                }

                // updated is the same object as existing, so the fields change in place and the
                // caller receives that instance.
                GroupEntity updated = existing;
                if (updated.userId == null || !updated.userId.equals(userId)) {
                    updated.userId = userId;
                }

                if (updated.accentColor == null) {
                    updated.setAccentColor("");
                }

                updateGroup(updated);
                existing = updated;
                return existing;
            }
        }

        // 3. Try by original_name and type
        if (!originalName.isEmpty() && !type.isEmpty()) {
            // A group found by name keeps its id, order, visibility and custom name, but its
            // category id is rewritten. For example, a group stored with category 12 and looked up
            // with category 15 under the same name comes back with 15 and is saved.
            existing = findGroupByOriginalName(playlistId, originalName, type);
            if (existing != null && existing.id > 0) {
                boolean changed = false;
                GroupEntity updated = existing;

                if (updated.categoryId == null || !updated.categoryId.equals(categoryId)) {
                    updated.categoryId = categoryId;
                    changed = true;
                }
                if (updated.userId == null || !updated.userId.equals(userId)) {
                    updated.userId = userId;
                    changed = true;
                }
                if (updated.accentColor == null) {
                    updated.setAccentColor("");
                    changed = true;
                }

                // Writes only when a field actually changed, unlike step 2.
                if (changed) {
                    updateGroup(updated);
                }

                existing = updated;
                return existing;
            }
        }

        // 4. Create new group
        GroupEntity newGroup = new GroupEntity();
        newGroup.playlistId = playlistId;
        newGroup.categoryId = categoryId;
        newGroup.originalName = originalName;
        // A new group starts with its custom name equal to its original name.
        newGroup.customName = originalName;
        newGroup.type = type;
        newGroup.addedOn = new Date();
        newGroup.isVisible = isVisible;
        newGroup.userId = userId;
        newGroup.setAccentColor("");

        int count = countGroupsByType(playlistId, type);
        // The new group goes after the existing ones: with 3 groups of this type it gets order 3.
        // Math.max keeps the order at 0 or more.
        newGroup.order = Math.max(0, count);

        long insertedId = insertOrIgnoreGroup(newGroup);

        if (insertedId > 0) {
            newGroup.id = insertedId;
            return newGroup;
        }

        // 5. Insert was ignored: look up the existing group
        GroupEntity retryGroup = null;
        if (!categoryId.isEmpty() && !type.isEmpty()) {
            retryGroup = findGroupByCategoryType(playlistId, categoryId, type);
        }
        if (retryGroup == null && !originalName.isEmpty() && !type.isEmpty()) {
            retryGroup = findGroupByOriginalName(playlistId, originalName, type);
        }

        if (retryGroup != null && retryGroup.id > 0) {
            boolean changed = false;

            if (retryGroup.type == null) {
                retryGroup.type = type;
                changed = true;
            }
            if (retryGroup.categoryId == null || !retryGroup.categoryId.equals(categoryId)) {
                retryGroup.categoryId = categoryId;
                changed = true;
            }
            if (retryGroup.userId == null || !retryGroup.userId.equals(userId)) {
                retryGroup.userId = userId;
                changed = true;
            }
            if (retryGroup.accentColor == null) {
                retryGroup.setAccentColor("");
                changed = true;
            }

            if (changed) {
                updateGroup(retryGroup);
            }

            return retryGroup;
        }

        // Null tells the caller that no group could be created or found.
        return null;
    }

    default boolean hasMatchingGroups(long playlistId, String type, HashMap oldGroupIdMap, HashMap newGroupNameMap) {
        ArrayList groups = getGroupsByPlaylistType(playlistId, type);
        // AppUtils2.hasConflictingGroups does the actual test, over all groups of this playlist
        // and type.
        return AppUtils2.hasConflictingGroups(groups, oldGroupIdMap, newGroupNameMap);
    }

    default void reorderGroups(long playlistId, String type,
                               HashMap oldGroupIdMap,
                               HashMap newGroupNameMap) {
        ArrayList allGroups = getGroupsByPlaylistType(playlistId, type);
        // Only the groups in the list that buildEntryPairs returns are renumbered; each element is
        // a GroupPosition wrapping a group.
        ArrayList orderedGroups = AppUtils2.buildEntryPairs(allGroups, oldGroupIdMap, newGroupNameMap);

        if (!orderedGroups.isEmpty()) {
            orderedGroups.sort(new MultiSortComparator(24));
            // After sorting, each group takes its index as its order, and only the groups whose
            // order differs are written. For example, stored orders 0, 1, 3 become 0, 1, 2 with a
            // single write. The in-memory entity is updated as well, so the list matches what was
            // stored.
            for (int i = 0; i < orderedGroups.size(); i++) {
                GroupEntity group = ((GroupPosition) orderedGroups.get(i)).group;
                if (group.getOrder() != i) {
                    group.setOrder(i);
                    setGroupOrder(i, group.getId());
                }
            }
        }
    }

    default GroupEntity getOrCreateAllLiveGroup(long userId, long playlistId) {
        // The lookup uses only the category id within the playlist, not the user or type, so an
        // existing row is reused whichever user created it.
        GroupEntity group1 = findGroupByCategoryId(playlistId, "__waveo_all_live__");
        GroupEntity existing = group1;
        if (existing != null) {
            return existing;
        }

        GroupEntity newGroup = new GroupEntity();
        newGroup.playlistId = playlistId;
        newGroup.userId = userId;
        newGroup.type = "LIVE";
        newGroup.categoryId = "__waveo_all_live__";
        newGroup.originalName = "__waveo_all_live__";
        // Integer.MIN_VALUE + 1, below any order that getOrCreateGroup assigns, since those start
        // at 0.
        newGroup.order = -2147483647;
        newGroup.isVisible = true;
        // Unlike getOrCreateGroup, this sets no accent colour or custom name.
        newGroup.addedOn = new Date();

        long insertedId = insertGroup(newGroup);

        if (insertedId > 0) {
            newGroup.id = insertedId;
            return newGroup;
        }

        // A failed insert falls back to a second lookup, which returns a row added in the
        // meantime, or null when there is still none.
        GroupEntity group2 = findGroupByCategoryId(playlistId, "__waveo_all_live__");
        existing = group2;

        return existing;
    }
}
