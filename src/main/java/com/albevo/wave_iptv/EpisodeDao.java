package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

/**
 * Episode queries are scoped by user and playlist ids. Argument order differs between methods:
 * findByIds and updateWatched put the ids after their other arguments, so calls need care.
 */
public interface EpisodeDao {
    ArrayList<EpisodeEntity> getEpisodesForSeries(long userId, long playlistId, String seriesId);

    EpisodeEntity getEpisode(long userId, long playlistId, String episodeKey);

    EpisodeEntity findLatest(long userId, long playlistId, String seriesId);

    EpisodeEntity findByNumber(long userId, long playlistId, String seriesId, int season, int number);

    ArrayList<EpisodeEntity> findByIds(List seriesIds, long userId, long playlistId);

    /** The stored episodes of the user's playlist whose episode key is among the keys given. */
    ArrayList<EpisodeEntity> mergeBatch(List episodeKeys, long userId, long playlistId);

    ArrayList<EpisodeEntity> getEpisodesForSeason(long userId, long playlistId);

    /** The stored episodes of one season of a series, in episode order. */
    ArrayList<EpisodeEntity> getSeasonEpisodes(String seriesId, long userId, int season, long playlistId);

    void save(EpisodeEntity entity);

    void saveAll(ArrayList<EpisodeEntity> entities);

    void insertAll(ArrayList<EpisodeEntity> entities);

    void updateAll(long userId, long playlistId, ArrayList<EpisodeEntity> entities);

    void deleteAll(long userId, long playlistId);

    void deleteForSeries(long userId, long playlistId, String seriesId);

    /** Deletes the user's episodes of the playlist whose episode key is among the keys given. */
    void removeByKeys(long userId, long playlistId, List keys);

    void updateProgress(long userId, long playlistId, long positionMs, String episodeKey);

    void updateTimestamp(long userId, long playlistId, long timestamp, String episodeKey);

    void updateWatched(boolean watched, String episodeKey, long userId, long playlistId);

    EpisodeEntity findEpisode(long userId, long playlistId, String streamUrl);

    void markWatched(long userId, long playlistId, String streamUrl);

    /**
     * Takes the result limit and then the start index, which is a long.
     */
    ArrayList<EpisodeEntity> findByQuery(String query, long userId, int limit, long startIndex);

    /** The newest time (ms) an episode of the profile was added, 0 when it has none. */
    long maxUpdatedAt(long userId);
}
