/*
 * Declares watch history storage keyed by user id, playlist id, content type and content id. It
 * covers save, update and upsert, marking rows watched, completed or unwatched, deletes, progress
 * updates and a set of list and count queries. countAllWatched is the only default method, and it
 * adds three counts fetched with the same two arguments.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.List;

public interface WatchHistoryDao {
    boolean isWatched(long accountId, long sessionId, String contentType);

    ArrayList findByType(int entityId);

    int countMoviesWatchedTotal(long seriesId, long streamId);

    void markCompleted(long playlistId, long userId, long streamId, String contentType);

    void updateWatchHistory(WatchHistoryEntity existing);

    void markWatched(long playlistId, long userId, long streamId, String contentType);

    void clearHistory(long playlistId, long userId);

    int countMoviesWatched(long playlistId, long userId);

    void saveWatchHistory(WatchHistoryEntity record);

    ArrayList findByStatus(int streamId, long completed, long positionMs);

    int countEpisodesWatched(long totalItems, long progressMs);

    int countSeriesWatched(long resumePositionMs, long lastPosition);

    void unmarkWatched(long playlistId, long userId, String contentType);

    /**
     * Returns a boolean for one content id, while findLatestWatch with the same argument order
     * returns the row itself.
     */
    boolean hasWatched(long playlistId, long userId, String contentType, String contentId);

    WatchHistoryEntity findLatestWatch(long playlistId, long userId, String contentType, String contentId);

    ArrayList findUnfinished(long progressMs, long resumePositionMs);

    void deleteWatch(long playlistId, long userId, String contentType);

    /**
     * Returns an int, unlike the void mark and delete calls around it.
     */
    int updateProgress(long contentId, long total, long type, String contentType, String durationMs);

    ArrayList findContinueWatching(long durationMs, long totalDuration);

    ArrayList findBySeries(long playlistId, long userId, String contentType);

    ArrayList findPage(int resumePositionMs, int lastPosition, long streamId, long seriesId);

    ArrayList findRecentByUser(long durationMs, long userId);

    /** The user's rows of the playlist not yet sent (dirty = 1), soft-deleted ones included. */
    ArrayList getDirtyHistory(long userId, long playlistId);

    /**
     * A count of history rows (the history tab's total). ids is a raw List, so its element type is not checked.
     */
    int countInPlaylists(List ids, long streamId, long seriesId);

    void delete(long userId, long playlistId, String contentType, String contentId);

    int countEpisodes(long streamId, long position);

    int countByUser(long playlistId);

    int countSeriesWatchedEpisodes(long playlistId, long total);

    /**
     * Each of the three queries gets playlistId and total in the same positions, whatever its own
     * parameter names. Counts of 4, 2 and 3 give 9.
     */
    default int countAllWatched(long playlistId, long total) {
        int movies = countMoviesWatchedTotal(playlistId, total);
        int episodes = countSeriesWatchedEpisodes(playlistId, total);
        return movies + episodes + countEpisodesWatched(playlistId, total);
    }

    /**
     * Takes the user id first, while findLatestWatch takes the playlist id first; swapping them
     * passes the wrong ids.
     */
    WatchHistoryEntity findWatchHistory(long userId, long playlistId, String contentType, String contentId);

    void upsertWatchHistory(long userId, long playlistId, String contentType, String contentId);
}
