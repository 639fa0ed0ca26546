/*
 * Applies one batch of pending group operations to the local database for a single playlist and
 * user, keeping the affected content types in changedTagTypes and the affected group keys in
 * changedGroupKeys. run first reads the playlist's sync state, then makes three passes: inserts
 * rewrite the settings of non-custom visible groups, updates and local removes delete groups, and
 * non-local removes create or match custom groups and rebuild their entries. Entries are resolved
 * by matching remote keys against a per-type index of movies, series or channels. A local
 * visibility map and a set of visited group ids are shared across passes, so later comparisons see
 * the writes made by earlier ones.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import app.error.ExceptionThrowers;
import stalker.EntityComparator;
import app.sync3.ContentGroupRepository;
import app.sync3.PendingBatch;
import app.sync3.PendingOperations;
import app.sync3.PlaylistKey;
import app.sync3.PlaylistRecord;
import app.sync3.PlaylistSyncUtils;
import app.sync3.RequestSettings;
import app.sync3.TagIndex;
import app.sync3.TimedToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tâche {@link Runnable} de variante 2 : applique un lot de synchronisation des groupes personnalisés.
 * Les variantes 0 et 1 (purge des films et séries depuis {@link FilmsActivity}), que rien ne construit,
 * et l'enregistrement des changements par syncStateDao sont dans {@code PlaylistSyncTaskUnbuiltKinds}.
 */
public final class PlaylistSyncTask implements Runnable {
    /**
     * Holds the ContentGroupRepository passed to the constructor; it is typed as Object and cast
     * back in run.
     */
    public final Object target;
    public final boolean force;
    /**
     * Holds the PendingOperations batch to apply; run casts it back and reads its inserts, updates
     * and deletes lists.
     */
    public final Object source;
    public final long playlistId;
    public final long userId;
    /**
     * When true, run skips the comparison with the cached record, so a custom group's entries are
     * checked and rebuilt even if they match the cache.
     */
    public final boolean includeSeries;
    /**
     * Only the shown constructor assigns this, and it always sets 2; the switch in run has only a
     * default branch, so every instance runs the group sync.
     */
    public final int kind;

    /**
     * Stores the repository, the batch and the flags without any work; all database access happens
     * later in run.
     */
    public PlaylistSyncTask(ContentGroupRepository target, long playlistId, long userId, PendingOperations source, boolean force, boolean includeSeries) {
        this.kind = 2;
        this.target = target;
        this.playlistId = playlistId;
        this.userId = userId;
        this.source = source;
        this.force = force;
        this.includeSeries = includeSeries;
    }

    /**
     * Does all the work on the calling thread with no transaction of its own, so each DAO write
     * takes effect as soon as it is made.
     */
    @Override
    public final void run() {
        switch (kind) {
    default: {
        ContentGroupRepository repository = (ContentGroupRepository) target;
        PendingOperations operations = (PendingOperations) source;
        boolean includeSeries = this.includeSeries;
        boolean force = this.force;
        CustomGroupEntryDao customGroupEntryDao = repository.customGroupEntryDao;
        GroupDao groupDao = repository.groupDao;
        // Collects the normalized content types touched by any change; a HashSet keeps each type
        // only once.
        HashSet changedTagTypes = new HashSet();
        // Collects the keys of groups whose entries were removed or replaced, filled by
        // collectGroupKeys and by PlaylistKey objects.
        HashSet changedGroupKeys = new HashSet();
        long playlistId = this.playlistId;
        long userId = this.userId;
        AppDatabase database2 = repository.database;
        // If no playlist has this id, run skips every pass and returns without changing anything.
        PlaylistEntity playlist = database2.playlistDao().findByKey(playlistId);
        if (playlist != null) {
            String playlistType = playlist.type;
            // The "id" playlist type is compared without regard to case and changes how group keys
            // and channel keys are built below.
            boolean isIdType = "id".equalsIgnoreCase(playlistType);
            GroupSyncStateEntity groupSyncState = repository.groupSyncDao.findState(playlistId);
            // localVersion is the lower bound used by later freshness checks; it stays 0 when
            // there is no sync state or the state is not dirty, so any non-negative timeout or
            // updatedAt passes.
            long localVersion = 0L;
            if (groupSyncState != null && groupSyncState.dirty) {
                localVersion = groupSyncState.localVersion;
            }
            Map groupRecords;
            // groupRecords maps managedId to the record last cached for this playlist and is used
            // only to spot unchanged entry lists.
            if (groupSyncState == null || !ContentGroupRepository.isNotBlank(groupSyncState.cachedPayloadJson)) {
                groupRecords = Collections.emptyMap();
            } else {
                String cachedPayloadJson = groupSyncState.cachedPayloadJson;
                PendingOperations payload;
                // A null or whitespace-only cache gives no payload, which leads to an empty
                // groupRecords.
                if (cachedPayloadJson != null && !cachedPayloadJson.trim().isEmpty()) {
                    // un cache JSON illisible est simplement ignoré
                    try {
                        payload = PlaylistSyncUtils.fromSyncPayload(PlaylistSyncUtils.toJavaMap(
                            new JSONObject(cachedPayloadJson)));
                    } catch (JSONException exception) {
                        payload = null;
                    }
                } else {
                    payload = null;
                }
                // Only the deletes list of the cached payload is read; its other lists are ignored
                // here.
                if (payload == null || payload.deletes.isEmpty()) {
                    groupRecords = Collections.emptyMap();
                } else {
                    groupRecords = new HashMap();
                    Iterator recordIter = payload.deletes.iterator();
                    while (recordIter.hasNext()) {
                        PlaylistRecord rec = (PlaylistRecord) recordIter.next();
                        // Local records and records with a blank managedId are left out, and when
                        // two records share a managedId the later one replaces the earlier.
                        if (rec != null && !rec.local && ContentGroupRepository.isNotBlank(rec.managedId)) {
                            groupRecords.put(rec.managedId, rec);
                        }
                    }
                }
            }
            LinkedHashMap visibilityRaw = database2.groupVisibilityDao().findVisibilityMap(userId, playlistId);
            // The copy is what run updates as it saves visibility, so the map returned by the DAO
            // is never changed.
            Map localVisibility = new HashMap(visibilityRaw);
            HashMap localRequestsByKey = new HashMap();
            ArrayList pendingAdds = operations.inserts;
            ArrayList pendingRemoves = operations.deletes;

            Object opAny;
            // Indexes the pending inserts by username so each group can find its settings by key;
            // null ops and null usernames are skipped, and a later duplicate username wins.
            for (Iterator opIter = pendingAdds.iterator(); opIter.hasNext(); ) {
                opAny = opIter.next();
                RequestSettings op = (RequestSettings) opAny;
                if (op != null) {
                    String baseVal = op.username;
                    if (baseVal != null) {
                        localRequestsByKey.put(baseVal, op);
                    }
                }
            }

            List visibleGroups = groupDao.getVisibleGroups(playlistId);

            String resolvedName;
            for (Iterator groupIter = visibleGroups.iterator(); groupIter.hasNext(); ) {
                Object groupAny = groupIter.next();
                GroupEntity group = (GroupEntity) groupAny;
                // Custom groups are left to the pass over remote records further down; this pass
                // only rewrites the settings of provider groups.
                if (group == null || group.isCustom) {
                    continue;
                }

                // The key uses originalName when it is not blank and falls back to the custom
                // name, or to "" when that is null too.
                if (ContentGroupRepository.isNotBlank(group.originalName)) {
                    resolvedName = group.originalName;
                } else {
                    String resolvedNameVal = group.getCustomName();
                    resolvedName = resolvedNameVal != null ? resolvedNameVal : "";
                }

                // The key must be built the same way as the usernames of the inserts, or the
                // lookup below finds nothing and the group is left as it is.
                String buildKey = PlaylistSyncUtils.buildPlaylistKey(
                        group.type,
                        group.categoryId,
                        resolvedName,
                        isIdType
                );
                RequestSettings remoteOp = (RequestSettings) localRequestsByKey.get(buildKey);
                // A group is skipped when no insert matches its key or the insert is older than
                // the dirty local version; for example, with localVersion 50 an insert whose
                // timeout is 40 is ignored.
                if (remoteOp == null || !(remoteOp.timeout >= localVersion)) {
                    continue;
                }

                // A blank userAgent becomes null, so applying it clears the group's custom name.
                String remoteUserAgent = ContentGroupRepository.isNotBlank(remoteOp.userAgent) ? remoteOp.userAgent : null;

                boolean sameCustomName = Objects.equals(group.customName, remoteUserAgent);
                boolean sameOrder = group.order == remoteOp.retries;
                boolean sameVisible = group.isVisible == remoteOp.enabled;
                // Even when name, order and visibility all match, the update still runs if the
                // per-user visibility saved for this group differs from enabled; it is skipped
                // when no per-user value is saved.
                if (sameCustomName && sameOrder && sameVisible) {
                    Boolean localVisibleState = (Boolean) localVisibility.get(group.id);
                    boolean remoteVisibleState = remoteOp.enabled;
                    if (localVisibleState == null || localVisibleState.booleanValue() == remoteVisibleState) {
                        continue;
                    }
                }

                // The entity is changed in memory and then saved with the same values, so the
                // in-memory group matches the database.
                group.customName = remoteUserAgent;
                group.order = remoteOp.retries;
                group.isVisible = remoteOp.enabled;
                groupDao.updateGroupSettings(group.order, group.id, group.customName, group.isVisible);

                // When the group type does not normalize, the result for null is used as the
                // fallback type, and the type is recorded only if even that is non-null.
                String typeNorm = ContentGroupRepository.normalizeContentType(group.type);
                if (typeNorm == null) {
                    typeNorm = ContentGroupRepository.normalizeContentType(null);
                }

                if (typeNorm != null) {
                    changedTagTypes.add(typeNorm);
                }

                // The per-user visibility is saved and mirrored into localVisibility so that later
                // comparisons in this run see the new value.
                database2.groupVisibilityDao().saveVisibility(
                        new GroupVisibilityEntity(userId, group.id, remoteOp.enabled)
                );
                localVisibility.put(group.id, remoteOp.enabled);
            }

            // Maps each group key to the newest timestamp found among updates and local removes,
            // as the threshold for deleting that group.
            HashMap localTimestampsByKey = new HashMap();
            ArrayList pendingUpdates = operations.updates;

            for (Iterator updIter = pendingUpdates.iterator(); updIter.hasNext(); ) {
                Object updAny = updIter.next();
                TimedToken upd = (TimedToken) updAny;
                if (upd == null || upd.value == null) {
                    continue;
                }

                // Keeps the maximum per key; for example, an update for "k" at 5 followed by
                // another at 3 leaves 5.
                boolean localContainsTimestamp = localTimestampsByKey.containsKey(upd.value);
                long baseTimestamp = localContainsTimestamp ? (Long) localTimestampsByKey.get(upd.value) : 0L;
                localTimestampsByKey.put(upd.value, Math.max(baseTimestamp, upd.timestamp));
            }

            // Only local removes with a non-null managedId count here, using createdAt as their
            // timestamp; non-local removes are handled by the pass that creates groups.
            for (Iterator remIter = pendingRemoves.iterator(); remIter.hasNext(); ) {
                Object remAny = remIter.next();
                PlaylistRecord rem = (PlaylistRecord) remAny;
                if (rem == null || !rem.local || rem.managedId == null) {
                    continue;
                }

                boolean localContainsTimestamp = localTimestampsByKey.containsKey(rem.managedId);
                long baseTimestamp = localContainsTimestamp ? (Long) localTimestampsByKey.get(rem.managedId) : 0L;
                localTimestampsByKey.put(rem.managedId, Math.max(baseTimestamp, rem.createdAt));
            }

            // Each key is looked up as a category for this user, and the group is deleted when
            // force is set or the timestamp is at least its syncUpdatedAt; for example, a
            // timestamp of 9 deletes a group synced at 7 but not one synced at 12.
            for (Iterator timestampIter = localTimestampsByKey.entrySet().iterator(); timestampIter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) timestampIter.next();
                GroupEntity existing = groupDao.findGroupByCategory(userId, (String) entry.getKey());
                if (existing != null && (force || (Long) entry.getValue() >= existing.syncUpdatedAt)) {
                    String typeNorm = ContentGroupRepository.normalizeContentType(existing.type);
                    if (typeNorm == null) {
                        typeNorm = ContentGroupRepository.normalizeContentType(null);
                    }

                    if (typeNorm != null) {
                        changedTagTypes.add(typeNorm);
                    }

                    // The group's entries are read and their keys collected before the group is
                    // deleted, so the keys are still recorded after the delete.
                    List existingEntries = customGroupEntryDao.getEntriesForGroup(existing.id);

                    ContentGroupRepository.collectGroupKeys(changedGroupKeys, existingEntries);

                    groupDao.deleteGroup(existing);
                }
            }

            HashMap preparedTagIndexes = new HashMap();
            // The sort works on a copy, so operations.deletes keeps its order; EntityComparator(1)
            // sets the order in which remote records claim the group slots and the cap of 100.
            ArrayList orderedRemotePending = new ArrayList(pendingRemoves);
            orderedRemotePending.sort(new EntityComparator(1));
            List existingGroups = groupDao.getGroupsForUser(userId);

            int actualVisibleGroups = 0;
            // visitedGroupIds starts with every group of the user, so only groups first reached in
            // the remote loop below use up a free slot.
            HashSet visitedGroupIds = new HashSet();

            for (Iterator visitedIter = existingGroups.iterator(); visitedIter.hasNext(); ) {
                Object groupAny = visitedIter.next();
                GroupEntity group = (GroupEntity) groupAny;
                if (group == null) {
                    continue;
                }

                visitedGroupIds.add(group.id);
                // Only groups of this playlist or groups shared across all playlists count toward
                // the limit of 100.
                if (group.playlistId == playlistId || group.isAllPlaylists) {
                    actualVisibleGroups++;
                }
            }

            // Free slots for new custom groups; for example, 97 counted groups leave 3, and 120
            // leave 0 rather than a negative number.
            int remainingGroupSlots = Math.max(0, 100 - actualVisibleGroups);
            int processedCustomGroups = 0;

            // Walks the non-local removes, which describe remote custom groups, and for each one
            // finds or creates the group, syncs its metadata and rebuilds its entries.
            for (Iterator remotePendingIter = orderedRemotePending.iterator(); remotePendingIter.hasNext(); ) {
                Object remAny = remotePendingIter.next();
                PlaylistRecord remotePlaylist = (PlaylistRecord) remAny;
                if (remotePlaylist == null) {
                    continue;
                }

                List remoteItems = remotePlaylist.items;
                // Local records and records without a managedId are skipped before the cap is
                // checked, so they do not count toward the 100.
                if (remotePlaylist.local || !ContentGroupRepository.isNotBlank(remotePlaylist.managedId)) {
                    continue;
                }

                // At most 100 eligible records are handled in one run; the rest wait for a later
                // batch.
                if (processedCustomGroups >= 100) {
                    break;
                }

                processedCustomGroups++;
                // Taken before the lookup: a group can be created only while a slot remains, but
                // an existing group is still synced when none do.
                boolean canCreateGroup = remainingGroupSlots > 0;
                // The managedId serves as the category key, the same lookup the deletion pass
                // uses.
                GroupEntity customGroup = groupDao.findGroupByCategory(userId, remotePlaylist.managedId);

                if (customGroup == null) {
                    // A new group needs both a non-blank trimmed title and a type that normalizes;
                    // the description field gives the type.
                    String customName = ContentGroupRepository.isNotBlank(remotePlaylist.title) ? remotePlaylist.title.trim() : null;
                    String normalizedType = ContentGroupRepository.normalizeContentType(remotePlaylist.description);
                    if (normalizedType == null) {
                        normalizedType = ContentGroupRepository.normalizeContentType(null);
                    }

                    if (ContentGroupRepository.isNotBlank(customName) && ContentGroupRepository.isNotBlank(normalizedType)) {
                        long targetPlaylistId;
                        // The remote sourceType may map to another local playlist, but the mapping
                        // is used only if it belongs to this user; otherwise the group goes to the
                        // current playlist.
                        if (ContentGroupRepository.isNotBlank(remotePlaylist.sourceType)) {
                            PlaylistSyncMappingEntity mapping = repository.syncHelper.playlistSyncDao.findByRemoteKey(remotePlaylist.sourceType);
                            targetPlaylistId = mapping != null && mapping.userId == userId ? mapping.playlistId : playlistId;
                        } else {
                            targetPlaylistId = playlistId;
                        }

                        // The group list is read again for each record because earlier records in
                        // this loop may have inserted groups.
                        List remoteList = groupDao.getGroupsForUser(userId);
                        boolean alreadyExists = false;

                        for (Iterator existingGroupIter = remoteList.iterator(); existingGroupIter.hasNext(); ) {
                            Object existingGroupAny = existingGroupIter.next();
                            GroupEntity existingGroup = (GroupEntity) existingGroupAny;
                            if (existingGroup == null) {
                                continue;
                            }

                            String existingCustomName = existingGroup.getCustomName() != null ? existingGroup.getCustomName() : "";
                            boolean sameName = existingCustomName.equalsIgnoreCase(customName);
                            boolean sameType = PlaylistSyncUtils.normalizeType(existingGroup.type).equals(PlaylistSyncUtils.normalizeType(normalizedType));
                            // A group matches only when its all-playlists flag agrees with the
                            // record's "ALL" type and, unless it is shared, when it is in the
                            // target playlist.
                            boolean sameScope = existingGroup.isAllPlaylists == "ALL".equals(remotePlaylist.type);
                            boolean samePlaylist = existingGroup.isAllPlaylists || existingGroup.playlistId == targetPlaylistId;

                            if (sameName && sameType && sameScope && samePlaylist) {
                                alreadyExists = true;
                                customGroup = existingGroup;
                                break;
                            }
                        }

                        if (alreadyExists && customGroup != null) {
                            // An existing group with the same name, type and scope is claimed
                            // instead of creating a duplicate, and its syncUuid is set in memory
                            // to match the value passed to the DAO.
                            groupDao.deleteGroupCategory(customGroup.id, remotePlaylist.createdAt, remotePlaylist.managedId);
                            customGroup.syncUuid = remotePlaylist.managedId;
                        } else if (canCreateGroup) {
                            // The new group's categoryId is "custom:" plus the managedId; it
                            // starts with name and original name equal and takes its order, scope
                            // and sync time from the record.
                            customGroup = new GroupEntity();
                            customGroup.playlistId = targetPlaylistId;
                            customGroup.userId = userId;
                            customGroup.categoryId = "custom:" + remotePlaylist.managedId;
                            customGroup.originalName = customName;
                            customGroup.customName = customName;
                            customGroup.type = normalizedType;
                            customGroup.order = remotePlaylist.sortOrder;
                            customGroup.addedOn = new Date();
                            // A record without a premium value gives a visible group; only an
                            // explicit false hides it.
                            customGroup.isVisible = remotePlaylist.premium == null || remotePlaylist.premium;
                            customGroup.isCustom = true;
                            customGroup.isAllPlaylists = "ALL".equals(remotePlaylist.type);
                            customGroup.accentColor = remotePlaylist.ownerUid != null ? remotePlaylist.ownerUid : "";
                            customGroup.syncUuid = remotePlaylist.managedId;
                            customGroup.syncUpdatedAt = remotePlaylist.createdAt;

                            // A positive id means the insert worked; per-user visibility is then
                            // saved only when premium was given.
                            long groupId = groupDao.insertGroup(customGroup);
                            if (groupId > 0L) {
                                customGroup.id = groupId;
                                if (remotePlaylist.premium != null) {
                                    database2.groupVisibilityDao().saveVisibility(
                                            new GroupVisibilityEntity(userId, customGroup.id, remotePlaylist.premium)
                                    );
                                }
                            } else {
                                // When the insert returns no id, a group with the same original
                                // name and type in the target playlist is claimed instead, but
                                // only if it is a custom group.
                                customGroup = groupDao.findGroupByOriginalName(targetPlaylistId, customGroup.originalName, customGroup.type);
                                if (customGroup != null && customGroup.isCustom) {
                                    groupDao.deleteGroupCategory(customGroup.id, remotePlaylist.createdAt, remotePlaylist.managedId);
                                    customGroup.syncUuid = remotePlaylist.managedId;
                                } else {
                                    customGroup = null;
                                }
                            }
                        } else {
                            customGroup = null;
                        }
                    } else {
                        customGroup = null;
                    }
                }

                // No group means nothing to sync: the title or type was blank, no slot was free,
                // or the fallback lookup failed.
                if (customGroup == null) {
                    continue;
                }

                // The record's description takes priority as the type, and the group's own type is
                // the fallback, so an existing group keeps its type when the record gives none.
                String incomingType = ContentGroupRepository.normalizeContentType(remotePlaylist.description);
                if (incomingType == null) {
                    incomingType = ContentGroupRepository.normalizeContentType(customGroup.type);
                }

                if (!ContentGroupRepository.isNotBlank(incomingType)) {
                    continue;
                }

                // add returns true only for a group not seen before, so a slot is used once per
                // newly created or newly claimed group.
                if (visitedGroupIds.add(customGroup.id)) {
                    remainingGroupSlots = Math.max(0, remainingGroupSlots - 1);
                    String incomingTypeNorm = ContentGroupRepository.normalizeContentType(incomingType);

                    if (incomingTypeNorm == null) {
                        incomingTypeNorm = ContentGroupRepository.normalizeContentType(null);
                    }

                    if (incomingTypeNorm != null) {
                        changedTagTypes.add(incomingTypeNorm);
                    }
                }

                // Read before the metadata step, for the unchanged-entries check further down.
                PlaylistRecord previousPlaylist = (PlaylistRecord) groupRecords.get(remotePlaylist.managedId);

                // A record older than the group's last sync leaves the metadata unchanged unless
                // force is set; a group without a syncUuid is still passed to deleteGroupCategory
                // with its own timestamp.
                if (!force && remotePlaylist.createdAt < customGroup.syncUpdatedAt) {
                    if (!ContentGroupRepository.isNotBlank(customGroup.syncUuid)) {
                        groupDao.deleteGroupCategory(customGroup.id, customGroup.syncUpdatedAt, remotePlaylist.managedId);
                    }
                } else {
                    // The title wins, then the custom name, then the original name; if all are
                    // blank the record is skipped, entries included.
                    String remoteName = ContentGroupRepository.isNotBlank(remotePlaylist.title)
                            ? remotePlaylist.title.trim()
                            : (ContentGroupRepository.isNotBlank(customGroup.customName) ? customGroup.customName : customGroup.originalName);

                    if (!ContentGroupRepository.isNotBlank(remoteName)) {
                        continue;
                    }

                    String remoteAccentColor = remotePlaylist.ownerUid != null ? remotePlaylist.ownerUid : "";
                    boolean remoteAllPlaylists = "ALL".equals(remotePlaylist.type);

                    Boolean localVisibleState = (Boolean) localVisibility.get(customGroup.id);
                    // True only when the group is already at least as new as the record and every
                    // synced field matches; when premium is null, visibility is left out of the
                    // comparison.
                    boolean metadataSame = customGroup.syncUpdatedAt >= remotePlaylist.createdAt
                            && Objects.equals(customGroup.customName, remoteName)
                            && Objects.equals(customGroup.originalName, remoteName)
                            && Objects.equals(customGroup.type, incomingType)
                            && Objects.equals(customGroup.getAccentColor(), remoteAccentColor)
                            && customGroup.order == remotePlaylist.sortOrder
                            && customGroup.isAllPlaylists == remoteAllPlaylists
                            && Objects.equals(customGroup.syncUuid, remotePlaylist.managedId)
                            && (remotePlaylist.premium == null
                            || (customGroup.isVisible == remotePlaylist.premium.booleanValue()
                            && (localVisibleState == null || localVisibleState.booleanValue() == remotePlaylist.premium.booleanValue())));

                    // Both the old and the new type are recorded, so a group that moves from one
                    // type to another marks both as changed.
                    if (!metadataSame) {
                        String oldTypeNorm = ContentGroupRepository.normalizeContentType(customGroup.type);
                        if (oldTypeNorm == null) {
                            oldTypeNorm = ContentGroupRepository.normalizeContentType(null);
                        }
                        if (oldTypeNorm != null) {
                            changedTagTypes.add(oldTypeNorm);
                        }

                        String newTypeNorm = ContentGroupRepository.normalizeContentType(incomingType);
                        if (newTypeNorm == null) {
                            newTypeNorm = ContentGroupRepository.normalizeContentType(null);
                        }
                        if (newTypeNorm != null) {
                            changedTagTypes.add(newTypeNorm);
                        }

                        // The whole row is written at once, with the category rebuilt from the
                        // managedId and the record's createdAt as the new sync time.
                        groupDao.saveGroup(customGroup.id,
                                "custom:" + remotePlaylist.managedId,
                                remoteName,
                                incomingType,
                                remoteAccentColor,
                                remotePlaylist.sortOrder,
                                remotePlaylist.premium,
                                userId,
                                remoteAllPlaylists,
                                remotePlaylist.managedId,
                                remotePlaylist.createdAt);
                        // The in-memory group is brought in line with the saved row, because the
                        // entry steps below read its id and the loop may compare it again.
                        customGroup.customName = remoteName;
                        customGroup.originalName = remoteName;
                        customGroup.type = incomingType;
                        customGroup.accentColor = remoteAccentColor;
                        customGroup.order = remotePlaylist.sortOrder;
                        customGroup.isAllPlaylists = remoteAllPlaylists;
                        if (remotePlaylist.premium != null) {
                            customGroup.isVisible = remotePlaylist.premium;
                        }
                        customGroup.syncUuid = remotePlaylist.managedId;
                        customGroup.syncUpdatedAt = remotePlaylist.createdAt;

                        // Visibility is changed only when the record gives a premium value;
                        // otherwise the user's current setting stays.
                        if (remotePlaylist.premium != null) {
                            database2.groupVisibilityDao().saveVisibility(
                                    new GroupVisibilityEntity(userId, customGroup.id, remotePlaylist.premium)
                            );
                            localVisibility.put(customGroup.id, remotePlaylist.premium);
                        }
                    }
                }

                // entrées identiques à celles du cache : rien à réécrire
                boolean sameEntries = false;
                // Entries are treated as unchanged only when includeSeries is false, the cached
                // record is non-local with the same updatedAt, the types normalize alike, and the
                // item lists are the same length and equal position by position.
                if (!includeSeries && previousPlaylist != null) {
                    List previousItems = previousPlaylist.items;
                    if (!previousPlaylist.local
                            && remotePlaylist.updatedAt == previousPlaylist.updatedAt
                            && PlaylistSyncUtils.normalizeType(remotePlaylist.description).equals(PlaylistSyncUtils.normalizeType(previousPlaylist.description))
                            && remoteItems.size() == previousItems.size()) {

                        sameEntries = true;

                        for (int idx = 0; idx < remoteItems.size(); idx++) {
                            PendingBatch beforeRemotePlaylist = (PendingBatch) remoteItems.get(idx);
                            PendingBatch previousItem = (PendingBatch) previousItems.get(idx);
                            // Two null items count as equal, while one null against a non-null
                            // item ends the comparison.
                            if (beforeRemotePlaylist == null || previousItem == null) {
                                if (beforeRemotePlaylist != previousItem) {
                                    sameEntries = false;
                                    break;
                                }
                            } else if (beforeRemotePlaylist.count != previousItem.count
                                    || !Objects.equals(beforeRemotePlaylist.name, previousItem.name)
                                    || !Objects.equals(beforeRemotePlaylist.items, previousItem.items)) {
                                sameEntries = false;
                                break;
                            }
                        }
                    }
                }

                if (sameEntries) {
                    continue;
                }

                // Entries are rebuilt only when force is set or the record is at least as new as
                // the dirty local version, and only while the group holds no more than 2000
                // entries for this playlist; a group with 2001 is skipped.
                boolean remoteIsFresh = force || remotePlaylist.updatedAt >= localVersion;
                boolean withinGroupEntriesLimit = customGroupEntryDao.countEntriesForPlaylist(customGroup.id, playlistId) <= 2000;
                if (!remoteIsFresh || !withinGroupEntriesLimit) {
                    continue;
                }

                // An empty remote list clears every entry of this group for the playlist and
                // records their keys; no index is built for it.
                if (remoteItems.isEmpty()) {
                    List previousEntries = customGroupEntryDao.getEntriesForPlaylist(customGroup.id, playlistId);
                    for (Object old : previousEntries) {
                        customGroupEntryDao.deleteEntry((int) ((CustomGroupEntryEntity) old).id, customGroup.id);
                    }
                    ContentGroupRepository.collectGroupKeys(changedGroupKeys, previousEntries);
                    continue;
                }

                // The tag index is built once per normalized type and reused by the later records
                // of the same type in this run.
                String tagKey = PlaylistSyncUtils.normalizeType(incomingType);
                TagIndex tagIndex = (TagIndex) preparedTagIndexes.get(tagKey);

                if (tagIndex == null) {
                    tagIndex = new TagIndex();
                    // "movie" indexes films and "series" indexes series; any other type, TV
                    // included, indexes the channels of this user and playlist.
                    if ("movie".equals(tagKey)) {
                        List movies = database2.filmDao().findByPlaylist(userId, playlistId);

                        for (Iterator movieIter = movies.iterator(); movieIter.hasNext(); ) {
                            Object movieAny = movieIter.next();
                            FilmEntity movie = (FilmEntity) movieAny;
                            String movieKey = "movie";

                            // The film's type value is passed as its id and also goes into the
                            // channel key, with isIdType controlling how the key is built.
                            tagIndex.addEntry(
                                    movie.type,
                                    movieKey,
                                    PlaylistSyncUtils.buildChannelKey(
                                            movieKey,
                                            String.valueOf(movie.type),
                                            isIdType,
                                            movie.title,
                                            movie.getGenre(),
                                            movie.originalTitle,
                                            movie.quality
                                    )
                            );
                        }
                    } else if ("series".equals(tagKey)) {
                        List series = database2.serieDao().findByProvider(userId, playlistId);

                        for (Iterator serieIter = series.iterator(); serieIter.hasNext(); ) {
                            Object serieAny = serieIter.next();
                            SerieEntity serie = (SerieEntity) serieAny;
                            String serieKey = "series";

                            // Series use providerId both as the indexed id and inside the key.
                            tagIndex.addEntry(
                                    serie.providerId,
                                    serieKey,
                                    PlaylistSyncUtils.buildChannelKey(
                                            serieKey,
                                            String.valueOf(serie.providerId),
                                            isIdType,
                                            serie.title,
                                            serie.getGroup(),
                                            serie.description,
                                            serie.imageUrl
                                    )
                            );
                        }
                    } else {
                        List channels = database2.channelDao().getChannels(userId, playlistId);

                        for (Iterator channelIter = channels.iterator(); channelIter.hasNext(); ) {
                            Object channelAny = channelIter.next();
                            ChaineTVEntity channel = (ChaineTVEntity) channelAny;

                            // Channels are indexed under the fixed "tv" tag with their row id.
                            tagIndex.addEntry(
                                    channel.id,
                                    "tv",
                                    PlaylistSyncUtils.buildChannelKey(
                                            "tv",
                                            String.valueOf(channel.id),
                                            isIdType,
                                            channel.name,
                                            channel.groupName,
                                            channel.logoUrl,
                                            channel.tvgId
                                    )
                            );
                        }
                    }

                    preparedTagIndexes.put(tagKey, tagIndex);
                }

                // Builds the replacement entries without touching the database, so nothing is
                // deleted when no item resolves.
                ArrayList newEntries = new ArrayList();
                int addedEntryCount = 0;

                for (Iterator batchIter = remoteItems.iterator(); batchIter.hasNext(); ) {
                    Object batchAny = batchIter.next();
                    PendingBatch batch = (PendingBatch) batchAny;

                    // The cap counts null batches too, since the counter is increased before the
                    // null check; for example, 2000 nulls followed by real items give no entries.
                    if (addedEntryCount >= 2000) {
                        break;
                    }
                    addedEntryCount++;
                    if (batch == null) {
                        continue;
                    }

                    // The batch name is tried first and then each of its items, in order, as
                    // lookup keys.
                    ArrayList uniqueKeys = new ArrayList();
                    uniqueKeys.add(batch.name);
                    List batchItems = batch.items != null ? batch.items : Collections.emptyList();
                    uniqueKeys.addAll(batchItems);

                    // seule une clé désignant un contenu unique est retenue
                    Long contentId = null;

                    for (Iterator keyIter = uniqueKeys.iterator(); keyIter.hasNext(); ) {
                        String key = (String) keyIter.next();
                        Set ids = (Set) tagIndex.tagToIds.get(key);
                        // A key is used only when it maps to exactly one id; for example, a name
                        // matching ids {4, 7} is passed over and a later item matching {9} gives
                        // content id 9.
                        if (ids != null && ids.size() == 1) {
                            Object singleId = ids.iterator().next();
                            contentId = (Long) singleId;
                            break;
                        }
                    }

                    if (contentId == null) {
                        continue;
                    }

                    CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
                    entry.groupId = customGroup.id;
                    entry.contentType = incomingType;
                    entry.contentId = contentId;
                    entry.playlistId = playlistId;
                    entry.userId = userId;
                    // The batch's count becomes the entry's position, and entries keep the
                    // record's updatedAt, or the current time when it is not positive.
                    entry.position = batch.count;
                    long addedAtMillis = remotePlaylist.updatedAt > 0L ? remotePlaylist.updatedAt : System.currentTimeMillis();
                    entry.addedAt = new Date(addedAtMillis);
                    newEntries.add(entry);
                }

                // Old entries are replaced only when the index has a positive count for this type
                // and at least one item resolved; otherwise the existing entries stay as they are.
                Integer availableTagCount = (Integer) tagIndex.counts.get(PlaylistSyncUtils.normalizeType(tagKey));
                if (availableTagCount == null || availableTagCount <= 0 || newEntries.isEmpty()) {
                    continue;
                }

                // Old entries are deleted one by one before the new list is inserted, so the group
                // holds only the entries from this record.
                List oldEntries = customGroupEntryDao.getEntriesForPlaylist(customGroup.id, playlistId);
                for (Object old : oldEntries) {
                    customGroupEntryDao.deleteEntry((int) ((CustomGroupEntryEntity) old).id, customGroup.id);
                }
                customGroupEntryDao.insertEntries(newEntries);
                ContentGroupRepository.collectGroupKeys(changedGroupKeys, oldEntries);

                String normalizedNewType = ContentGroupRepository.normalizeContentType(incomingType);
                if (normalizedNewType == null) {
                    normalizedNewType = ContentGroupRepository.normalizeContentType(null);
                }

                // The group key for the new type is added only for positive user and playlist ids.
                if (normalizedNewType != null && userId > 0L && playlistId > 0L) {
                    changedGroupKeys.add(new PlaylistKey(userId, playlistId, normalizedNewType));
                }
            }

        }
        // Reached both after the passes and when the playlist was not found.
        return;
    }
        }
    }
}
