/*
 * Lists server URLs for a playlist by priority. The key allows several URLs per playlist but only
 * one per priority value.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

@Entity(tableName = "playlist_server_urls",
        primaryKeys = {"playlistId", "priority"})
public class PlaylistServerUrlEntity {
    public long playlistId;
    public int priority;
    public String serverUrl;

    public PlaylistServerUrlEntity(long playlistId, int priority, String serverUrl) {
        this.playlistId = playlistId;
        this.priority = priority;
        this.serverUrl = serverUrl;
    }
}
