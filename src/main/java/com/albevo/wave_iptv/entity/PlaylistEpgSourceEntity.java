/*
 * Room row of playlist_epg_source. The indices serve reads per user and playlist that sort by
 * priority or filter on enabled, plus lookups by playlist alone.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One EPG source URL of a user's playlist; lower priority numbers are read first. The table's
 * triggers allow at most 5 sources per user and playlist.
 */
@Entity(tableName = "playlist_epg_source",
        indices = {
                @Index(value = {"userId", "playlistId", "priority"}),
                @Index(value = {"userId", "playlistId", "enabled"}),
                @Index(value = {"playlistId"})})
public class PlaylistEpgSourceEntity {
    // When 0 at insert, Room generates the id.
    @PrimaryKey(autoGenerate = true)
    public long sourceId;
    public long userId;
    public long playlistId;
    public String url;
    // Not unique. Two sources of one playlist may share a priority, and their relative order is
    // then set only by whatever else the reading query sorts on.
    public int priority;
    // The Java initializer true matches the column default 1, so a source built in code is enabled
    // unless setEnabled(false) is called.
    @ColumnInfo(defaultValue = "1")
    public boolean enabled = true;
    // Optional display text with no default, so it may be null.
    public String label;
    // Both timestamps default to the insert time in epoch milliseconds only when an insert omits
    // them. Fields never set in Java hold 0.
    @ColumnInfo(defaultValue = "(strftime('%s','now') * 1000)")
    public long createdAt;
    @ColumnInfo(defaultValue = "(strftime('%s','now') * 1000)")
    public long updatedAt;

    public long getSourceId() { return sourceId; }
    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public String getUrl() { return url; }
    public int getPriority() { return priority; }
    public boolean isEnabled() { return enabled; }
    public String getLabel() { return label; }
    public long getCreatedAt() { return createdAt; }
    public long getUpdatedAt() { return updatedAt; }

    public void setSourceId(long sourceId) { this.sourceId = sourceId; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setUrl(String url) { this.url = url; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setLabel(String label) { this.label = label; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
}
