package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

/**
 * Per-channel EPG source overrides, scoped by playlist and user.
 */
public interface EpgChannelSourceOverrideDao {
    ArrayList getOverrides(long playlistId, long userId);

    void deleteOverrides(long playlistId, long userId);

    void deleteOverridesForPlaylist(long playlistId, long userId);

    /**
     * Takes userId before playlistId, unlike the other deletes here.
     */
    void clearOverrides(long userId, long playlistId);

    void deleteOverride(int channelId, long playlistId, long userId);

    EpgChannelSourceOverrideEntity findOverride(int channelId, long playlistId, long userId);

    long insertOverride(EpgChannelSourceOverrideEntity entity);
}
