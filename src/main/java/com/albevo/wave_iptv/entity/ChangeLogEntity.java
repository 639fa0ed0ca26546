package com.albevo.wave_iptv.entity;

import androidx.room.Entity;

/**
 * One content scope ("MOVIE", "SERIE") of a user's playlist changed locally, and when; one row per
 * scope, rewritten on each change (ChangeLogDao.markChanged).
 */
@Entity(tableName = "change_log",
        primaryKeys = {"userId", "playlistId", "scope"})
public class ChangeLogEntity {
    public long userId;
    public long playlistId;
    public String scope;
    public long changedAt;
}
