/*
 * Carries one episode's data as public fields: ids tying it to a user, playlist, series and
 * season, episode numbering, progress and watched state, and media details as text and numbers.
 * Every String field starts as "", and each setter turns null into "", so a field set through its
 * setter is never null. The Long ids have no default value and can be null. There is no logic
 * beyond these null checks.
 */
package com.albevo.wave_iptv;

public class EpisodeEntity {
    public String episodeKey;
    public Long seriesId;
    public Long seasonId;
    public int seasonNumber;
    public int episodeNumber;
    public int year;
    public int runtime;
    public int progressSeconds;
    public int totalSeconds;
    public int sortOrder;
    public int durationSeconds;
    public long addedAt;
    public long lastUpdated;
    public boolean watched;
    public String posterUrl = "";
    public String extra = "";
    public String tvgId = "";
    public String rating = "";
    public String thumbnail = "";
    public String overview = "";
    public String title = "";
    public String displayName = "";
    public String streamUrl = "";
    public String subtitle = "";
    public String airDate = "";
    public String plot = "";
    public Long userId;
    public Long playlistId;
    public int bitrate;
    public int videoWidth;
    public int videoHeight;
    public int audioChannels;
    public int audioBitrate;
    public String containerExtension = "";
    public String directSource = "";
    public String added = "";
    public String videoCodec = "";
    public String videoFramerate = "";
    public String audioCodec = "";
    public String audioLanguage = "";
    public String duration = "";
    public String serieId = "";

    /**
     * The no-argument constructor leaves every field at its declared default: 0, false, null for
     * the Long ids and "" for the strings.
     */
    public EpisodeEntity() {
    }

    /**
     * For example, setStreamUrl(null) stores "", not null. The public fields can still be assigned
     * null directly, and serieId and duration have no setter at all.
     */
    public final void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl == null ? "" : streamUrl;
    }

    public final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public final void setTvgId(String tvgId) {
        this.tvgId = tvgId == null ? "" : tvgId;
    }

    public final void setPlot(String plot) {
        this.plot = plot == null ? "" : plot;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
    }

    public final void setRating(String rating) {
        this.rating = rating == null ? "" : rating;
    }

    public final void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl == null ? "" : posterUrl;
    }

    public final void setAirDate(String airDate) {
        this.airDate = airDate == null ? "" : airDate;
    }

    public final void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail == null ? "" : thumbnail;
    }

    public final void setOverview(String overview) {
        this.overview = overview == null ? "" : overview;
    }

    public final void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension == null ? "" : containerExtension;
    }

    public final void setDirectSource(String directSource) {
        this.directSource = directSource == null ? "" : directSource;
    }

    public final void setAdded(String added) {
        this.added = added == null ? "" : added;
    }

    public final void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec == null ? "" : videoCodec;
    }

    public final void setVideoFramerate(String videoFramerate) {
        this.videoFramerate = videoFramerate == null ? "" : videoFramerate;
    }

    public final void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec == null ? "" : audioCodec;
    }

    public final void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage == null ? "" : audioLanguage;
    }
}
