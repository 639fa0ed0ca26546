/*
 * Warms the database by counting the rows of users and then of playlists. warmUp discards both
 * counts, because only the reads matter.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class WarmupDao_Impl implements WarmupDao {

    private final RoomDatabase __db;

    public WarmupDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void warmUp() {
        count("SELECT COUNT(*) FROM `users`");
        count("SELECT COUNT(*) FROM `playlists`");
    }

    private int count(String sql) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty cursor yields 0. The value only goes back to warmUp, which ignores it.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
