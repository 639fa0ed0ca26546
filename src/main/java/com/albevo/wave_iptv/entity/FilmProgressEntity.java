/*
 * Records how far one user has watched a film within a playlist, one row per user, playlist and
 * integer filmId. Each row holds a position, a total duration, a watched flag, the last watch
 * time, and the same dirty and deleted flags as the episode table. The setters only assign their
 * own field, so updating progress or duration does not refresh updatedAt or lastWatchedDate and
 * does not set dirty.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "film_progress",
        primaryKeys = {"userId", "playlistId", "filmId"}
)
public class FilmProgressEntity {

    public long userId;          // ID utilisateur
    public long playlistId;      // ID de la playlist courante
    public int filmId;           // ID du film
    public long progress;        // Position courante
    public long duration;        // Durée totale
    // isWatched is stored exactly as given and is not derived from progress and duration.
    public boolean isWatched;  // Statut regardé (oui/non)
    public Date lastWatchedDate; // Date de dernière lecture
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    // Constructeur
    public FilmProgressEntity(long userId, long playlistId, int filmId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        this.lastWatchedDate = new java.util.Date();
        // The value comes from lastWatchedDate rather than a second clock read, so the two fields
        // never differ right after construction.
        this.updatedAt = lastWatchedDate.getTime();
        this.isDeleted = false;
        // A record built by this constructor starts dirty and not deleted. One built by the empty
        // constructor starts with both flags false, updatedAt at 0 and no lastWatchedDate.
        this.dirty = true;
    }

    // --- Getters / Setters ---
    public long getDuration() { return duration; }
    public int getFilmId() { return filmId; }
    public Date getLastWatchedDate() { return lastWatchedDate; }
    public long getPlaylistId() { return playlistId; }
    public long getProgress() { return progress; }
    public long getUserId() { return userId; }
    public boolean isWatched() { return isWatched; }
    public boolean isDeleted() { return isDeleted; }
    public boolean isDirty() { return dirty; }
    public long getUpdatedAt() { return updatedAt; }

    public void setDuration(long duration) { this.duration = duration; }
    public void setFilmId(int filmId) { this.filmId = filmId; }
    public void setLastWatchedDate(Date lastWatchedDate) { this.lastWatchedDate = lastWatchedDate; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setProgress(long progress) { this.progress = progress; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setWatched(boolean watched) { isWatched = watched; }
    public void setDeleted(boolean deleted) { isDeleted = deleted; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    // Constructeur vide requis par Room
    public FilmProgressEntity() {}
}
