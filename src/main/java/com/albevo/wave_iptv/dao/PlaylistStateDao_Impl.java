/*
 * Applies the same two deletes to playlist_state. clearForPlaylist drops the user's rows of the
 * playlist, pruneForPlaylist drops that playlist's rows held by any other user, and run executes
 * either one in a write transaction.
 */
package com.albevo.wave_iptv.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlaylistStateDao_Impl implements PlaylistStateDao {

    private final RoomDatabase __db;

    public PlaylistStateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void clearForPlaylist(long userId, long playlistId) {
        run("DELETE FROM `playlist_state` WHERE `userId` = ? AND `playlistId` = ?", userId, playlistId);
    }

    @Override
    public void pruneForPlaylist(long userId, long playlistId) {
        run("DELETE FROM `playlist_state` WHERE `userId` <> ? AND `playlistId` = ?", userId, playlistId);
    }

    /**
     * Placeholder 1 is always the user and 2 the playlist. If executeUpdateDelete throws,
     * setTransactionSuccessful is skipped and the delete is rolled back.
     */
    private void run(String sql, long userId, long playlistId) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __db.compileStatement(sql);
        _stmt.bindLong(1, userId);
        _stmt.bindLong(2, playlistId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
