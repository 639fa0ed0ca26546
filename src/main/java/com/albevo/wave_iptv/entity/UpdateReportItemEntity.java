/*
 * One content entry captured during an update run, linked by runId and contentReportId, with the
 * action taken, title, image, secondary text and display order.
 */
package com.albevo.wave_iptv.entity;

public class UpdateReportItemEntity {

    public long itemId;

    public long runId;

    public long contentReportId;

    public long userId;

    public long playlistId;

    public String contentType = "";

    public String action = "";

    public int contentId;

    public String title = "";

    public String imageUrl;

    public String secondaryText;

    public int displayOrder;

    public long capturedAt;
}
