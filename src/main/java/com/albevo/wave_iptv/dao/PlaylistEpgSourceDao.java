/*
 * Declares EPG source rows per playlist. The lists, the count and the playlist delete are scoped
 * by playlist id and user id, while single-source lookup and deletion use only the source id.
 * insertSource returns a long.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;

public interface PlaylistEpgSourceDao {

    void deleteSourceById(long sourceId);

    ArrayList findSourcesByPlaylist(long playlistId, long userId);

    long insertSource(PlaylistEpgSourceEntity entity);

    void deleteByPlaylist(long playlistId, long userId);

    PlaylistEpgSourceEntity findSourceById(long sourceId);

    int countByPlaylist(long playlistId, long userId);

    PlaylistEpgSourceEntity findBySourceAndPlaylist(long sourceId, long playlistId);

    ArrayList findEnabledSources(long playlistId, long userId);

    void updateSource(PlaylistEpgSourceEntity entity);
}
