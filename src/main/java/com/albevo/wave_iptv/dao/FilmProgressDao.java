package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.ArrayList;

/**
 * Film progress per user and playlist.
 */
public interface FilmProgressDao {

    /**
     * Takes playlistId first. The next method takes userId first.
     */
    ArrayList getFilmProgressList(long playlistId, long userId);

    ArrayList getFilmProgressForUser(long userId, long playlistId);

    /** Rows not yet sent (dirty = 1), soft-deleted ones included. */
    ArrayList getDirtyProgress(long userId, long playlistId);

    /**
     * countProgress and getLastWatchedTime take only playlistId and span every user;
     * deleteProgress soft-deletes the progress of one user's playlist.
     */
    int countProgress(long playlistId);

    void deleteProgress(long userId, long playlistId);

    long getLastWatchedTime(long playlistId);

    ArrayList getRecentProgress(long userId, long playlistId);

    ArrayList getCompletedProgress(long userId, long playlistId);

    FilmProgressEntity getFilmProgress(int filmId, long userId, long playlistId);

    void deleteFilmProgressByType(int filmId, long userId, long playlistId);

    void saveFilmProgress(FilmProgressEntity filmProgress);

    FilmProgressEntity findFilmProgress(int filmId, long userId, long playlistId);
}
