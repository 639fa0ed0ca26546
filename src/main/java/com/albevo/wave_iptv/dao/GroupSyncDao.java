/*
 * Declares persistence for group sync: one state entity per playlist id, remote snapshots stored
 * as a cursor, a cache time and a JSON payload, and tombstones inserted singly, replaced as a list
 * per user id or pruned per playlist. It has no default methods, so all behaviour lies in the
 * implementation.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;

import java.util.ArrayList;

public interface GroupSyncDao {
    void pruneTombstones(long playlistId);

    int disableSync(long playlistId);

    ArrayList findEnabledStates(long userId);

    int saveRemoteSnapshot(
            long playlistId,
            long remoteCursor,
            long cachedAt,
            String payloadJson
    );

    void replaceTombstones(long userId, ArrayList tombstones);

    ArrayList findTombstones(long userId);

    GroupSyncStateEntity findState(long playlistId);

    void saveState(GroupSyncStateEntity state);

    int markDirty(long playlistId, long localVersion);

    int clearDirtyIfVersion(long playlistId, long localVersion);

    void insertTombstone(GroupSyncTombstoneEntity tombstone);
}
