/*
 * Room row of epg_manual_channel_map. The unique index lets each source channel appear once per
 * user, playlist and source, while one local channel may receive several source channels, each in
 * its own row. The remaining indices serve lookups by local channel, playlist, source, and channel
 * first.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Ties one channel id of an EPG source to a local channel of the user's playlist. A source
 * channel maps once per user, playlist and source.
 */
@Entity(tableName = "epg_manual_channel_map",
        indices = {
                @Index(value = {"userId", "playlistId", "sourceId", "sourceChannelId"}, name = "index_epg_manual_channel_map_unique_source_channel", unique = true),
                @Index(value = {"userId", "playlistId", "localChannelId"}),
                @Index(value = {"playlistId"}),
                @Index(value = {"sourceId"}),
                @Index(value = {"localChannelId", "userId", "playlistId"})})
public class EpgManualChannelMapEntity {
    // When 0 at insert, Room generates the id.
    @PrimaryKey(autoGenerate = true)
    public long mapId;
    public long userId;
    public long playlistId;
    public long sourceId;
    // A text id taken from the EPG source. The unique index compares it exactly, so ids that
    // differ only in case or surrounding spaces count as separate rows.
    public String sourceChannelId;
    public long localChannelId;
    // false by default, in Java and in the column default.
    @ColumnInfo(defaultValue = "0")
    public boolean locked;
    // When an insert omits the column, the default is the current epoch time in milliseconds,
    // built as seconds × 1000. A field left unset in Java is 0.
    @ColumnInfo(defaultValue = "(strftime('%s','now') * 1000)")
    public long updatedAt;

    public long getMapId() { return mapId; }
    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public long getSourceId() { return sourceId; }
    public String getSourceChannelId() { return sourceChannelId; }
    public long getLocalChannelId() { return localChannelId; }
    public boolean isLocked() { return locked; }
    public long getUpdatedAt() { return updatedAt; }

    public void setMapId(long mapId) { this.mapId = mapId; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }
    public void setSourceChannelId(String sourceChannelId) { this.sourceChannelId = sourceChannelId; }
    public void setLocalChannelId(long localChannelId) { this.localChannelId = localChannelId; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
}
