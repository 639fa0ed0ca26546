/*
 * Turns local group edits into invalidated group menu caches and queued GROUPS syncs for each
 * affected playlist whose group sync is enabled. Each entry point (an edited group, a deleted
 * custom group, or a batch of visibility changes) resolves the playlists it touches from the
 * user's enabled sync states. It then calls requestGroupSync for each playlist, which raises that
 * playlist's dirty version and asks SyncManager to sync. Cache invalidation goes through
 * markGroupsDirty with mode 1, and the DAO-backed entry points are annotated for worker threads.
 */
package app.sync3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;

import app.groupmenu.GroupMenuCache;
import app.onboarding.callbacks.DispatchTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupSyncCoordinator {

    /**
     * Type codes that match those returned by ContentGroupRepository.normalizeContentType; they
     * are iterated when every type must be invalidated.
     */
    public static final String[] contentTypes = {"LIVE", "VOD", "SERIE"};

    public final AppDatabase database;
    public final GroupDao groupDao;
    public final GroupSyncDao groupSyncDao;

    public GroupSyncCoordinator(@NonNull AppDatabase database) {
        this.database = database;
        this.groupDao = database.groupDao();
        this.groupSyncDao = database.groupSyncDao();
    }

    /** A blank type invalidates every content type; the first failure stops the rest. */
    public static void markGroupsDirty(int mode, @Nullable String type, long userId) {
        // Negative user ids are ignored, but zero passes through.
        if (userId < 0L) return;
        // A RuntimeException from the cache is swallowed here, so it never reaches the callers,
        // which go on to request syncs.
        try {
            if (type != null && !type.trim().isEmpty()) {
                GroupMenuCache.getInstance(MyApplication.appContext())
                        .invalidateGroups(mode, type, userId);
                return;
            }
            for (String groupType : contentTypes) {
                GroupMenuCache.getInstance(MyApplication.appContext())
                        .invalidateGroups(mode, groupType, userId);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns preferredPlaylistId if an enabled state has it, else fallbackValue. Example: with
     * state ids [3, 7], preferred 7 gives 7, preferred 9 with fallback 3 gives 3, and preferred 9
     * with fallback 4 gives 4 even though no state has 4.
     */
    public static long findPlaylistId(
            @NonNull List<GroupSyncStateEntity> dirtyStates,
            long preferredPlaylistId,
            long fallbackValue) {
        for (GroupSyncStateEntity state : dirtyStates) {
            if (state.playlistId == preferredPlaylistId) return state.playlistId;
        }
        for (GroupSyncStateEntity state : dirtyStates) {
            if (state.playlistId == fallbackValue) return state.playlistId;
        }
        return fallbackValue;
    }

    public void requestGroupSync(long userId, long playlistId) {
        var groupSyncState = groupSyncDao.findState(playlistId);
        // Playlists without a sync state, or with sync disabled, get no request.
        if (groupSyncState == null || !groupSyncState.enabled) return;
        // The new version is the later of the clock and localVersion + 1, so it moves past the
        // stored version even when the clock is behind: with localVersion 5000 and a clock of
        // 4000, it stores 5001. If no row is updated, no sync is requested.
        if (groupSyncDao.markDirty(playlistId, Math.max(System.currentTimeMillis(), groupSyncState.localVersion + 1L)) <= 0)
            return;
        SyncManager.getInstance(MyApplication.appContext())
                .requestSync(userId, playlistId, SyncScope.GROUPS, false);
    }

    @WorkerThread
    public void onGroupUpdated(long defaultPlaylistId, @NonNull GroupEntity group) {
        // Groups without an owner are ignored before any cache or sync work.
        if (group.userId == null) return;

        markGroupsDirty(1, group.type, group.userId);
        List<GroupSyncStateEntity> dirtyStates = groupSyncDao.findEnabledStates(group.userId);
        // A single-playlist group syncs one target, and defaultPlaylistId wins over the group's
        // own playlist when an enabled state has it. An all-playlists group syncs every enabled
        // playlist of the user.
        if (!group.isAllPlaylists) {
            requestGroupSync(
                    group.userId,
                    findPlaylistId(dirtyStates, defaultPlaylistId, group.playlistId)
            );
        } else {
            for (GroupSyncStateEntity dirtyState : dirtyStates) {
                requestGroupSync(group.userId, dirtyState.playlistId);
            }
        }
    }

    @WorkerThread
    public void onCustomGroupDeleted(@NonNull GroupEntity group) {
        // Only custom groups with an owner are handled. The cache is invalidated even when the
        // group has no sync uuid, but without one no tombstone is written and the method stops.
        if (!group.isCustom || group.userId == null) return;

        markGroupsDirty(1, group.type, group.userId);
        if (group.syncUuid == null || group.syncUuid.trim().isEmpty()) return;

        List<GroupSyncStateEntity> dirtyStates = groupSyncDao.findEnabledStates(group.userId);
        long timestamp = System.currentTimeMillis();
        for (GroupSyncStateEntity dirtyState : dirtyStates) {
            // A single-playlist group writes a tombstone only for its own playlist. An
            // all-playlists group writes one for each enabled playlist, all with the same
            // timestamp, and each is followed by pruning and a sync request for that playlist.
            if (!group.isAllPlaylists && dirtyState.playlistId != group.playlistId) continue;

            GroupSyncTombstoneEntity tombstone = new GroupSyncTombstoneEntity();
            tombstone.syncUuid = group.syncUuid;
            tombstone.playlistId = dirtyState.playlistId;
            tombstone.userId = group.userId;
            tombstone.updatedAt = timestamp;
            groupSyncDao.insertTombstone(tombstone);
            groupSyncDao.pruneTombstones(dirtyState.playlistId);
            requestGroupSync(group.userId, dirtyState.playlistId);
        }
    }

    @WorkerThread
    public void syncGroupsForUser(
            @NonNull List<GroupVisibilityEntity> localGroups, long userId, long cancelToken) {
        // Empty input returns before any database read or transaction.
        if (localGroups.isEmpty()) return;

        List<GroupSyncStateEntity> dirtyStates = groupSyncDao.findEnabledStates(userId);
        long timestamp = System.currentTimeMillis();
        // The timestamp given to the transaction is raised above each enabled state's
        // localVersion, the same ordering rule that requestGroupSync uses.
        for (GroupSyncStateEntity dirtyState : dirtyStates) {
            timestamp = Math.max(timestamp, dirtyState.localVersion + 1L);
        }
        var updatedGroups = new ArrayList<GroupEntity>();
        // updatedGroups is handed to the transaction task and read afterwards, so every step below
        // depends on what that task adds to it.
        database.runInTransaction(new DispatchTask(this, localGroups, userId, timestamp, updatedGroups, 14));

        // LinkedHashSet drops repeated playlist ids while keeping first-seen order, so each
        // playlist gets one request. Non-custom groups target cancelToken directly, and custom
        // groups follow the rules of onGroupUpdated.
        Set<Long> syncTargets = new LinkedHashSet<>();
        for (GroupEntity updatedGroup : updatedGroups) {
            if (!updatedGroup.isCustom) {
                syncTargets.add(cancelToken);
            } else if (updatedGroup.isAllPlaylists) {
                for (GroupSyncStateEntity dirtyState : dirtyStates) {
                    syncTargets.add(dirtyState.playlistId);
                }
            } else {
                syncTargets.add(
                        findPlaylistId(dirtyStates, cancelToken, updatedGroup.playlistId)
                );
            }
        }
        for (Long syncTarget : syncTargets) {
            requestGroupSync(userId, syncTarget);
        }

        Set<String> contentTypes = new LinkedHashSet<>();
        for (GroupEntity updatedGroup : updatedGroups) {
            if (updatedGroup.type != null && !updatedGroup.type.trim().isEmpty()) {
                contentTypes.add(updatedGroup.type);
            }
        }
        // When groups changed but none had a type, every type is invalidated directly; a cache
        // failure returns at once and skips the remaining types.
        if (contentTypes.isEmpty() && !updatedGroups.isEmpty()) {
            for (String groupType : GroupSyncCoordinator.contentTypes) {
                try {
                    GroupMenuCache.getInstance(MyApplication.appContext())
                            .invalidateGroups(1, groupType, userId);
                } catch (RuntimeException ignored) {
                    return;
                }
            }
            return;
        }
        for (String groupType : contentTypes) {
            markGroupsDirty(1, groupType, userId);
        }
    }
}
