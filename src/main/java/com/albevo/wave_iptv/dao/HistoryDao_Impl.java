/*
 * Runs the two live-history queries of HistoryDao against a Room database. getRecent joins each
 * watch_history row to its chaines_tv channel and turns every result row into an entity through
 * ChaineTVDaoImpl.entityFromCursor. deleteOlderThan removes old LIVE rows inside a write
 * transaction. Both methods first assert that no suspending transaction is open on the calling
 * thread.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.epg3.ChaineTVDaoImpl;

import java.util.ArrayList;

public final class HistoryDao_Impl implements HistoryDao {

    private final RoomDatabase __db;

    public HistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public ArrayList getRecent(int max) {
        // The inner join drops any history row whose channel row is missing. contentId is text, so
        // the CAST turns it into the integer channel id for the comparison, and "12" matches
        // channel 12. h.id breaks ties between rows that share a watchedAt, which keeps the order
        // stable.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.* FROM watch_history h INNER JOIN chaines_tv c ON c.userId = h.userId AND c.playlistId = h.playlistId AND c.id = CAST(h.contentId AS INTEGER) WHERE h.contentType = ? AND h.isDeleted = 0 ORDER BY h.watchedAt DESC, h.id DESC LIMIT ?", 2);
        _statement.bindString(1, "LIVE");
        _statement.bindLong(2, max);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is sized from the cursor's row count. A max of 0 gives an empty list, and
            // in SQLite a negative LIMIT sets no upper bound.
            ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(ChaineTVDaoImpl.entityFromCursor(_cursor));
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to Room's pool even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteOlderThan(long cutoff) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM watch_history WHERE contentType = ? AND watchedAt < ?");
        _stmt.bindString(1, "LIVE");
        _stmt.bindLong(2, cutoff);
        // The delete commits only if setTransactionSuccessful is reached, and the finally block
        // ends the transaction either way.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
