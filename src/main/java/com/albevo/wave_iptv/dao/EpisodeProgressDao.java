package com.albevo.wave_iptv.dao;

import androidx.lifecycle.LiveData;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;

/**
 * Episode progress per user and playlist. Most methods take userId before playlistId.
 */
public interface EpisodeProgressDao {
    void updateProgress(EpisodeProgressEntity progress);

    LiveData getProgressLiveData(long userId, long playlistId, String seriesId);

    ArrayList getProgressBySeries(long userId, long playlistId, String seriesId);

    ArrayList getAllProgress(long userId, long playlistId);

    /** Rows not yet sent (dirty = 1), soft-deleted ones included. */
    ArrayList getDirtyProgress(long userId, long playlistId);

    /**
     * seriesId is a long here but a String elsewhere in this interface.
     */
    void updateWatchedPosition(long seriesId, long playlistId, long userId, String episodeId);

    EpisodeProgressEntity getProgressEntity(long userId, long playlistId, String episodeId);

    /** Soft-deletes one episode's progress (unwatched) with the caller's updatedAt, marked dirty for sync. */
    void markUnwatched(long userId, long playlistId, long updatedAt, String episodeId);

    /**
     * countProgress and getLastWatchedTime take only playlistId and span every user;
     * deleteProgress soft-deletes the progress of one user's playlist.
     */
    int countProgress(long playlistId);

    void deleteProgress(long userId, long playlistId);

    long getLastWatchedTime(long playlistId);

    ArrayList getRecentProgress(long userId, long playlistId);

    ArrayList getCompletedProgress(long userId, long playlistId);

    EpisodeProgressEntity findProgressByEpisode(long userId, long playlistId, String episodeId);

    ArrayList getProgressForPlaylist(long userId, long playlistId);

    EpisodeProgressEntity findProgress(long userId, long playlistId, String seriesId);

    EpisodeProgressEntity getLatestForSerie(long userId, long playlistId, String seriesId);
}
