package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

/**
 * A user's state row for one playlist; deleted with the playlist's data
 * (PlaylistStateDao.clearForPlaylist / pruneForPlaylist).
 */
@Entity(tableName = "playlist_state",
        primaryKeys = {"userId", "playlistId"})
public class PlaylistStateEntity {
    public long userId;
    public long playlistId;
    public long updatedAt;
}
