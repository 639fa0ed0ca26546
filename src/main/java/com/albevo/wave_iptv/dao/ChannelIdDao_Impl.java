/*
 * Runs one query that lists the distinct content ids a user's groups hold in a playlist for one
 * content type, matching the type regardless of case, and returns them as Longs.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;

public final class ChannelIdDao_Impl implements ChannelIdDao {
    private final RoomDatabase __db;

    public ChannelIdDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public ArrayList findIds(final long userId, final long playlistId, final String type) {
        // UPPER on both sides lets type "vod" match rows stored as "VOD"; DISTINCT collapses an id
        // that several groups hold into one entry.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT contentId FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        if (type == null) {
            // In SQL, UPPER(NULL) compares as unknown, so a null type returns an empty list.
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            final ArrayList<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL contentId becomes a null element, which callers unboxing the Longs must
                // allow for.
                _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
