/*
 * Keeps one sync state row per user and playlist, holding an enabled flag, a remote cursor, a
 * local version, a dirty flag and a cached JSON payload with its time.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

@Entity(tableName = "group_sync_states",
        primaryKeys = {"userId", "playlistId"})
public class GroupSyncStateEntity {
    public long userId;
    public long playlistId;
    public boolean enabled;
    public long remoteCursor;
    public long localVersion;
    public boolean dirty;
    public String cachedPayloadJson;
    public long cachedAt;
}
