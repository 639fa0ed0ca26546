/*
 * Describes one playlist update run: mode, status with reason, start, finish and publish times, a
 * visibility flag and log text.
 */
package com.albevo.wave_iptv.entity;

public class UpdateReportRunEntity {

    public long runId;

    public long userId;

    public long playlistId;

    public String playlistName = "";

    public String mode = "";

    public String status = "";

    public long startedAt;

    public long finishedAt;

    public long publishedAt;

    public boolean visible;

    public String statusReason;

    public String logText;
}
