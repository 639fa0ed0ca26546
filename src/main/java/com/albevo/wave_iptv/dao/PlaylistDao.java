package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;

import androidx.lifecycle.LiveData;
/**
 * Playlists. The observe methods return a LiveData rather than a loaded entity.
 */
public interface PlaylistDao {

    void deleteById(long id);

    /** Makes playlistId the user's one active playlist (PlaylistSqlStatements 4). */
    void setActivePlaylist(long userId, long playlistId);

    ArrayList<PlaylistEntity> findByUser(long userId);

    /** Deletes all of the user's playlists (PlaylistSqlStatements 6); returns the rows deleted. */
    int deleteByUser(long userId);

    /** Every playlist of one owner (userOwnerId = userId), as a list. */
    LiveData observeUserPlaylists(long userId);

    ArrayList findAll();

    PlaylistEntity findByKey(long playlistKey);

    int nextDisplayOrder(long userId);

    void updateDisplayOrder(int displayOrder, long id, long userId);

    ArrayList findAllEnabled();

    long insertPlaylist(PlaylistEntity playlist);

    int countAll();

    void savePlaylist(PlaylistEntity playlist);

    void updateLastSync(long id, Date lastSync);

    /**
     * Returns the number of rows renamed. A 0 means no row matched both id and userId.
     */
    int updateName(long id, long userId, String newName);

    /** The one playlist whose playlistId is the argument (null when none). */
    LiveData observePlaylist(long playlistId);

    PlaylistEntity findActiveByUser(long userId);

    /** The stored type of one playlist (findByKey's row), or null when no row has that id. */
    default String getPlaylistType(long playlistId) {
        PlaylistEntity playlist = findByKey(playlistId);
        return playlist != null ? playlist.getType() : null;
    }

    /** The user's playlists (findByUser). */
    default ArrayList<PlaylistEntity> playlistsByUser(long userId) {
        return findByUser(userId);
    }
}
