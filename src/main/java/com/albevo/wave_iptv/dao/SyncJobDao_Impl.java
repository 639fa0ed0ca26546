/*
 * Reads one RUNNING row of sync_jobs with a read-only query and returns its id, or null when there
 * is none.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class SyncJobDao_Impl implements SyncJobDao {

    private final RoomDatabase __db;

    public SyncJobDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public Long getRunningJob() {
        // When several jobs are RUNNING, the one with the latest startedAt is returned, and LIMIT
        // 1 keeps the read to that single row.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `id` FROM `sync_jobs` WHERE `status` = ? ORDER BY `startedAt` DESC LIMIT 1", 1);
        _statement.bindString(1, "RUNNING");
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty result and a NULL id both give null, so a caller sees either case as "no
            // running job".
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
