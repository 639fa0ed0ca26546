/*
 * Stores whether a group is visible for a user, one row per user and group. Unlike the lock table,
 * this table does not store playlistId at all.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

@Entity(tableName = "group_visibility",
        primaryKeys = {"userId", "groupId"})
public class GroupVisibilityEntity {

    public long userId;
    public long groupId;
    // This flag is separate from the isVisible field on GroupEntity, and this class does not
    // update that field.
    public boolean isVisible;

    public GroupVisibilityEntity(long userId, long groupId, boolean isVisible) {
        this.userId = userId;
        this.groupId = groupId;
        this.isVisible = isVisible;
    }

    public long getGroupId() { return groupId; }
    public long getUserId() { return userId; }

    public boolean isVisible() { return isVisible; }

    public void setGroupId(long groupId) { this.groupId = groupId; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setVisible(boolean visible) { isVisible = visible; }

    public GroupVisibilityEntity() {
        // Constructeur vide requis par Room
    }
}
