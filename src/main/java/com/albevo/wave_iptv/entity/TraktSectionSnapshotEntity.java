/*
 * Caches one item of a Trakt section for a user, keyed by section and item key: display metadata,
 * external ids, ratings, watch and playback state, the next episode and a sortOrder for listing.
 * Ratings are boxed so a missing one stays null, and the mapped ids default to -1 until the item
 * is matched locally.
 */
package com.albevo.wave_iptv.entity;

public class TraktSectionSnapshotEntity {

    public long userId;

    public String sectionKey = "";

    public String itemKey = "";

    public String contentType = "";

    public String title = "";

    public int year;

    public String posterUrl;

    public String backdropUrl;

    public String titleLogoUrl;

    public String traktId;

    public String slug;

    public String imdbId;

    public String tmdbId;

    public String overview;

    public String releaseDate;

    public String lastWatchedAt;

    public long playbackDurationMs;

    public String playbackPausedAt;

    public boolean watched;

    public boolean inWatchlist;

    public int nextEpisodeNumber;

    public int nextSeasonNumber;

    public String watchedEpisodesJson;

    public Double imdbRating;

    public Double traktRating;

    public Integer rottenRating;

    public boolean mappedLocally;

    public long mappedPlaylistId = -1;

    public long mappedContentId = -1;

    public double playbackProgressPercent;

    public int sortOrder;

    public long cachedAt;
}
