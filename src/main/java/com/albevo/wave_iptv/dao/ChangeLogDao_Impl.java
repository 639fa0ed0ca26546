/*
 * Writes one change-log row per call: it binds the user, playlist, scope and current time to a
 * fresh insert-or-replace statement and runs it in its own transaction.
 */
package com.albevo.wave_iptv.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.io.IOException;

public final class ChangeLogDao_Impl implements ChangeLogDao {

    private final RoomDatabase __db;

    public ChangeLogDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void markChanged(long userId, long playlistId, String scope) {
        __db.assertNotSuspendingTransaction();
        // The statement is compiled on every call rather than shared, so it must be closed below;
        // OR REPLACE overwrites a row that clashes on the table's key instead of failing.
        SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `change_log` (`userId`, `playlistId`, `scope`, `changedAt`) VALUES (?, ?, ?, ?)");
        _stmt.bindLong(1, userId);
        _stmt.bindLong(2, playlistId);
        _stmt.bindString(3, scope);
        // changedAt comes from the wall clock in milliseconds at the moment of the call, never
        // from the caller.
        _stmt.bindLong(4, System.currentTimeMillis());
        __db.beginTransaction();
        try {
            _stmt.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // A failure while closing is swallowed, so it cannot hide the outcome of the insert.
            try {
                _stmt.close();
            } catch (IOException ignored) {
            }
        }
    }
}
