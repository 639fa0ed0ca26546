/*
 * Summarises one content type within an update run for a playlist: its status and reason, added,
 * updated and deleted counts, sample counts and completion time.
 */
package com.albevo.wave_iptv.entity;

public class UpdateReportContentEntity {

    public long contentReportId;

    public long runId;

    public long userId;

    public long playlistId;

    public String contentType = "";

    public String status = "";

    public int addedCount;

    public int updatedCount;

    public int deletedCount;

    public int addedSampleCount;

    public int deletedSampleCount;

    public String statusReason;

    public long completedAt;
}
