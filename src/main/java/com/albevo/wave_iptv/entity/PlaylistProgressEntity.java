package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

/**
 * A user's progress row for one playlist; deleted with the playlist's data
 * (PlaylistProgressDao.clearForPlaylist / pruneForPlaylist).
 */
@Entity(tableName = "playlist_progress",
        primaryKeys = {"userId", "playlistId"})
public class PlaylistProgressEntity {
    public long userId;
    public long playlistId;
    public long updatedAt;
}
