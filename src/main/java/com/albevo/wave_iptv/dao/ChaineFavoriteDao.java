/*
 * Declares the store for favorite channels: membership tests, lists, pages, counts, inserts, order
 * and state updates, and deletes. These work on one channel by chaine id or on a whole playlist at
 * once. The list methods return raw ArrayLists whose element type the signatures do not fix.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

/**
 * Favorites are scoped by playlist and user. Methods take userId before playlistId.
 */
public interface ChaineFavoriteDao {
    boolean isFavorite(int chaineId, long userId, long playlistId);

    ArrayList getFavoritesByPlaylist(long userId, long playlistId);

    ArrayList getFavoriteChannels(long userId, long playlistId);

    void deleteFavorite(int chaineId, long userId, long playlistId);

    ChaineFavoriteEntity findFavorite(int chaineId, long userId, long playlistId);

    ArrayList getFavoriteIds(long userId, long playlistId);

    void updateFavoriteState(int chaineId, int state, long userId, long playlistId);

    void deleteFavoritesByPlaylist(long userId, long playlistId);

    boolean hasFavorite(int kind, long userId, long playlistId);

    /**
     * The page offset comes first, before the user and playlist ids.
     */
    ArrayList getFavoritesPage(int offset, long userId, long playlistId);

    ArrayList getFavoritesByCategory(long userId, long playlistId);

    /**
     * Takes only the playlist id, so it cannot narrow by user; getFavoritesByUserId and
     * getRecentFavorites likewise take only the user id.
     */
    ArrayList getAllFavorites(long playlistId);

    ArrayList getFavoritesOrdered(long userId, long playlistId);

    ArrayList getFavoritesByUserId(long userId);

    ArrayList getAllFavoriteEntries(long userId, long playlistId);

    void insertFavorite(ChaineFavoriteEntity favorite);

    ArrayList getFavoritesByKind(int kind, long userId, long playlistId);

    int countFavoriteChannels(long userId, long playlistId);

    int countFavoritesForUser(long userId, long playlistId);

    ArrayList getRecentFavorites(long userId);

    /**
     * order comes before chaineId, although the statement binds order first and chaineId last.
     */
    void updateFavoriteOrder(long userId, long playlistId, long order, int chaineId);

    int countFavorites(long userId, long playlistId);
}
