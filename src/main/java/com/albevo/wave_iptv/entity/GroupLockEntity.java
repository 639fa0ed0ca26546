/*
 * Stores whether one group is locked for one user and playlist. The three-column key allows a
 * single lock row per group in each user and playlist.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

@Entity(tableName = "group_locks",
        primaryKeys = {"userId", "playlistId", "groupId"})
public class GroupLockEntity {

    public long userId;
    public long playlistId;
    public long groupId;
    // The no-argument constructor leaves isLocked false and all ids at 0, so such an object must
    // be filled in before it is saved.
    public boolean isLocked;

    public GroupLockEntity(long userId, long playlistId, long groupId, boolean isLocked) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.isLocked = isLocked;
    }

    public long getGroupId() { return groupId; }
    public long getPlaylistId() { return playlistId; }
    public long getUserId() { return userId; }

    public boolean isLocked() { return isLocked; }

    public void setGroupId(long groupId) { this.groupId = groupId; }
    public void setLocked(boolean isLocked) { this.isLocked = isLocked; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setUserId(long userId) { this.userId = userId; }

    public GroupLockEntity() {
        // Constructeur vide requis par Room
    }
}
