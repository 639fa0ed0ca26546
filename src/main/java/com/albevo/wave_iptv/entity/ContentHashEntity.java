/*
 * Keeps one hash string per content item, keyed by content type, content id, user and playlist,
 * along with the time it was last checked. The full constructor sets lastChecked to the current
 * time. Each setter changes only its own field, so a new hash stored through setHash keeps the old
 * check time unless setLastChecked is also called.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "content_hashes",
        primaryKeys = {"contentType", "contentId", "userId", "playlistId"})
public class ContentHashEntity {

    public String contentType;
    public int contentId;
    public long userId;
    public long playlistId;
    public String hash;
    public Date lastChecked;

    public ContentHashEntity(String contentType, int contentId, long userId, long playlistId, String hash) {
        this.contentType = contentType;
        this.contentId = contentId;
        this.userId = userId;
        this.playlistId = playlistId;
        this.hash = hash;
        this.lastChecked = new Date();
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getHash() {
        return hash;
    }

    public Date getLastChecked() {
        return lastChecked;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserId() {
        return userId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLastChecked(Date lastChecked) {
        this.lastChecked = lastChecked;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ContentHashEntity() {
        // Starts the key column contentType as an empty string instead of null. hash and
        // lastChecked stay null and the numeric fields stay 0.
        this.contentType = "";
    }
}
