/*
 * Declares movie favourite storage scoped by user id and playlist id, with an int movie id for
 * single-item lookup, removal and the existence check. Lists come back as raw ArrayLists, so their
 * element types are not checked at compile time. markDirty takes the timestamp before the user id.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import java.util.ArrayList;

public interface MovieFavoriteDao {

    void saveFavorite(MovieFavoriteEntity fav);

    ArrayList findFavoritesByUser(long userId, long playlistId);

    ArrayList findFavoriteItems(long userId, long playlistId);

    void removeFavorite(int movieId, long userId, long playlistId);

    boolean isFavorite(int movieId, long userId, long playlistId);

    ArrayList findFavoriteIds(long userId, long playlistId);

    MovieFavoriteEntity findMovieFavorite(int movieId, long userId, long playlistId);

    void removeAllFavorites(long accountId, long movieId);

    ArrayList findFavoritesForUser(long userId);

    ArrayList findRecentFavorites(long accountId, long limit);

    /** Marks the user's favourites that are not deleted dirty; updatedAt never moves back. */
    void markDirty(long timestamp, long userId);
}
