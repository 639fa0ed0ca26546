/*
 * Declares series favourite storage by user id and playlist id. The single-item calls take an int
 * first and then two longs, with findFavorite and removeFavorite ordered account, series, user.
 * Lists come back as raw ArrayLists. markDirty takes the timestamp before the user id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.ArrayList;

public interface SerieFavoriteDao {

    void saveFavorite(SerieFavoriteEntity fav);

    ArrayList findFavoriteIds(long userId, long playlistId);

    void removeFavorite(int accountId, long seriesId, long userId);

    ArrayList findFavoritesByUser(long userId, long playlistId);

    boolean isFavorite(int userId, long seriesId, long tmdbId);

    void removeAllFavorites(long accountId, long seriesId);

    ArrayList findAllFavorites(long userId);

    ArrayList findFavoriteSeries(long userId, long playlistId);

    ArrayList findFavoriteIds2(long userId, long playlistId);

    SerieFavoriteEntity findFavorite(int accountId, long seriesId, long userId);

    /** Marks the user's favourites that are not deleted dirty; updatedAt never moves back. */
    void markDirty(long timestamp, long userId);
}
