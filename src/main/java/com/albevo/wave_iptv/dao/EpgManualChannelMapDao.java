package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;

/**
 * Manual links from playlist channels to EPG channel ids.
 */
public interface EpgManualChannelMapDao {
    /**
     * userId comes first here. Most other methods take playlistId first.
     */
    void deleteMapping(long userId, long playlistId, long channelId, int type);

    ArrayList getMappings(long playlistId, long userId);

    EpgManualChannelMapEntity findMapping(long playlistChannelId, long playlistId, long userId, String epgChannelId);

    void deleteMappings(long playlistId, long userId);

    ArrayList getMappingsByType(int type, long playlistId, long userId);

    long insertMapping(EpgManualChannelMapEntity entity);

    void deleteMappingsForPlaylist(long playlistId, long userId);

    void deleteMappingsForUser(long playlistId, long userId);

    /**
     * Returns the channel entity itself, not the mapping row.
     */
    ChaineTVEntity findChannelForMapping(long channelId, long playlistId, long userId, String epgChannelId);

    void deleteMappingById(int id, long playlistId, long userId);

    EpgManualChannelMapEntity findMappingByType(long channelId, long playlistId, long userId, int type);
}
