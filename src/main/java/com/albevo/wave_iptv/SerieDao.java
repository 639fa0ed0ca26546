/*
 * Declares the data-access contract for stored series rows: lookups by playlist, provider,
 * category, name, key and TMDB id, counts, paging, favourite and watched updates, and saving or
 * deleting rows. Its only logic is in the default methods. saveResolvingExternalId reads an
 * existing row through findSerie before it calls save. The other two default methods pass their
 * arguments straight to findByTmdbIds and findRecent and return those lists.
 */
package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

import app.epg3.ProgramData;
import app.epg3.RefreshState;

public interface SerieDao {

    ArrayList<SerieEntity> findByProvider(long providerId, long playlistId);

    ArrayList<SerieEntity> findByProviderAndCategory(int providerId,int categoryName , long playlistId, String query);

    ArrayList<SerieEntity> findByCategoryName(long playlistId, String categoryName);

    ArrayList<SerieEntity> findByName(long playlistId, String seriesName);

    ArrayList<SerieEntity> findByKey(long playlistId, String key);

    ArrayList<SerieEntity> findSeriesByTmdb(long userId, String tmdbId);

    /** One user's series in every playlist whose tmdb id is in the list (FilmDao.findByIds' twin). */
    ArrayList<SerieEntity> findByTmdbIds(long userId, List<String> tmdbIds);

    ArrayList<SerieEntity> findByCategory(long playlistId, long providerId);

    ArrayList<SerieEntity> findFavorites(long playlistId, long providerId);

    ArrayList<SerieEntity> findExcluding(long playlistId,  List<Long> excludedIds);

    ArrayList<SerieEntity> findAllInRange(List<? extends Number> providerIds, long sortKey1, long sortKey2);


    ArrayList<SerieEntity> findAllIn(long playlistId, ArrayList<String> providerIds);

    ArrayList<SerieEntity> findByIdRange(long sortKey1, long sortKey2, long playlistId );

    ArrayList<SerieEntity> findByProviderRange(int limit, long userId, long playlistId);

    int countByRange(long providerId, long end, long playlistId);

    ArrayList<SerieEntity> findAll(long playlistId);

    ArrayList<SerieEntity> findByParent(long providerId, long playlistId);

    ArrayList<SerieEntity> findByQuery(String providerId);

    void insert(SerieEntity channels);

    void insertAll(List<SerieEntity> series);

    void saveAll(ArrayList<SerieEntity> series);

    void save(SerieEntity serie);

    // Reuses a stored numeric external id when the entity has none before saving it.
    default void saveResolvingExternalId(SerieEntity serie) {
        // The pattern must match the whole string, so it accepts only digits with at least one
        // non-zero digit. For example, null, "", "0", "000", "tt42" and " 42" all count as having
        // no usable id, while "0042" counts as usable.
        if (serie.externalId == null || !serie.externalId.matches("[0-9]*[1-9][0-9]*")) {
            // The stored row is looked up by the entity's provider id, series id and episode
            // number, in that order.
            SerieEntity existing = findSerie(serie.providerId, serie.serieId, serie.episodeNumber);
            // The stored id is copied only if it passes the same digits test. Otherwise the entity
            // keeps its own value, which may be null or non-numeric. A value that passed the test
            // has no spaces, so the trimming in setExternalId leaves it unchanged.
            if (existing != null && existing.externalId != null && existing.externalId.matches("[0-9]*[1-9][0-9]*")) {
                serie.setExternalId(existing.externalId);
            }
        }
        // save runs whether or not an id was borrowed, so this method never skips the write.
        save(serie);
    }

    void delete(SerieEntity serie);

    /** Deletes every series row of the user's playlist. */
    void deleteForUser(long userId, long playlistId);

    ArrayList<SerieEntity> findBySeason(long providerId, long playlistId);

    int countBySeason(long providerId, long playlistId);

    void resetPosition(long providerId, long playlistId);

    void markWatched(long providerId, long playlistId);

    ArrayList<SerieEntity> findLatest(long providerId, long playlistId);

    void updateFavorite(long userId, int id,long playlistId, boolean watched);

    int countUnwatched(long providerId, long providerId2);

    ArrayList<SerieEntity> findUnwatched(long playlistId, long providerId);

    ArrayList<SerieEntity> findEpisodes(long providerId, long playlistId);

    ArrayList<SerieEntity> findRecent(int limit, long userId);

    SerieEntity findSerie(int providerId, long providerId2, long sortKey2);

    void updateOrder(List<Integer> providerId, long providerId2, long sortKey1);

    ArrayList<SerieEntity> findRecentPage(int limit, int offset, long playlistId);

    ArrayList<SerieEntity> findBySerieId(long providerId, long providerId2, long sortKey1, int playlistId);

    ArrayList<ProgramData> findPage(long userId, long playlistId, long afterId, int limit);

    int getEpisodeCount(long playlistId, long providerId);

    int countSeasons(long providerId, long playlistId);

    int countItems(long providerId, long playlistId);

    int countForPlaylist(long userId, long playlistId);

    ArrayList<RefreshState> getCounts(long userId, long playlistId);

    ArrayList<RefreshState> getCountsForGroups(long userId, List<Long> groupIds);

    int countFavorites(long userId, long playlistId);

    ArrayList<SerieEntity> findByIds(List<String> fromId, long searchKey, long playlistId);

    /**
     * The caller builds the whole SQL statement and its bind arguments inside the
     * SupportSQLiteQuery. These three methods only run it, returning rows or a single count.
     */
    ArrayList<SerieEntity> findMatching(SupportSQLiteQuery query);

    ArrayList<SerieEntity> findByFilter(SupportSQLiteQuery query);

    int countByFilter(SupportSQLiteQuery query);

    int getCount();

    ArrayList<SerieEntity> findSearchPage(long playlistId, long profileId, String command, int limit, int offset);

    ArrayList<SerieEntity> search(long playlistId, long profileId, String query);

    int countMatching(long playlistId, String command, String query, long profileId, int offset);

    int upsertSerie(long providerId, long providerId2, String providerId3, ArrayList providerId4, long providerId5, String providerId6, int providerId7);

    boolean exists(String providerId);

    /** The newest time (ms) a series of the profile was added, 0 when it has none. */
    long maxUpdatedAt(long userId);

    /** One profile's series in every playlist whose name matches the LIKE pattern as given, at most 60 (FilmDao.findByNameLike's twin). */
    ArrayList<SerieEntity> getSeriesByPattern(long userId, String pattern);

    /** A page of one profile's series in one playlist, newest first. */
    ArrayList<SerieEntity> seriesPageForUser(int limit, int offset, long userId, long playlistId);

    /** One user's series in every playlist with one of the TMDB ids (findByTmdbIds; My Wave's all-playlists rows). */
    default List<SerieEntity> seriesByTmdbIds(long userId, List<String> tmdbIds) {
        return findByTmdbIds(userId, tmdbIds);
    }

    /** One user's newest series in every playlist (findRecent). */
    default List<SerieEntity> latestSeries(int limit, long userId) {
        return findRecent(limit, userId);
    }
}
