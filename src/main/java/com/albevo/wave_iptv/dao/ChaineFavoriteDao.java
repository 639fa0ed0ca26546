package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

/**
 * Favorites are scoped by playlist and user. Most methods take playlistId before userId.
 */
public interface ChaineFavoriteDao {
    boolean isFavorite(int chaineId, long playlistId, long userId);

    ArrayList getFavoritesByPlaylist(long playlistId, long userId);

    ArrayList getFavoriteChannels(long playlistId, long userId);

    void deleteFavorite(int chaineId, long playlistId, long userId);

    ChaineFavoriteEntity findFavorite(int chaineId, long playlistId, long userId);

    ArrayList getFavoriteIds(long playlistId, long userId);

    void updateFavoriteState(int chaineId, int state, long playlistId, long userId);

    void deleteFavoritesByPlaylist(long playlistId, long userId);

    boolean hasFavorite(int kind, long playlistId, long userId);

    ArrayList getFavoritesByCategory(int categoryId, long playlistId, long userId);

    /**
     * This method takes userId first, unlike most others here.
     */
    ArrayList getFavoritesByUser(long userId, long playlistId);

    ArrayList getAllFavorites(long playlistId);

    ArrayList getFavoritesOrdered(long playlistId, long userId);

    ArrayList getFavoritesByUserId(long userId);

    ArrayList getFavoriteList(long playlistId, long userId);

    void insertFavorite(ChaineFavoriteEntity favorite);

    ArrayList getFavoritesByKind(int kind, long playlistId, long userId);

    int countFavoriteChannels(long playlistId, long userId);

    int countFavoritesForUser(long playlistId, long userId);

    ArrayList getRecentFavorites(long userId);

    /**
     * chaineId is a long here, while other methods take an int.
     */
    void updateFavoriteOrder(long playlistId, long userId, long chaineId, int position);

    int countFavorites(long playlistId, long userId);
}
