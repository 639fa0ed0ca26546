/*
 * Room row of epg_channel_source_override. The named unique index allows one row per user,
 * playlist and local channel, so a second insert for the same triple conflicts. The other indices
 * serve lookups by playlist, by preferred source, and by channel first.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The EPG source a local channel prefers; strictMode keeps the channel to that source only.
 * One override per user, playlist and channel.
 */
@Entity(tableName = "epg_channel_source_override",
        indices = {
                @Index(value = {"userId", "playlistId", "localChannelId"}, name = "index_epg_channel_source_override_unique_channel", unique = true),
                @Index(value = {"playlistId"}),
                @Index(value = {"preferredSourceId"}),
                @Index(value = {"localChannelId", "userId", "playlistId"})})
public class EpgChannelSourceOverrideEntity {
    // When left at 0, Room generates the id on insert. Uniqueness is enforced on the triple, not
    // on this id.
    @PrimaryKey(autoGenerate = true)
    public long overrideId;
    public long userId;
    public long playlistId;
    public long localChannelId;
    public long preferredSourceId;
    // false by default, both in Java and in the column default "0".
    @ColumnInfo(defaultValue = "0")
    public boolean strictMode;
    // The SQL default applies only when an insert omits the column. It is whole seconds times
    // 1000, so 12 s gives 12000 ms and the value always ends in 000. A field never set in Java
    // stays 0.
    @ColumnInfo(defaultValue = "(strftime('%s','now') * 1000)")
    public long updatedAt;

    public long getOverrideId() { return overrideId; }
    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public long getLocalChannelId() { return localChannelId; }
    public long getPreferredSourceId() { return preferredSourceId; }
    public boolean isStrictMode() { return strictMode; }
    public long getUpdatedAt() { return updatedAt; }

    public void setOverrideId(long overrideId) { this.overrideId = overrideId; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setLocalChannelId(long localChannelId) { this.localChannelId = localChannelId; }
    public void setPreferredSourceId(long preferredSourceId) { this.preferredSourceId = preferredSourceId; }
    public void setStrictMode(boolean strictMode) { this.strictMode = strictMode; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
}
