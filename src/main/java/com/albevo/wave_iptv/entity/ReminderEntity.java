/*
 * Stores a scheduled reminder for a user about a piece of content, with a title, a note, the
 * target time, channel and group context, and the program's UTC start and end. The constructor
 * fills only the user, content, title, time, note and active flag, and forces isRecurring to
 * false. playlistId, the channel fields, groupId and the program times stay at 0 or null until
 * their setters run.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.threeten.bp.LocalDateTime;
@Entity(tableName = "reminders")
public class ReminderEntity {
    /**
     * With autoGenerate true, an id of 0 on insert asks SQLite for a new row id. A reminder built
     * by either constructor keeps id at 0 and so receives a fresh one.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long userId;
    public long playlistId;
    public String contentType;
    public String contentId;
    public String title;
    public long channelId;
    public String channelName;
    public String channelLogoUrl;
    public long groupId;
    public boolean isCustomGroupContext;
    /**
     * LocalDateTime is not a type SQLite stores natively, so Room can only persist it through a
     * registered type converter.
     */
    public LocalDateTime scheduledAt;
    public String note;
    /**
     * isActive comes from the constructor, while isRecurring is reset to false there. A recurring
     * reminder therefore needs setRecurring(true) after construction.
     */
    public boolean isActive;
    public boolean isRecurring;
    /**
     * Both program bounds are plain milliseconds in UTC, kept apart from the local scheduledAt, so
     * they need no type converter. For example, a program from 10:00 to 10:30 UTC has bounds that
     * differ by 1,800,000 ms.
     */
    public long programStartUtcMillis;
    public long programEndUtcMillis;

    public ReminderEntity(long userId, String contentType, String contentId, String title,
                          LocalDateTime scheduledAt, String note, boolean isActive) {
        this.userId = userId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.title = title;
        this.scheduledAt = scheduledAt;
        this.note = note;
        this.isActive = isActive;
        this.isRecurring = false;
    }

    // Getters
    public long getChannelId() {
        return channelId;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getProgramEndUtcMillis() {
        return programEndUtcMillis;
    }

    public long getProgramStartUtcMillis() {
        return programStartUtcMillis;
    }

    public LocalDateTime getScheduledAt() {
        return scheduledAt;
    }

    public String getTitle() {
        return title;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isCustomGroupContext() {
        return isCustomGroupContext;
    }

    public boolean isRecurring() {
        return isRecurring;
    }

    // Setters
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setChannelLogoUrl(String channelLogoUrl) {
        this.channelLogoUrl = channelLogoUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCustomGroupContext(boolean customGroupContext) {
        isCustomGroupContext = customGroupContext;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setProgramEndUtcMillis(long programEndUtcMillis) {
        this.programEndUtcMillis = programEndUtcMillis;
    }

    public void setProgramStartUtcMillis(long programStartUtcMillis) {
        this.programStartUtcMillis = programStartUtcMillis;
    }

    public void setRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    public void setScheduledAt(LocalDateTime scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Every field stays at its Java default here, so isActive is false and scheduledAt is null
     * until they are set.
     */
    public ReminderEntity() {
    }
}
