/*
 * Reads and writes the per-channel EPG source overrides through Room. Lookups build a bound query
 * and pass it to read, which turns each cursor row into a new entity. Deletes go through run,
 * which binds long values by position to one of four shared prepared statements and executes it in
 * a transaction. Inserts go through the insertion adapter, whose OR REPLACE plus the unique index
 * keeps one override per channel.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

import app.epg3.SqlStatementProvider;

/**
 * Room DAO of epg_channel_source_override: the EPG source preferred for one playlist channel, one
 * row per user, playlist and channel (unique index), so an insert replaces the channel's override.
 */
public final class EpgChannelSourceOverrideDao_Impl implements EpgChannelSourceOverrideDao {

    private final RoomDatabase __db;
    /**
     * Inserts with overrideId 0 get a new row id, because nullif(?, 0) binds NULL for 0; a nonzero
     * id replaces that row.
     */
    private final EntityInsertionAdapter<EpgChannelSourceOverrideEntity> __insertionAdapterOfOverride;
    /**
     * The four delete statements get their SQL from SqlStatementProvider, selected by the number
     * given in the constructor; run acquires and releases each one per call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOverride;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOverrides;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOverridesForPlaylist;
    private final SharedSQLiteStatement __preparedStmtOfClearOverrides;

    public EpgChannelSourceOverrideDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOverride = new EntityInsertionAdapter<EpgChannelSourceOverrideEntity>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `epg_channel_source_override` (`overrideId`,`userId`,`playlistId`,`localChannelId`,`preferredSourceId`,`strictMode`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, EpgChannelSourceOverrideEntity entity) {
                statement.bindLong(1, entity.overrideId);
                statement.bindLong(2, entity.userId);
                statement.bindLong(3, entity.playlistId);
                statement.bindLong(4, entity.localChannelId);
                statement.bindLong(5, entity.preferredSourceId);
                // strictMode is stored as 1 or 0, and read maps any nonzero value back to true.
                statement.bindLong(6, entity.strictMode ? 1L : 0L);
                statement.bindLong(7, entity.updatedAt);
            }
        };
        this.__preparedStmtOfDeleteOverride = new SqlStatementProvider(__db, 26);
        this.__preparedStmtOfDeleteOverrides = new SqlStatementProvider(__db, 27);
        this.__preparedStmtOfDeleteOverridesForPlaylist = new SqlStatementProvider(__db, 28);
        this.__preparedStmtOfClearOverrides = new SqlStatementProvider(__db, 29);
    }

    @Override
    public ArrayList getOverrides(long userId, long playlistId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // The result is never null: with no matching rows the list is empty.
        return read(_statement);
    }

    @Override
    public void deleteOverrides(long userId, long playlistId) {
        run(__preparedStmtOfDeleteOverrides, userId, playlistId);
    }

    /** Removes the overrides whose preferred source is no longer one of the playlist's sources. */
    @Override
    public void deleteOverridesForPlaylist(long userId, long playlistId) {
        // run binds by position, so the values repeat userId and playlistId to fill the
        // statement's four placeholders in that order.
        run(__preparedStmtOfDeleteOverridesForPlaylist, userId, playlistId, userId, playlistId);
    }

    /** Removes the overrides whose local channel no longer exists. */
    @Override
    public void clearOverrides(long userId, long playlistId) {
        run(__preparedStmtOfClearOverrides, userId, playlistId);
    }

    @Override
    public void deleteOverride(int localChannelId, long userId, long playlistId) {
        // localChannelId is the first parameter but is bound last, after userId and playlistId,
        // and it is widened from int to long.
        run(__preparedStmtOfDeleteOverride, userId, playlistId, localChannelId);
    }

    @Override
    public EpgChannelSourceOverrideEntity findOverride(int localChannelId, long userId, long playlistId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ? LIMIT 1", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        _statement.bindLong(3, localChannelId);
        ArrayList<EpgChannelSourceOverrideEntity> rows = read(_statement);
        // LIMIT 1 yields at most one row. Channel 42 with no override gives an empty list and
        // returns null; otherwise the single entity is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public long insertOverride(EpgChannelSourceOverrideEntity entity) {
        // The id returned comes from insertAndReturnId and is committed only when the transaction
        // is marked successful.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfOverride.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Binds values[i] to placeholder i + 1; for example, run(h, 5, 9) binds 5 to the first and 9
     * to the second. The caller must pass exactly as many values as the statement has
     * placeholders, in the same order.
     */
    private void run(SharedSQLiteStatement holder, long... values) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = holder.acquire();
        for (int i = 0; i < values.length; i++) {
            _stmt.bindLong(i + 1, values[i]);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // The statement is handed back to its holder after the transaction ends, even if the
            // execution throws.
            holder.release(_stmt);
        }
    }

    /**
     * Column indexes are looked up once by name, and a missing column throws before any row is
     * read. Each row becomes a fresh entity with localChannelId read as an int. The cursor is
     * closed and the query released when read returns, so a caller must not reuse the query
     * afterwards.
     */
    private ArrayList<EpgChannelSourceOverrideEntity> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            int _cursorIndexOfOverrideId = CursorUtil.getColumnIndexOrThrow(_cursor, "overrideId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int _cursorIndexOfLocalChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "localChannelId");
            int _cursorIndexOfPreferredSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSourceId");
            int _cursorIndexOfStrictMode = CursorUtil.getColumnIndexOrThrow(_cursor, "strictMode");
            int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            ArrayList<EpgChannelSourceOverrideEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                EpgChannelSourceOverrideEntity _item = new EpgChannelSourceOverrideEntity();
                _item.overrideId = _cursor.getLong(_cursorIndexOfOverrideId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localChannelId = _cursor.getInt(_cursorIndexOfLocalChannelId);
                _item.preferredSourceId = _cursor.getLong(_cursorIndexOfPreferredSourceId);
                _item.strictMode = _cursor.getInt(_cursorIndexOfStrictMode) != 0;
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
