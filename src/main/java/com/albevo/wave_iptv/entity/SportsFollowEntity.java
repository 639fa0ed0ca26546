/*
 * Records one sports item a user follows, identified by providerType and providerId, with display
 * details; new follows start enabled and default to the thesportsdb provider.
 */
package com.albevo.wave_iptv.entity;

public class SportsFollowEntity {

    public long id;

    public long userId;

    public String provider = "thesportsdb";

    public String providerType = "";

    public String providerId = "";

    public String sportKey = "";

    public String displayName = "";

    public String badgeUrl;

    public String alternateNames;

    public String leagueName;

    public String countryName;

    public boolean enabled = true;

    public long createdAtUtcMillis;
}
