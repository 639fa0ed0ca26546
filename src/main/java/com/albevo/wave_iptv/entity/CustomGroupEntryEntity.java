/*
 * Room row of custom_group_entries: public fields with matching getters and setters that Room maps
 * column by column.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One film, series or channel placed in a user's custom group, at a position in that group.
 * Deleting the group removes its entries (the table's foreign key cascades).
 */
@Entity(tableName = "custom_group_entries")
public class CustomGroupEntryEntity {
    /**
     * When the id is left at 0, Room generates it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * groupId, contentType and contentId together place one item in one group. Nothing in this
     * class stops the same item from being added twice.
     */
    public long groupId;
    public String contentType;
    public long contentId;
    public long playlistId;
    public long userId;
    /**
     * The SQL default CURRENT_TIMESTAMP applies only to inserts that omit the column.
     * java.util.Date needs a type converter in the database to be stored.
     */
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    public Date addedAt;
    /**
     * Position within the group. It defaults to 0 both in SQL and in Java, so entries whose
     * position is never set all share 0 and have no defined order among themselves.
     */
    @ColumnInfo(defaultValue = "0")
    public int position;

    public long getId() { return id; }
    public long getGroupId() { return groupId; }
    public String getContentType() { return contentType; }
    public long getContentId() { return contentId; }
    public long getPlaylistId() { return playlistId; }
    public long getUserId() { return userId; }
    public Date getAddedAt() { return addedAt; }
    public int getPosition() { return position; }

    public void setId(long id) { this.id = id; }
    public void setGroupId(long groupId) { this.groupId = groupId; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setContentId(long contentId) { this.contentId = contentId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setAddedAt(Date addedAt) { this.addedAt = addedAt; }
    public void setPosition(int position) { this.position = position; }
}
