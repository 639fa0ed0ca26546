/*
 * Declares series progress storage: one entity found, saved or reset by an int account id, series
 * id and user id, a long sum per series, and list and delete calls per playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieProgressEntity;

import java.util.ArrayList;

public interface SerieProgressDao {
    void resetProgress(int accountId, long seriesId, long userId);

    long sumProgress(long seriesId);

    SerieProgressEntity findProgress(int accountId, long seriesId, long userId);

    void saveProgress(SerieProgressEntity progress);

    void deleteProgress(long accountId, long playlistId);

    ArrayList findProgressByUser(long userId, long playlistId);
}
