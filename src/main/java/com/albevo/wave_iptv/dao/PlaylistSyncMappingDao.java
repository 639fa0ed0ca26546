/*
 * Declares storage of playlist sync mapping rows, found by remote key, row id or user. Most
 * targeted updates take the row id together with an account id and return an int, as do
 * deleteOlderThan with its Date cutoff and countByKey. The per-playlist calls clear or delete
 * rows, or mark server URLs and Xtream credentials dirty, and return nothing.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;
import java.util.Date;

public interface PlaylistSyncMappingDao {

    PlaylistSyncMappingEntity findByRemoteKey(String remoteKey);

    ArrayList findMappingsByUser(long userId);

    int updateChecksum(long id, long accountId, String checksum);

    long insertMapping(PlaylistSyncMappingEntity mapping);

    void clearByPlaylist(long playlistId);

    void markServerUrlsDirty(long playlistId);

    void markXtreamCredentialsDirty(long playlistId);

    int deleteOlderThan(long accountId, Date dateTime);

    int updateRemoteId(long id, long accountId, String remoteId);

    void deleteByPlaylist(long playlistId);

    int updateStatusByKey(long accountId, long playlistId, String remoteKey);

    int updateSyncTime(long id, long accountId, long syncTime, String syncState);

    int countByKey(long accountId, long playlistId, String remoteKey);

    void deleteById(long id);

    ArrayList getAll();

    void saveMapping(PlaylistSyncMappingEntity mapping);

    PlaylistSyncMappingEntity findMappingById(long id);

    int updateMapping(long id, long accountId, long playlistId, String lastError);

    void deleteByUser(long userId);

    int updateLocalId(long id, long accountId, long displayOrder, String localId);
}
