/*
 * Room row of watch_history, exposing getters and setters over public fields. Only playlistId
 * carries an index. HistoryDao_Impl reads and deletes these rows for LIVE content.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One viewing of a film, episode or channel by a user in a playlist. contentId is kept as text;
 * updatedAt, isDeleted and dirty carry the row's sync state.
 */
@Entity(tableName = "watch_history",
        indices = {@Index(value = {"playlistId"})})
public class WatchHistoryEntity {
    // When 0 at insert, Room generates the id. HistoryDao_Impl.getRecent uses it as the tie-break
    // after watchedAt.
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long userId;
    public long playlistId;
    // HistoryDao_Impl matches the exact text "LIVE" here, and the comparison is case-sensitive.
    public String contentType;
    // Stored as text. For LIVE rows, getRecent casts it to INTEGER to join chaines_tv.id, so "12"
    // matches channel 12.
    public String contentId;
    // Needs a database type converter. deleteOlderThan compares this column with a cutoff in epoch
    // milliseconds and getRecent sorts on it, so the stored form must be that number.
    public Date watchedAt;
    public long durationWatched;
    public long totalDuration;
    public boolean isFinished;
    // Sync fields, all 0 or false by default. getRecent skips rows whose isDeleted is set, while
    // deleteOlderThan removes old LIVE rows whatever their isDeleted or dirty flags.
    @ColumnInfo(defaultValue = "0")
    public long updatedAt;
    @ColumnInfo(defaultValue = "0")
    public boolean isDeleted;
    @ColumnInfo(defaultValue = "0")
    public boolean dirty;

    public long getId() { return id; }
    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public String getContentType() { return contentType; }
    public String getContentId() { return contentId; }
    public Date getWatchedAt() { return watchedAt; }
    public long getDurationWatched() { return durationWatched; }
    public long getTotalDuration() { return totalDuration; }
    public boolean isFinished() { return isFinished; }
    public long getUpdatedAt() { return updatedAt; }
    public boolean isDeleted() { return isDeleted; }
    public boolean isDirty() { return dirty; }

    public void setId(long id) { this.id = id; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setWatchedAt(Date watchedAt) { this.watchedAt = watchedAt; }
    public void setDurationWatched(long durationWatched) { this.durationWatched = durationWatched; }
    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }
    public void setFinished(boolean isFinished) { this.isFinished = isFinished; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public void setDeleted(boolean isDeleted) { this.isDeleted = isDeleted; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
}
