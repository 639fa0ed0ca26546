package app.query;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

public final class AppProvider {

    private AppProvider() {
    }

    /** Playlist id 0 stands for "all playlists" (MyWaveObserver sets it when all playlists are selected). */
    public static boolean isAllPlaylists(long playlistId) {
        return playlistId == 0L;
    }

    /** Same check as isAllPlaylists: WatchlistToggleListener uses it where MyWaveViewModel.isPlayable uses that one. */
    public static boolean isEnabled(long playlistId) {
        return isAllPlaylists(playlistId);
    }

    /** A progress value is usable when it is a finite number (as JsonUtil.addEntries reads it). */
    public static boolean isValidProgress(Object value) {
        return value instanceof Number && Double.isFinite(((Number) value).doubleValue());
    }

    /** The application's Hilt component (what EntryPoints.get unwraps before casting to an entry point). */
    public static Object from(Context context) {
        return fromApplication(Contexts.getApplication(context.getApplicationContext()));
    }

    public static Object fromApplication(Application application) {
        Object component = application;
        while (!(component instanceof GeneratedComponent) && component instanceof GeneratedComponentManager) {
            component = ((GeneratedComponentManager<?>) component).generatedComponent();
        }
        if (component == application) {
            throw new IllegalStateException("Given component holder " + application.getClass()
                    + " does not implement " + GeneratedComponent.class + " or " + GeneratedComponentManager.class);
        }
        return component;
    }

    /**
     * Before the episode restore scripts (jalmevan.JalmeVanScripts): the episodes table they stage
     * into and move out of exists, with the schema's columns (as the schema creates it).
     */
    public static void prepareEpisodeTables(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    }

    /** Whether a backup's episodes table (its name there, or null) holds the episode key columns. */
    public static boolean hasEpisodeSchema(SQLiteDatabase source, String table) {
        if (table == null) {
            return false;
        }
        boolean id = false;
        boolean serie = false;
        try (Cursor cursor = source.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table})) {
            while (cursor.moveToNext()) {
                id |= "id".equalsIgnoreCase(cursor.getString(0));
                serie |= "serie_id".equalsIgnoreCase(cursor.getString(0));
            }
        }
        return id && serie;
    }
}
