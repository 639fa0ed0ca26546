/*
 * Holds one tvgId per user, playlist and local channel id, with its update time. tvgId starts as
 * an empty string.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

@Entity(tableName = "channel_tvg_id_overrides",
        primaryKeys = {"userId", "playlistId", "localChannelId"})
public class ChannelTvgIdOverrideEntity {
    public long userId;
    public long playlistId;
    public int localChannelId;
    public String tvgId = "";
    public long updatedAt;
}
