/*
 * Stores one playlist's connection settings, owner, display order and dates, keyed by a playlistId
 * the caller assigns. normalizeTypeFromCredentials rewrites type from the current field values.
 * Calling it before serverUrl, username and password are filled judges the old values.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

import app.core.AppUtils;

@Entity(tableName = "playlists")
public class PlaylistEntity {
    /**
     * autoGenerate is false, so inserting two playlists with the same id conflicts instead of
     * giving each a fresh id.
     */
    @PrimaryKey(autoGenerate = false)
    public long playlistId;

    public long userOwnerId;
    public String name;
    public String serverUrl;
    public String username;
    public String password;
    public String type;
    public boolean isActive;
    public Date lastUpdateDate;
    public Date addedDate;
    public String epgUrl;
    public int displayOrder;

    private static boolean hasText(String value) {
        // A value made only of spaces counts as empty, because it is trimmed before the check.
        return value != null && !value.trim().isEmpty();
    }

    public Date getAddedDate() { return addedDate; }
    public int getDisplayOrder() { return displayOrder; }
    public String getEpgUrl() { return epgUrl; }
    public Date getLastUpdateDate() { return lastUpdateDate; }
    public String getName() { return name; }
    public String getPassword() { return password; }
    public long getPlaylistId() { return playlistId; }
    public String getServerUrl() { return serverUrl; }
    public String getType() { return type; }
    public long getUserOwnerId() { return userOwnerId; }
    public String getUsername() { return username; }
    public boolean isActive() { return isActive; }

    public void normalizeTypeFromCredentials() {
        // A type that AppUtils.isStalkerType accepts takes priority over the credentials and is
        // rewritten to stalker.
        if (AppUtils.isStalkerType(type)) {
            type = "stalker";
        } else if (hasText(serverUrl) && hasText(username) && hasText(password)) {
            type = "id";
        }
    }

    public void setActive(boolean active) { isActive = active; }
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public void setEpgUrl(String epgUrl) { this.epgUrl = epgUrl; }
    public void setLastUpdateDate(Date lastUpdateDate) { this.lastUpdateDate = lastUpdateDate; }
    public void setName(String name) { this.name = name; }
    public void setPassword(String password) { this.password = password; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    public void setType(String type) { this.type = type; }
    public void setUserOwnerId(long userOwnerId) { this.userOwnerId = userOwnerId; }
    public void setUsername(String username) { this.username = username; }
}
