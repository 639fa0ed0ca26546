/*
 * Ties a playlist content item to its provider id and stream command; the season, series and
 * episode numbers are nullable.
 */
package com.albevo.wave_iptv.entity;

public class StalkerStreamRefEntity {
    public long playlistId;

    public String contentType = "";

    public String contentId = "";

    public String providerId = "";

    public String command = "";

    public Integer seasonNumber;
    public Integer seriesNumber;
    public Integer episodeNumber;
    public long updatedAt;
}
