/*
 * Records a group syncUuid with an update time per user and playlist. The non-null key allows one
 * row per syncUuid.
 */
package com.albevo.wave_iptv.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "group_sync_tombstones",
        primaryKeys = {"userId", "playlistId", "syncUuid"})
public class GroupSyncTombstoneEntity {
    public long userId;
    public long playlistId;
    @NonNull
    public String syncUuid = "";
    public long updatedAt;
}
