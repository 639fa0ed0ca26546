/*
 * Declares one config entity per user id, which can be found, saved whole, updated with a playlist
 * id and a channels JSON string, or deleted.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.StalkerConfigEntity;

public interface StalkerConfigDao {
    StalkerConfigEntity findByUser(long userId);

    void updateConfig(long userId, long playlistId, String associatedChannelsJson);

    void saveConfig(StalkerConfigEntity config);

    void deleteByUser2(long userId);
}
