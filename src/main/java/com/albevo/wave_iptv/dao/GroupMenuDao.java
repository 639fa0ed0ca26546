/*
 * Declares storage for per-user group menu revision rows and summary lists, keyed by user id,
 * playlist id and content type, with default methods that combine the abstract calls.
 * recordCountRevision inserts a revision row and then sets its count revision. replaceSummaries
 * turns a list of playlist ids into revision rows. applyMenuChanges checks the expected count
 * revisions against findRevisions, then clears and reinserts the summaries and advances each
 * revision with updateRevisionIfUnchanged. invalidateMenu picks one of three delete calls from two
 * flags.
 */
package com.albevo.wave_iptv.dao;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.GroupMenuRevisionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface GroupMenuDao {
    /**
     * recordCountRevision calls this with the row's updatedAt as the revision value.
     */
    void setCountRevision(long userId, long playlistId, long revision, String contentType);

    ArrayList findSummaries(long userId, String contentType);

    /**
     * applyMenuChanges reads playlistId and countRevision from these rows as the current state it
     * compares against.
     */
    ArrayList<GroupMenuRevisionEntity> findRevisions(long userId, String contentType);

    /**
     * applyMenuChanges treats any result other than 1 as a conflict.
     */
    int updateRevisionIfUnchanged(long userId, long playlistId, long expectedRevision, long newRevision, String contentType);

    ArrayList findAllPlaylists(long userId);

    ArrayList findLatestByUser(long userId);

    long insertRevision(GroupMenuRevisionEntity revision);

    ArrayList findByUserIdVod(long userId);

    void deleteOrphanRevisions();

    void deleteAllRevisions();

    void deleteAllSummaries();

    void deleteByPlaylist(long userId, long playlistId, String contentType);

    void deleteByContent(long userId, String contentType);

    void deleteByUser(long userId);

    void deleteByPlaylistAndContent(long userId, long playlistId, String contentType);

    /**
     * replaceSummaries calls this only with a non-empty list.
     */
    void insertRevisionList(ArrayList<GroupMenuRevisionEntity> revisions);

    ArrayList findAllForUser(long userId);

    ArrayList findGroupsByContentType(long userId, String contentType);

    void clearRevisionsByContent(long userId, String contentType);

    ArrayList findByPlaylistId(long playlistId);

    ArrayList findByUserId(long userId);

    ArrayList findByContentType(long userId, String contentType);

    /**
     * applyMenuChanges calls this only with a non-empty list, and only after
     * clearSummariesByContent.
     */
    void insertSummaryList(ArrayList summaries);

    /**
     * The given updatedAt doubles as the revision passed to setCountRevision: updatedAt 1700 gives
     * a row stamped 1700 and a revision of 1700.
     */
    default void recordCountRevision(long userId, long playlistId, long updatedAt, String contentType) {
        GroupMenuRevisionEntity revisionEntity = new GroupMenuRevisionEntity();
        revisionEntity.userId = userId;
        revisionEntity.playlistId = playlistId;
        revisionEntity.contentType = contentType;
        revisionEntity.updatedAt = updatedAt;
        insertRevision(revisionEntity);
        setCountRevision(userId, playlistId, updatedAt, contentType);
    }

    /**
     * Runs deleteAllRevisions first and deleteOrphanRevisions second, in that fixed order.
     */
    default void clearAllRevisions() {
        deleteAllRevisions();
        deleteOrphanRevisions();
    }

    /**
     * Null or non-positive ids are skipped. Every row shares the one timestamp `now`. If no row
     * survives, insertRevisionList is never called.
     */
    default void replaceSummaries(long userId, long now, String contentType, List<Long> playlistIds) {
        ArrayList<GroupMenuRevisionEntity> revisions = new ArrayList<>();
        for (Long playlistId : playlistIds) {
            // Duplicate ids are not merged, and each one yields its own row; ids [3, null, 0, -1,
            // 3] give two rows for 3 and none for the rest.
            if (playlistId == null || playlistId <= 0) continue;
            GroupMenuRevisionEntity revisionEntity = new GroupMenuRevisionEntity();
            revisionEntity.userId = userId;
            revisionEntity.playlistId = playlistId;
            revisionEntity.contentType = contentType;
            revisionEntity.updatedAt = now;
            revisions.add(revisionEntity);
        }
        if (!revisions.isEmpty()) {
            insertRevisionList(revisions);
        }
    }

    // Replaces the stored revisions only while they still match the expected counts.
    default boolean applyMenuChanges(
            long userId,
            String contentType,
            ArrayList<GroupMenuRevisionEntity> expected,
            ArrayList<GroupMenuRevisionEntity> revisions,
            long now
    ) {
        // For a repeated playlistId the later entry overwrites the earlier one, so only the last
        // expected countRevision for it is checked.
        Map<Long, Long> expectedMap = new HashMap<>();
        for (GroupMenuRevisionEntity revision : expected) {
            expectedMap.put(revision.playlistId, revision.countRevision);
        }
        Map<Long, Long> currentMap = new HashMap<>();
        // The current state is read once here; later changes are caught only by the
        // compare-and-set loop below.
        ArrayList<GroupMenuRevisionEntity> currentRevisions = findRevisions(userId, contentType);
        for (GroupMenuRevisionEntity revision : currentRevisions) {
            currentMap.put(revision.playlistId, revision.countRevision);
        }
        // Every expected playlist must appear in the current rows with an equal countRevision, and
        // a missing one yields null, which never matches. Current rows not named in expected are
        // ignored: expected {7→4} against current {7→4, 9→2} passes, and against {7→5} returns
        // false before anything is written.
        for (Map.Entry<Long, Long> entry : expectedMap.entrySet()) {
            Long currentRevision = currentMap.get(entry.getKey());
            if (!entry.getValue().equals(currentRevision)) {
                return false;
            }
        }
        // The clear runs even when revisions is empty; only the insert is skipped.
        clearSummariesByContent(userId, contentType);
        if (!revisions.isEmpty()) {
            insertSummaryList(revisions);
        }
        // Each checked playlist goes from its expected revision to now. With an empty expected
        // map, nothing is advanced and the method returns true.
        for (Map.Entry<Long, Long> entry : expectedMap.entrySet()) {
            int updated = updateRevisionIfUnchanged(userId, entry.getKey(), entry.getValue(), now, contentType);
            if (updated != 1) {
                ThrowHelper.throwIllegalStateMessage("Group menu revision changed inside transaction");
                return false;
            }
        }
        return true;
    }

    /**
     * Both flags true deletes by playlist, only deleteAllPlaylists deletes by content type, and
     * only hasValidPlaylist calls deleteByPlaylistAndContent; both false does nothing.
     */
    default void invalidateMenu(long userId, long playlistId, String contentType, boolean deleteAllPlaylists, boolean hasValidPlaylist) {
        if (deleteAllPlaylists && hasValidPlaylist) {
            deleteByPlaylist(userId, playlistId, contentType);
            return;
        }
        if (deleteAllPlaylists) {
            deleteByContent(userId, contentType);
            return;
        }
        if (hasValidPlaylist) {
            deleteByPlaylistAndContent(userId, playlistId, contentType);
        }
    }

    /**
     * applyMenuChanges calls this before inserting the new summary list.
     */
    void clearSummariesByContent(long userId, String contentType);
}
