/*
 * Binds a user's Trakt item, keyed by content type and item key, to a local playlist and content
 * id, keeping its Trakt, slug, IMDb and TMDB ids plus a status and source taken from the constants
 * below.
 */
package com.albevo.wave_iptv.entity;

public class TraktLocalBindingEntity {

    public static final String STATUS_CONFIRMED = "CONFIRMED";
    public static final String STATUS_LEGACY = "LEGACY";
    public static final String STATUS_STALE = "STALE";

    public static final String SOURCE_USER = "USER";
    public static final String SOURCE_LOCAL_ACTION = "LOCAL_ACTION";
    public static final String SOURCE_LEGACY_SNAPSHOT = "LEGACY_SNAPSHOT";

    public long userId;

    public String contentType = "";

    public String itemKey = "";

    /**
     * Both local ids start at -1 until a local item is assigned.
     */
    public long playlistId = -1L;

    public long contentId = -1L;

    public String traktId;

    public String slug;

    public String imdbId;

    public String tmdbId;

    public String status = STATUS_CONFIRMED;

    public String source = SOURCE_USER;

    public long createdAt;

    public long updatedAt;

    public boolean isDeleted;
}
