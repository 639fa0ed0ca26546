package app.epg3;

import com.albevo.wave_iptv.AppDatabase;

import java.util.function.Consumer;

/**
 * Checks off the main thread whether an item is stored in one of three favorite tables,
 * chosen by {@code kind}, and posts the result to the callback on the main thread.
 */
public final class ExistsQueryTask implements Runnable {

    /**
     * 0 selects favorite channels, 1 selects favorite films, and any other value selects favorite
     * series.
     */
    public final int kind;

    public final FavoritesManager store;

    public final long userId;

    public final long playlistId;

    /**
     * This is the item id for whichever table kind selects, not only films.
     */
    public final int filmId;

    public final Consumer callback;

    public ExistsQueryTask(
            final FavoritesManager store,
            final long userId,
            final long playlistId,
            final int filmId,
            final Consumer callback,
            final int kind) {
        this.kind = kind;
        this.store = store;
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The query runs on the calling thread, so this task must not be run on the main thread.
        // Only the callback is moved there.
        switch (this.kind) {
            case 0: {
                boolean exists = AppDatabase.getInstance(store.context).chaineFavoriteDao()
                        .isFavorite(filmId, userId, playlistId);
                FavoritesManager.runOnMainThread(new BooleanCallbackTask(callback, exists, 2));
                return;
            }
            case 1: {
                boolean exists = AppDatabase.getInstance(store.context).movieFavoriteDao()
                        .isFavorite(filmId, userId, playlistId);
                FavoritesManager.runOnMainThread(new BooleanCallbackTask(callback, exists, 5));
                return;
            }
            default: {
                boolean exists = AppDatabase.getInstance(store.context).serieFavoriteDao()
                        .isFavorite(filmId, userId, playlistId);
                FavoritesManager.runOnMainThread(new BooleanCallbackTask(callback, exists, 4));
                return;
            }
        }
    }
}
