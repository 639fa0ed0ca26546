package com.albevo.wave_iptv.privavia.persistence;

/**
 * One row of privavia_bindings: a local playlist item bound to a media key for a user, account
 * and generation. The text columns are NOT NULL and start as ""; season and episode may be null.
 */
public class PrivaViaBindingEntity {
  public long userId;
  public long generation;
  public long playlistId;
  public long contentId;
  public String accountId = "";
  public String mediaKey = "";
  public String mediaType = "";
  public String tmdbId = "";
  public String imdbId = "";
  public Integer season;
  public Integer episode;
}
