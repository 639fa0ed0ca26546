/*
 * Declares the lock store for each user: add, remove and test a lock on one group. It lists what
 * locked groups hide as channels, titles, categories and custom-group entries. It also builds a
 * lock map for one playlist, whose LinkedHashMap keeps insertion order.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import locks.LockedChannel;
import locks.LockedTitle;

/**
 * Group locks, keyed by user, and the channels, titles and custom-group entries they hide.
 */
public interface GroupLockDao {
    ArrayList<CustomGroupEntryEntity> getLockedGroupEntries(long userId);

    ArrayList<GroupLockEntity> getLockedCategories(long userId);

    ArrayList<LockedChannel> getLockedChannels(long userId);

    void deleteLock(long userId, long groupId);

    boolean isGroupLocked(long userId, long groupId);

    ArrayList<LockedTitle> getLockedTitles(long userId);

    void insertLock(GroupLockEntity lock);

    LinkedHashMap<Long, Boolean> getLockMap(long userId, long playlistId);
}
