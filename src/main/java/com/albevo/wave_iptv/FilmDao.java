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

    ArrayList findByGroupId(long j);

    ArrayList findByGroupAndTitle(long j, String str);

    FilmEntity findFilm(int i, long j, long j2);

    void updateProgress(long j, long j2, long j3, int i);

    void updateFilmStatus(long j, long j2, long j3, int i);

    ArrayList findSorted(long j, long j2);

    ArrayList findByNameLike(long j, String str);

    ArrayList<FilmEntity> findTop(int limit, long userId, long playlistId);

    ArrayList findByStatus(long j, long j2, long j3, int i);

    ArrayList findUnwatched(long j, long j2);

    ArrayList findHistory(long j, long j2);

    ArrayList findLatest(long j, long j2);

    ArrayList searchFilms(int i, int i2, long j, String str);

    ArrayList<FilmEntity> findByLimit(int limit, long userId);

    ArrayList findByYear(long j, long j2);

    ArrayList<FilmEntity> findByRange(long userId, long playlistId, long groupId);

    int countByGroup(long j, long j2);

    int countFavorites(long j, long j2);

    int countInRange(long j, long j2, long j3);

    int countWatched(long j, long j2);

    /**
     * countMatching, findByFilter and findMatching take their criteria as one SupportSQLiteQuery
     * instead of separate arguments.
     */
    int countMatching(SupportSQLiteQuery query);

    int countUnwatched(long j, long j2);

    int countDuplicates(long j, long j2);

    /**
     * Only an ArrayList fits here, so a plain List must be copied into one first.
     */
    ArrayList findExcluding(long j, ArrayList arrayList);

    ArrayList<FilmEntity> findByPlaylist(long j, long j2);

    ArrayList findByVideoId(long j, String str);

    ArrayList findPage(long j, long j2, String str, int i, int i2);

    ArrayList findByGroupAndCategory(long j, long j2, String str);

    ArrayList findByPlaylistSorted(long j, long j2);

    ArrayList findByPlaylistAndGroup(long j, long j2);

    ArrayList findByPlaylistGroupAndTitle(long j, long j2, String str);

    /**
     * The list comes second here but first in findByIdsAndPlaylist and findByIdsInGroup, so
     * argument positions differ between these methods.
     */
    ArrayList findByIds(long j, List list);

    ArrayList findByIdsAndPlaylist(List list, long j, long j2);

    ArrayList findByIdsInGroup(List list, long j, long j2);

    void deleteByGroup(long j, long j2);

    void clearGroup(long j, long j2);

    void deleteFilms(List list);

    ArrayList findFavorites(long j, long j2);

    ArrayList findByCategoryName(String str);

    void updateFilmsInGroup(List list, long j, long j2);

    void setFavorite(long j, int i, long j2, boolean z);

    ArrayList findByCategory(String str);

    ArrayList findByFilter(SupportSQLiteQuery query);

    ArrayList findMatching(SupportSQLiteQuery query);

    int getCount();

    boolean exists(String str);

    int saveFilm(long j, long j2, String str, ArrayList arrayList, long j3, String str2, int i);

    /** The newest time (ms) a film of the profile was added, 0 when it has none. */
    long maxUpdatedAt(long userId);

    /** Films of the profile's playlist whose description equals the text (the player's related list). */
    ArrayList findByName(long userId, long playlistId, String name);

    /** Films of any profile or playlist whose description equals the text. */
    ArrayList findByNameAnyPlaylist(String name);

    /** One profile's films in a group, in every playlist, newest first (findByRange without the playlist). */
    ArrayList moviesByCategory(long userId, long groupId);

    /** One user's films in every playlist with one of the TMDB ids (findByIds; My Wave's all-playlists rows). */
    default List<FilmEntity> moviesByTmdbIds(long userId, List<String> tmdbIds) {
        return findByIds(userId, tmdbIds);
    }

    /** One user's newest films in every playlist (findTop without the playlist). */
    default List<FilmEntity> latestMovies(int limit, long userId) {
        return findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery(
                "SELECT * FROM films WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?", new Object[] {userId, limit}));
    }
}
