/*
 * Stores one favorite movie per user and playlist in movie_favorites. Its added date is the time
 * the object was created.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "movie_favorites",
        primaryKeys = {"userId", "playlistId", "movieId"})
public class MovieFavoriteEntity {
    public long userId;
    public long playlistId;
    public int movieId;
    public Date addedDate;

    public MovieFavoriteEntity(long userId, long playlistId, int movieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.movieId = movieId;
        this.addedDate = new Date(); // Date actuelle
    }

    // Getters
    public Date getAddedDate() { return addedDate; }
    public int getMovieId() { return movieId; }
    public long getPlaylistId() { return playlistId; }
    public long getUserId() { return userId; }
    // Neither constructor sets dirty, updatedAt or isDeleted, and they have no accessors. They
    // start as false, 0 and false and are read and written as public fields.
    public boolean dirty;
    public long updatedAt;
    public boolean isDeleted;

    // Setters
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
    public void setMovieId(int movieId) { this.movieId = movieId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setUserId(long userId) { this.userId = userId; }

    public MovieFavoriteEntity() { }
}
