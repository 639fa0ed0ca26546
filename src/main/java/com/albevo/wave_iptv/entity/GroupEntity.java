/*
 * Describes a group for a playlist, holding the source name, an optional user-chosen name,
 * visibility, order, an accent color and sync fields. Display names resolve in layers:
 * getCustomName falls back to getOriginalName, which swaps in a localized label when
 * AppUtils.isAllLiveGroup accepts this group. The accent color getter and setter both turn null
 * into an empty string.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.albevo.wave_iptv.MyApplication;
import com.albevo.wavetvplayer.R;

import java.util.Date;

import app.core.AppUtils;

@Entity(tableName = "group_table")
public class GroupEntity {
    @PrimaryKey()
    public long id;

    public long playlistId;
    /**
     * userId is a boxed Long, so it can be null, unlike playlistId.
     */
    public Long userId;
    // Nom original du groupe (dans l'API/XML)
    public String originalName;

    // Nom personnalisé par l'utilisateur
    public String customName;

    // Est-ce un groupe custom ou un groupe standard ?
    public boolean isCustom;

    // Type de groupe
    public String type;

    // Date d'ajout du groupe
    public Date addedOn;
    public String categoryId;
    public boolean isVisible;
    public int order;
    public boolean isAllPlaylists;
    public String accentColor = "";
    public long syncUpdatedAt;
    public String syncUuid;

    public String getAccentColor() { return accentColor != null ? accentColor : ""; }
    public Date getAddedOn() { return addedOn; }
    public String getCategoryId() { return categoryId; }
    /**
     * With customName null this returns the original name. For example, a null custom name and an
     * originalName of Sports give Sports. For the all-groups entry it gives the localized label
     * instead.
     */
    public String getCustomName() { return customName != null ? customName : getOriginalName(); }
    public long getId() { return id; }
    public int getOrder() { return order; }
    public String getOriginalName() {
        // This branch needs the application context to be available, since the label comes from
        // its string resources.
        if(AppUtils.isAllLiveGroup(this))
            return MyApplication.appContext().getString(R.string.vod_group_all);
        else
            return originalName;
    }
    public long getPlaylistId() { return playlistId; }
    public String getType() { return type; }
    public boolean isAllPlaylists() { return isAllPlaylists; }
    public boolean isCustom() { return isCustom; }
    public boolean isVisible() { return isVisible; }

    public void setAccentColor(String accentColor) { this.accentColor = accentColor != null ? accentColor : ""; }
    public void setAddedOn(Date addedOn) { this.addedOn = addedOn; }
    public void setAllPlaylists(boolean allPlaylists) { isAllPlaylists = allPlaylists; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setCustom(boolean custom) { isCustom = custom; }
    public void setCustomName(String customName) { this.customName = customName; }
    public void setId(long id) { this.id = id; }
    public void setOrder(int order) { this.order = order; }
    public void setOriginalName(String originalName) { this.originalName = originalName; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setType(String type) { this.type = type; }
    public void setVisible(boolean visible) { isVisible = visible; }

    public long getSyncUpdatedAt() { return syncUpdatedAt; }
    public String getSyncUuid() { return syncUuid; }
    public void setSyncUpdatedAt(long syncUpdatedAt) { this.syncUpdatedAt = syncUpdatedAt; }
    public void setSyncUuid(String syncUuid) { this.syncUuid = syncUuid; }
}
