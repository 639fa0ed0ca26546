package com.google.crypto.tink.internal;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

import app.epg3.SqlStatementProvider;

/**
 * Room implementation of EpgChannelSourceOverrideDao over `epg_channel_source_override`. The
 * deletes run the statements SqlStatementProvider holds for this table (26 to 29). Every method
 * takes userId before playlistId, the order its callers pass them in.
 */
public final class s implements EpgChannelSourceOverrideDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<EpgChannelSourceOverrideEntity> insertAdapter;
    public final SharedSQLiteStatement deleteForChannel;
    public final SharedSQLiteStatement deleteForPlaylist;
    public final SharedSQLiteStatement deleteWithoutSource;
    public final SharedSQLiteStatement deleteWithoutChannel;

    public s(AppDatabase_Impl database) {
        this.database = database;
        // overrideId 0 is sent as NULL so SQLite assigns a new id; a stored id replaces its row.
        this.insertAdapter = new EntityInsertionAdapter<EpgChannelSourceOverrideEntity>(database) {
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
                statement.bindLong(6, entity.strictMode ? 1L : 0L);
                statement.bindLong(7, entity.updatedAt);
            }
        };
        this.deleteForChannel = new SqlStatementProvider(database, 26);
        this.deleteForPlaylist = new SqlStatementProvider(database, 27);
        this.deleteWithoutSource = new SqlStatementProvider(database, 28);
        this.deleteWithoutChannel = new SqlStatementProvider(database, 29);
    }

    @Override
    public ArrayList getOverrides(long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            ArrayList<EpgChannelSourceOverrideEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readRow(cursor));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Removes the overrides of channels that no longer exist in the playlist. */
    @Override
    public void deleteOverrides(long userId, long playlistId) {
        runDelete(deleteWithoutChannel, userId, playlistId, false);
    }

    /** Removes the overrides whose preferred source is no longer one of the playlist's sources. */
    @Override
    public void deleteOverridesForPlaylist(long userId, long playlistId) {
        runDelete(deleteWithoutSource, userId, playlistId, true);
    }

    /** Removes every override of the user's playlist. */
    @Override
    public void clearOverrides(long userId, long playlistId) {
        runDelete(deleteForPlaylist, userId, playlistId, false);
    }

    @Override
    public void deleteOverride(int channelId, long userId, long playlistId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteForChannel.acquire();
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        statement.bindLong(3, channelId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteForChannel.release(statement);
        }
    }

    @Override
    public EpgChannelSourceOverrideEntity findOverride(int channelId, long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ? LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, channelId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertOverride(EpgChannelSourceOverrideEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long id = insertAdapter.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Binds userId and playlistId in that order; statement 28 binds them a second time for its
     * sub-query over playlist_epg_source.
     */
    private void runDelete(SharedSQLiteStatement holder, long userId, long playlistId, boolean bindTwice) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = holder.acquire();
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        if (bindTwice) {
            statement.bindLong(3, userId);
            statement.bindLong(4, playlistId);
        }
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            holder.release(statement);
        }
    }

    private static EpgChannelSourceOverrideEntity readRow(Cursor cursor) {
        EpgChannelSourceOverrideEntity entity = new EpgChannelSourceOverrideEntity();
        entity.overrideId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "overrideId"));
        entity.userId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "userId"));
        entity.playlistId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "playlistId"));
        entity.localChannelId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "localChannelId"));
        entity.preferredSourceId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "preferredSourceId"));
        entity.strictMode = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "strictMode")) != 0;
        entity.updatedAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt"));
        return entity;
    }
}
