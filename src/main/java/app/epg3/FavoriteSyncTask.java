package app.epg3;

import com.albevo.wave_iptv.AppDatabase;

/**
 * Marks a user's favorites dirty with the given update time, either through a DAO
 * (modes 0 and 1) or directly on both favorite tables (any other mode).
 */
public final class FavoriteSyncTask implements Runnable {
    public final int mode;
    public final AppDatabase database;
    public final long timestamp;
    public final long userId;

    public FavoriteSyncTask(AppDatabase database, long timestamp, long userId, int mode) {
        this.mode = mode;
        this.database = database;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    @Override
    public void run() {
        // Modes 0 and 1 each update one table through its DAO. Any other mode updates both tables
        // with one raw statement per table.
        switch (mode) {
            case 0 -> database.movieFavoriteDao().markDirty(timestamp, userId);
            case 1 -> database.serieFavoriteDao().markDirty(timestamp, userId);
            default -> {
                String[] tables = {"movie_favorites", "serie_favorites"};
                for (String table : tables) {
                    // MAX keeps updatedAt from moving backwards when an older timestamp arrives.
                    // Rows with isDeleted = 1 are left untouched.
                    database.getOpenHelper().getWritableDatabase().execSQL(
                            "UPDATE " + table + " SET dirty = 1, updatedAt = MAX(updatedAt, ?) WHERE userId = ? AND isDeleted = 0",
                            new Object[]{timestamp, userId});
                }
            }
        }
    }
}
