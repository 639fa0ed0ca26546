package com.albevo.wave_iptv.dao;

/**
 * The per-playlist progress rows (table playlist_progress, PlaylistProgressEntity), cleared with the
 * playlist's data (ContentStorageManager.deletePlaylistData).
 */
public interface PlaylistProgressDao {
    /** Deletes the user's rows of the playlist. */
    void clearForPlaylist(long userId, long playlistId);

    /** Deletes the playlist's rows held under any user other than the given one. */
    void pruneForPlaylist(long userId, long playlistId);
}
