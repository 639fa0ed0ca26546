/*
 * Creates a user-defined group row when called. It validates the name, lets the repository enforce
 * group limits, and rejects a duplicate in the same scope. It then orders the new group ahead of
 * every existing group of that type and inserts it through the group DAO. If the insert yields no
 * id, it falls back to an existing same-named group of that type, updates it and returns it. If
 * none is found, it fails.
 */
package app.content;

import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.sports.WatchSyncHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CustomGroupCreator implements Callable {
    public final WatchSyncHelper repository;
    public final String groupType;
    public final String groupName;
    public final long userId;
    public final long playlistId;
    public final boolean allPlaylists;
    public final String accentColor;

    public CustomGroupCreator(WatchSyncHelper repository, String groupType, String groupName, long userId, long playlistId, boolean allPlaylists, String accentColor) {
        this.repository = repository;
        this.groupType = groupType;
        this.groupName = groupName;
        this.userId = userId;
        this.playlistId = playlistId;
        this.allPlaylists = allPlaylists;
        this.accentColor = accentColor;
    }

    @Override
    public final Object call() {
        // The normalized type is used for every lookup and is stored as both the type and the
        // categoryId suffix.
        String safeType = app.groupmenu.GroupMenuCache.normalizeContentType(this.groupType);
        GroupDao groupDao = this.repository.groupDao;
        // Trimming first means a name made only of spaces counts as blank and is rejected. The
        // trimmed form is the one stored and compared.
        String trimmedName = StringsKt.trim(this.groupName).toString();

        if (StringsKt.isBlank(trimmedName)) {
            com.google.protobuf.ThrowHelper.throwIllegalArgument("Group name is required");
            return null;
        }

        long currentUser = this.userId;
        long currentPlaylist = this.playlistId;
        boolean isAll = this.allPlaylists;

        // Limits are checked before the duplicate lookup. Any matching group in the same scope
        // raises DuplicateGroupException.
        this.repository.checkGroupLimits(currentUser, currentPlaylist, isAll, null);
        if (this.repository.findMatchingGroup(currentUser, currentPlaylist, safeType, trimmedName, isAll, null) != null) {
            throw new DuplicateGroupException();
        }

        List<GroupEntity> existingGroups;
        // With allPlaylists, the siblings are the user's groups of this type across all playlists.
        // Otherwise they are the playlist's groups of this type joined with the user's groups for
        // that playlist.
        if (isAll) {
            existingGroups = groupDao.getGroupsByCategory(currentUser, safeType);
        } else {
            List builder = CollectionsKt.createListBuilder();
            builder.addAll((Collection) groupDao.getGroupsByPlaylistType(currentPlaylist, safeType));
            builder.addAll((Collection) this.repository.groupDao.getGroupsByUser(currentUser, currentPlaylist, safeType));
            existingGroups = CollectionsKt.build(builder);
        }

        // The two queries can return the same row, so rows are deduplicated by id and the first
        // copy is kept.
        HashSet<Long> seenIds = new HashSet<>();
        ArrayList<GroupEntity> uniqueGroups = new ArrayList<>();
        for (GroupEntity group : existingGroups) {
            if (seenIds.add(group.id)) {
                uniqueGroups.add(group);
            }
        }

        // Finds the smallest order among the siblings. It stays null when there are no siblings.
        Integer minOrder = null;
        Iterator<GroupEntity> iterator = uniqueGroups.iterator();
        if (iterator.hasNext()) {
            minOrder = iterator.next().order;
            while (iterator.hasNext()) {
                Integer next = iterator.next().order;
                if (minOrder.compareTo(next) > 0) {
                    minOrder = next;
                }
            }
        }

        // Example: orders 3, -2 and 5 give a base of -2 and an insert order of -3; no siblings
        // give a base of 0 and an order of -1. At Integer.MIN_VALUE the order is kept instead of
        // wrapping to Integer.MAX_VALUE, so the new group ties with the lowest one.
        int baseOrder = minOrder != null ? minOrder : 0;
        int insertOrder;

        // New groups go before the lowest existing order
        if (baseOrder != Integer.MIN_VALUE) {
            insertOrder = baseOrder - 1;
        } else {
            insertOrder = Integer.MIN_VALUE;
        }

        GroupEntity newGroup = new GroupEntity();
        newGroup.playlistId = currentPlaylist;

        StringBuilder idBuilder = new StringBuilder("custom:");
        // Locale.ROOT keeps the lowercasing independent of the device locale, so a type of Movie
        // yields custom:movie.
        String lcType = safeType.toLowerCase(Locale.ROOT);
        idBuilder.append(lcType);

        newGroup.categoryId = idBuilder.toString();
        newGroup.originalName = trimmedName;
        newGroup.customName = trimmedName;
        newGroup.type = safeType;
        newGroup.order = insertOrder;
        newGroup.addedOn = new Date();
        newGroup.isVisible = true;
        newGroup.userId = currentUser;
        newGroup.isCustom = true;
        newGroup.accentColor = this.accentColor;
        newGroup.isAllPlaylists = isAll;
        // Each new group gets a fresh random sync UUID and a wall-clock update time in
        // milliseconds.
        newGroup.syncUuid = UUID.randomUUID().toString();
        newGroup.syncUpdatedAt = System.currentTimeMillis();

        long insertedId = groupDao.insertGroup(newGroup);
        // Only a positive id counts as a successful insert. That id is copied onto the entity
        // before it is returned.
        if (insertedId > 0) {
            newGroup.id = insertedId;
            return newGroup;
        }

        // Recovery takes the first of the user's groups of this type for the playlist whose
        // display name (the custom name, else the original) equals the trimmed name, ignoring
        // case.
        List<GroupEntity> fallbacks = this.repository.groupDao.getGroupsByCategoryUser(currentUser, currentPlaylist, safeType);
        Iterator<GroupEntity> fbIterator = fallbacks.iterator();
        GroupEntity rawRecovered = null;
        while (fbIterator.hasNext()) {
            GroupEntity candidate = fbIterator.next();
            String candidateName = candidate.customName != null ? candidate.customName : candidate.originalName;
            if (StringsKt.equals(candidateName, trimmedName, true)) {
                rawRecovered = candidate;
                break;
            }
        }

        GroupEntity recovered = rawRecovered;
        if (recovered != null) {
            // The entity returned below is the copy read before these two updates, so its fields
            // do not reflect them.
            groupDao.renameGroup(recovered.id, this.accentColor);
            if (!recovered.isCustom) {
                groupDao.markGroupCustom(recovered.id);
            }
        }

        if (recovered != null) {
            return recovered;
        }

        // Reached when neither the insert nor recovery produced a group. The message quotes the
        // name as given, untrimmed.
        StringBuilder errorBuilder = new StringBuilder("Impossible de créer ou récupérer le groupe personnalisé ");
        errorBuilder.append(this.groupName);
        com.google.protobuf.ThrowHelper.throwIllegalStateMessage(errorBuilder.toString());
        return null;
    }
}
