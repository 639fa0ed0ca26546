package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Group locks, keyed by playlist or user.
 */
public interface GroupLockDao {
    ArrayList getAllLocks(long playlistId);

    ArrayList getLocksForPlaylist(long playlistId);

    ArrayList getLocksForUser(long userId);

    void deleteLock(long groupId, long playlistId);

    /**
     * Checks by user and group only, with no playlist.
     */
    boolean isGroupLocked(long userId, long groupId);

    ArrayList getLockedGroupIds(long playlistId);

    void insertLock(GroupLockEntity lock);

    /**
     * LinkedHashMap keeps the iteration order of insertion.
     */
    LinkedHashMap getLockMap(long userId, long playlistId);
}
