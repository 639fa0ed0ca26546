/*
 * Stores an item count per group. countRevision is also part of the key, so counts saved under
 * different revisions sit side by side as separate rows.
 */
package com.albevo.wave_iptv.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "group_menu_summaries",
        primaryKeys = {"userId", "playlistId", "contentType", "groupId", "countRevision"})
public class GroupMenuSummaryEntity {
    public long userId;
    public long playlistId;
    @NonNull
    public String contentType = "";
    public long groupId;
    public long countRevision;
    public int itemCount;
    public long updatedAt;
}
