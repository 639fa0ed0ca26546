/*
 * Declares a cache whose entities are found by string key, saved whole and deleted by numeric id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SportsApiCacheEntity;

public interface SportsApiCacheDao {
    SportsApiCacheEntity get(String cacheKey);

    void saveCache(SportsApiCacheEntity cache);

    void deleteById(long id);
}
