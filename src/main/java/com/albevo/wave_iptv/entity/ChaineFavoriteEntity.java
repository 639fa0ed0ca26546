/*
 * Stores one favorite channel per user and playlist in the favorites table. The three-column key
 * means that marking the same chaineId twice for one user and playlist lands on the same row. The
 * no-argument constructor leaves every field at its Java default, so a row built that way has a
 * null addedDate.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "favorites",
        primaryKeys = {"userId", "playlistId", "chaineId"})
public class ChaineFavoriteEntity {

    public long userId;
    public long playlistId;

    // ID de la chaîne
    public int chaineId;

    // position du favori (null = non ordonné)
    public Integer displayOrder;

    public Date addedDate;

    // Constructeur
    public ChaineFavoriteEntity(long userId, long playlistId, int chaineId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.chaineId = chaineId;
        // Stamps the moment the object is built, not when it is saved. The constructor does not
        // set dirty, updatedAt or isDeleted, so they stay false, 0 and false.
        this.addedDate = new Date();
        this.displayOrder = null;
    }

    // --- Getters/Setters requis par Room ---
    public Date getAddedDate() { return addedDate; }
    public int getChaineId() { return chaineId; }
    public Integer getDisplayOrder() { return displayOrder; }
    public long getPlaylistId() { return playlistId; }
    public long getUserId() { return userId; }
    public boolean dirty;
    public long updatedAt;
    public boolean isDeleted;

    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
    public void setChaineId(int chaineId) { this.chaineId = chaineId; }
    public void setDisplayOrder(Integer displayOrder) { this.displayOrder = displayOrder; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setUserId(long userId) { this.userId = userId; }

    // Room a besoin d'un constructeur vide public
    public ChaineFavoriteEntity() {}
}
