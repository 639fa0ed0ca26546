/*
 * Caches one sports API JSON payload under a key, with UTC-millisecond fetch and expiry times.
 */
package com.albevo.wave_iptv.entity;

public class SportsApiCacheEntity {

    public String cacheKey = "";

    public String payloadJson = "";

    public long expiresAtUtcMillis;

    public long fetchedAtUtcMillis;
}
