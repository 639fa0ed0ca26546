/*
 * Records how far one user has watched an episode within a playlist, one row per user, playlist
 * and episodeId. Each row holds a position, a total duration, a watched flag and the last watch
 * time. The full constructor marks a new record dirty and not deleted, and stamps both time fields
 * together. The setters only assign their own field, so changing progress later leaves updatedAt,
 * lastWatchedDate and dirty as they were unless they are set too.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

import java.util.Date;

@Entity(tableName = "episode_progress",
        primaryKeys = {"userId", "playlistId", "episodeId"}
)
public class EpisodeProgressEntity {

    public long userId;          // ID utilisateur
    public long playlistId;      // ID de la playlist courante
    // Unlike filmId in the film table, the episode key is a string.
    public String episodeId;     // ID de l'épisode
    public long progress;        // Position courante
    public long duration;        // Durée totale
    public boolean isWatched;    // Statut regardé (oui/non)
    public Date lastWatchedDate; // Date de dernière lecture
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    // Constructeur
    public EpisodeProgressEntity(long userId, long playlistId, String episodeId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        this.lastWatchedDate = new java.util.Date();
        // updatedAt is taken from the same Date as lastWatchedDate, so both hold the same instant
        // in milliseconds. For example, a record created at 1,000,000 ms gets 1,000,000 in both
        // fields.
        this.updatedAt = lastWatchedDate.getTime();
        this.isDeleted = false;
        // The no-argument constructor leaves dirty false instead.
        this.dirty = true;
    }

    // --- Getters / Setters ---
    public long getDuration() { return duration; }
    public String getEpisodeId() { return episodeId; }
    public Date getLastWatchedDate() { return lastWatchedDate; }
    public long getPlaylistId() { return playlistId; }
    public long getProgress() { return progress; }
    public long getUserId() { return userId; }
    public boolean isWatched() { return isWatched; }
    public boolean isDeleted() { return isDeleted; }
    public boolean isDirty() { return dirty; }
    public long getUpdatedAt() { return updatedAt; }

    public void setDuration(long duration) { this.duration = duration; }
    public void setEpisodeId(String episodeId) { this.episodeId = episodeId; }
    public void setLastWatchedDate(Date lastWatchedDate) { this.lastWatchedDate = lastWatchedDate; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }
    public void setProgress(long progress) { this.progress = progress; }
    public void setUserId(long userId) { this.userId = userId; }
    public void setWatched(boolean watched) { isWatched = watched; }
    public void setDeleted(boolean deleted) { isDeleted = deleted; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    // Constructeur vide requis par Room
    public EpisodeProgressEntity() {}
}
