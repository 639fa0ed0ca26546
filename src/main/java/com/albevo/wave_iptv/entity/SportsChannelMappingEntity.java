/*
 * Maps a user's local playlist channel to a provider channel, recording match confidence, user
 * confirmation and update time; the provider defaults to thesportsdb.
 */
package com.albevo.wave_iptv.entity;

public class SportsChannelMappingEntity {

    public long id;

    public long userId;

    public long playlistId;

    public int localChannelId;

    public String localTvgId;

    public String provider = "thesportsdb";

    public String providerChannelId;

    public String providerChannelKey = "";

    public String providerChannelName = "";

    public float confidence;

    public boolean userConfirmed;

    public long updatedAtUtcMillis;
}
