/*
 * Room row of recordings, read and written through its public fields. All indices but the last
 * lead with userId and playlistId and then serve lookups by status, effective start, channel or
 * programme start. The last index covers playlistId alone.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One scheduled or finished recording of a channel's programme. channelId, groupId and epgProgramId
 * start at -1 (none), as the table's defaults; the effective window is the programme window widened
 * by the padding minutes.
 */
@Entity(tableName = "recordings",
        indices = {
                @Index(value = {"userId", "playlistId", "status"}),
                @Index(value = {"userId", "playlistId", "effectiveStartUtcMillis"}),
                @Index(value = {"userId", "playlistId", "channelId"}),
                @Index(value = {"userId", "playlistId", "programStartUtcMillis"}),
                @Index(value = {"playlistId"})})
public class RecordingEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long userId;
    public long playlistId;
    // The Java initializer of -1 matters: without it an entity built in code would hold 0 rather
    // than the "none" value that the column default uses.
    @ColumnInfo(defaultValue = "-1")
    public int channelId = -1;
    public String channelTvgId;
    @ColumnInfo(defaultValue = "-1")
    public long groupId = -1;
    @ColumnInfo(defaultValue = "0")
    public boolean isCustomGroupContext;
    public String channelName;
    public String channelLogoUrl;
    public String title;
    public String description;
    public String note;
    // Programme bounds in UTC epoch milliseconds, 0 by default.
    @ColumnInfo(defaultValue = "0")
    public long programStartUtcMillis;
    @ColumnInfo(defaultValue = "0")
    public long programEndUtcMillis;
    @ColumnInfo(defaultValue = "0")
    public int startPaddingMinutes;
    @ColumnInfo(defaultValue = "0")
    public int endPaddingMinutes;
    // Example: a programme from 1000000 to 4600000 ms with 5 min start padding and 10 min end
    // padding widens to 700000 (1000000 − 5 × 60000) through 5200000 (4600000 + 10 × 60000).
    @ColumnInfo(defaultValue = "0")
    public long effectiveStartUtcMillis;
    @ColumnInfo(defaultValue = "0")
    public long effectiveEndUtcMillis;
    @ColumnInfo(defaultValue = "-1")
    public long epgProgramId = -1;
    public String sourceUrl;
    public String programIconUrl;
    public String playbackUri;
    public String outputPath;
    @ColumnInfo(defaultValue = "0")
    public boolean isHls;
    // status has no default, so a row inserted without one holds NULL.
    public String status;
    @ColumnInfo(defaultValue = "0")
    public long createdAt;
    @ColumnInfo(defaultValue = "0")
    public long updatedAt;
    @ColumnInfo(defaultValue = "0")
    public long startedAt;
    @ColumnInfo(defaultValue = "0")
    public long completedAt;
    @ColumnInfo(defaultValue = "0")
    public long bytesRecorded;
    public String failureReason;
}
