package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Every query returns a raw ArrayList, so element types are not checked here and callers must cast
 * what they read.
 */
public interface FilmDao {
    void insertFilm(FilmEntity filmEntity);

    void insertFilms(ArrayList arrayList);

    void updateFilm(FilmEntity filmEntity);

    ArrayList findByUser(long userId);

    ArrayList findByTitle(long userId, String namePattern);

    FilmEntity findFilm(int id, long userId, long playlistId);

    void updateFilmDuration(long userId, long playlistId, long duration, int id);

    void updateFilmProgress(long userId, long playlistId, long progress, int filmId);

    ArrayList findIds(long userId, long playlistId);

    ArrayList findByNameLike(long userId, String namePattern);

    ArrayList<FilmEntity> findTop(int limit, long userId, long playlistId);

    ArrayList findAfterId(long userId, long playlistId, long afterId, int limit);

    ArrayList findRecentlyWatched(long userId, long playlistId);

    ArrayList findGroupCounts(long userId, long playlistId);

    ArrayList findInCustomGroup(long userId, long groupId);

    ArrayList searchFilms(int offset, int limit, long userId, String search);

    ArrayList<FilmEntity> findByLimit(int limit, long userId);

    ArrayList findNewestThree(long userId, long playlistId);

    ArrayList<FilmEntity> findByGroup(long userId, long playlistId, long groupId);

    int countWatchedFilms(long userId, long playlistId);

    int countInCustomGroup(long userId, long groupId);

    int countInGroup(long userId, long playlistId, long groupId);

    int countFavoriteFilms(long userId, long playlistId);

    /**
     * countMatching, findByFilter and findMatching take their criteria as one SupportSQLiteQuery
     * instead of separate arguments.
     */
    int countMatching(SupportSQLiteQuery query);

    int countInPlaylist(long userId, long playlistId);

    int countForPlaylist(long userId, long playlistId);

    /**
     * Only an ArrayList fits here, so a plain List must be copied into one first.
     */
    ArrayList findCustomGroupCounts(long userId, ArrayList groupIds);

    ArrayList<FilmEntity> findByPlaylist(long userId, long playlistId);

    ArrayList findByTmdbId(long userId, String tmdbId);

    ArrayList findPage(long userId, long playlistId, String search, int offset, int limit);

    ArrayList findByTitleInPlaylist(long userId, long playlistId, String namePattern);

    ArrayList findByPlaylistSorted(long userId, long playlistId);

    ArrayList findIdsWithoutTmdbId(long userId, long playlistId);

    ArrayList findByPlaylistAndCategory(long userId, long playlistId, String categoryId);

    /**
     * The list comes second here but first in findByTmdbIdsInPlaylist and findByIdsInPlaylist, so
     * argument positions differ between these methods.
     */
    ArrayList findByTmdbIds(long userId, List tmdbIds);

    ArrayList findByTmdbIdsInPlaylist(List tmdbIds, long userId, long playlistId);

    ArrayList findByIdsInPlaylist(List ids, long userId, long playlistId);

    void deleteByPlaylist(long userId, long playlistId);

    void resetWatched(long userId, long playlistId);

    void upsertFilms(List list);

    ArrayList findPlaybackStates(long userId, long playlistId);

    ArrayList findByCategoryId(String categoryId);

    void deleteByIds(List ids, long userId, long playlistId);

    void setWatched(long userId, int filmId, long playlistId, boolean watched);

    ArrayList findByGroupName(String groupName);

    ArrayList findByFilter(SupportSQLiteQuery query);

    ArrayList findMatching(SupportSQLiteQuery query);

    int getCount();

    boolean exists(String groupName);

    int moveToGroup(long userId, long playlistId, String categoryId, ArrayList groupIds, long newGroupId, String newGroupName, int groupOrder);

    /** The newest time (ms) a film of the profile was added, 0 when it has none. */
    long maxUpdatedAt(long userId);

    /** Films of the profile's playlist whose description equals the text (the player's related list). */
    ArrayList findByName(long userId, long playlistId, String name);

    /** Films of any profile or playlist whose description equals the text. */
    ArrayList findByNameAnyPlaylist(String name);

    /** One profile's films in a group, in every playlist, newest first (findByGroup without the playlist). */
    ArrayList moviesByCategory(long userId, long groupId);

    /** One user's films in every playlist with one of the TMDB ids (findByTmdbIds; My Wave's all-playlists rows). */
    default List<FilmEntity> moviesByTmdbIds(long userId, List<String> tmdbIds) {
        return findByTmdbIds(userId, tmdbIds);
    }

    /** One user's newest films in every playlist (findTop without the playlist). */
    default List<FilmEntity> latestMovies(int limit, long userId) {
        return findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery(
                "SELECT * FROM films WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?", new Object[] {userId, limit}));
    }
}
