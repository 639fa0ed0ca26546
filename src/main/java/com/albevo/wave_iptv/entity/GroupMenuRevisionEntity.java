/*
 * Holds revision counters for a user's group menu per playlist and content type. The metadata and
 * count revisions start at 1, and the summary revision starts at 0.
 */
package com.albevo.wave_iptv.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "group_menu_revisions",
        primaryKeys = {"userId", "playlistId", "contentType"})
public class GroupMenuRevisionEntity {
    public long userId;
    public long playlistId;
    @NonNull
    public String contentType = "";
    public long metadataRevision = 1L;
    public long countRevision = 1L;
    public long summaryRevision;
    public long updatedAt;
}
