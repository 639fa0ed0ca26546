/*
 * Declares lookups, inserts and deletes for per-channel EPG source overrides, either for one
 * channel by its local channel id or for all overrides of a playlist at once.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

/**
 * Per-channel EPG source overrides, scoped by user and playlist (user id first).
 */
public interface EpgChannelSourceOverrideDao {
    ArrayList getOverrides(long userId, long playlistId);

    void deleteOverrides(long userId, long playlistId);

    void deleteOverridesForPlaylist(long userId, long playlistId);

    void clearOverrides(long userId, long playlistId);

    /**
     * The local channel id comes before the user and playlist ids.
     */
    void deleteOverride(int localChannelId, long userId, long playlistId);

    EpgChannelSourceOverrideEntity findOverride(int localChannelId, long userId, long playlistId);

    long insertOverride(EpgChannelSourceOverrideEntity entity);
}
