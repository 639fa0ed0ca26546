package com.albevo.wave_iptv.dao;

/**
 * The per-playlist state rows (table playlist_state, PlaylistStateEntity), cleared with the
 * playlist's data (ContentStorageManager.deletePlaylistData).
 */
public interface PlaylistStateDao {
    /** Deletes the user's rows of the playlist. */
    void clearForPlaylist(long userId, long playlistId);

    /** Deletes the playlist's rows held under any user other than the given one. */
    void pruneForPlaylist(long userId, long playlistId);
}
