/*
 * Clears a playlist's continue-watching rows, either all of them or one content id.
 */
package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {
    void clearContinueWatching(long playlistId, long userId);

    void removeContinueWatching(long playlistId, long userId, String contentId);
}
