/*
 * Stores one favorite series per user and playlist in serie_favorites. The added date is stamped
 * when the object is constructed.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "serie_favorites",
        primaryKeys = {"userId", "playlistId", "serieId"})
public class SerieFavoriteEntity {
    public long userId;
    public long playlistId;
    public int serieId;
    public Date addedDate;

    // Constructeur
    public SerieFavoriteEntity(long userId, long playlistId, int serieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        // The no-argument constructor skips this step, leaving addedDate null.
        this.addedDate = new Date();
    }

    // Getters
    public Date getAddedDate() { return addedDate; }
    public long getPlaylistId() { return playlistId; }
    public int getSerieId() { return serieId; }
    public long getUserId() { return userId; }
    // Both constructors leave dirty, updatedAt and isDeleted alone, and these fields have no
    // accessors. They start as false, 0 and false and are used as public fields.
    public boolean dirty;
    public long updatedAt;
    public boolean isDeleted;
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setSerieId(int serieId) { this.serieId = serieId; }
    public void setUserId(long userId) { this.userId = userId; }

    public SerieFavoriteEntity() { }
}
