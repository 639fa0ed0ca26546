/*
 * Links a local playlistId to a remote playlist UUID for a user. It also holds the last revision,
 * the last sync time, and version and dirty pairs for server URLs, EPG sources and credentials.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;
import androidx.room.Index;

import java.util.Date;

@Entity(tableName = "playlist_sync_mappings",
        indices = {
                @Index(value = {"userId", "remotePlaylistUuid"}, unique = true)
        },
        primaryKeys = {"playlistId"})
public class PlaylistSyncMappingEntity {
    public long playlistId;
    public String remotePlaylistUuid = "";
    public long userId;
    public long lastRevision;
    public Date lastSyncedAt;
    public long serverUrlsVersion;
    public boolean serverUrlsDirty;
    public long epgSourcesVersion;
    public boolean epgSourcesDirty;
    public long xtreamCredentialsVersion;
    public boolean xtreamCredentialsDirty;

    public PlaylistSyncMappingEntity(long playlistId, String remotePlaylistUuid, long userId) {
        this.playlistId = playlistId;
        this.remotePlaylistUuid = remotePlaylistUuid;
        this.userId = userId;
    }

    public PlaylistSyncMappingEntity() {
    }
}
