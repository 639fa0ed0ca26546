package app.database.adapters;

/**
 * One row of ChaineFavoriteDaoImpl.getAllFavorites: a playlist and how many visible, non-deleted
 * favourite channels the user has in it.
 */
public final class PlaylistFavoriteCount {
    public long playlistId;
    public int favoriteCount;
}
