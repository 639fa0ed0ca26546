/*
 * Declares the store of manual channel mappings: list, find, insert and delete them, and look up
 * the playlist channel for a mapped EPG channel id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;

/**
 * Manual links from playlist channels to EPG channel ids. The callers pass the user id before
 * the playlist id.
 */
public interface EpgManualChannelMapDao {
    void deleteMapping(long userId, long playlistId, long sourceId, int localChannelId);

    ArrayList getMappings(long userId, long playlistId);

    /**
     * findMapping matches on the source's channel id string, while findMappingByType matches on
     * the local channel id.
     */
    EpgManualChannelMapEntity findMapping(long userId, long playlistId, long sourceId, String sourceChannelId);

    void deleteMappings(long userId, long playlistId);

    ArrayList getMappingsByType(int localChannelId, long userId, long playlistId);

    long insertMapping(EpgManualChannelMapEntity entity);

    void deleteMappingsForPlaylist(long userId, long playlistId);

    void deleteMappingsForUser(long userId, long playlistId);

    /**
     * Here the playlist id comes before the user id, unlike the rest of this interface.
     */
    ChaineTVEntity findChannelForMapping(long channelId, long playlistId, long userId, String epgChannelId);

    void deleteMappingById(int localChannelId, long userId, long playlistId);

    EpgManualChannelMapEntity findMappingByType(long userId, long playlistId, long sourceId, int localChannelId);
}
