/*
 * Keeps each user's watch history per playlist in the watch_history table, one row per item keyed
 * by userId, playlistId, contentType and contentId. Deletes are soft: rows get isDeleted set and
 * stay marked dirty, so getDirtyHistory still returns them for sending. Each write runs in its own
 * transaction, and upsertWatchHistory wraps its read and its insert or update in an outer
 * transaction so both commit or roll back together. Reads go through two helpers: queryEntities
 * maps whole rows and queryInt reads one number for counts and EXISTS checks. Both helpers close
 * the cursor and then release the query, whether the read succeeds or throws.
 */
package app.database.adapters;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.StringUtils;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of WatchHistoryDao over the watch_history table. Writes go through the
 * shared statement classes of this package: TableInsertAdapter kind 28 (insert or replace),
 * EntityWriteStatements 4 (update by id) and HistoryReportSimklStatements 14, 20, 21 and 22
 * (soft deletes). Mind the order of userId and playlistId in each method's parameters: it
 * differs between methods.
 */
public final class WatchHistoryDaoImpl implements WatchHistoryDao {

    /**
     * The database is the only state the methods share; nothing here caches rows, so each read
     * sees what is stored at the time of the call.
     */
    private final RoomDatabase __db;

    private final TableInsertAdapter __insertionAdapterOfWatchHistoryEntity;

    private final EntityWriteStatements __updateAdapterOfWatchHistoryEntity;

    /**
     * Each statement field is acquired at the start of a call and released in an outer finally
     * after the transaction ends, so it is given back even when the update throws.
     */
    private final HistoryReportSimklStatements __preparedStmtOfSoftDeleteWithTime;

    private final HistoryReportSimklStatements __preparedStmtOfSoftDeletePlaylist;

    private final HistoryReportSimklStatements __preparedStmtOfSoftDeleteType;

    private final HistoryReportSimklStatements __preparedStmtOfSoftDeleteEntry;

    public WatchHistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWatchHistoryEntity = new TableInsertAdapter(__db, 28);
        this.__updateAdapterOfWatchHistoryEntity = new EntityWriteStatements(__db, 4);
        this.__preparedStmtOfSoftDeleteWithTime = new HistoryReportSimklStatements(__db, 14);
        this.__preparedStmtOfSoftDeletePlaylist = new HistoryReportSimklStatements(__db, 20);
        this.__preparedStmtOfSoftDeleteType = new HistoryReportSimklStatements(__db, 21);
        this.__preparedStmtOfSoftDeleteEntry = new HistoryReportSimklStatements(__db, 22);
    }

    // ─── Writes by entity ────────────────────────────────────────────────────

    @Override
    public void saveWatchHistory(WatchHistoryEntity record) {
        // When called from upsertWatchHistory this transaction nests inside the outer one, and the
        // insert is kept only if both levels mark success.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWatchHistoryEntity.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateWatchHistory(WatchHistoryEntity existing) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfWatchHistoryEntity.handle(existing);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Records a view of one item now: the newest matching row is brought back (undeleted, dirty,
     * watchedAt and updatedAt set to now), or a new row is inserted when there is none.
     */
    @Override
    public void upsertWatchHistory(long userId, long playlistId, String contentType, String contentId) {
        // The lookup and the write share this transaction, so the existence check and the insert
        // or update commit together; if either throws, the whole step rolls back.
        __db.beginTransaction();
        try {
            // One timestamp feeds both watchedAt and updatedAt so they agree exactly; for example,
            // now = 1000 gives a watchedAt Date of 1000 ms and an updatedAt of 1000.
            long now = System.currentTimeMillis();
            // findWatchHistory includes soft-deleted rows, so a deleted item is revived in place
            // instead of getting a second row.
            WatchHistoryEntity entity = findWatchHistory(userId, playlistId, contentType, contentId);
            if (entity == null) {
                entity = new WatchHistoryEntity();
                entity.userId = userId;
                entity.playlistId = playlistId;
                entity.contentType = contentType;
                entity.contentId = contentId;
                entity.watchedAt = new java.util.Date(now);
                entity.updatedAt = now;
                entity.isDeleted = false;
                // dirty = true is what makes getDirtyHistory return the row for upload.
                entity.dirty = true;
                saveWatchHistory(entity);
            } else {
                entity.watchedAt = new java.util.Date(now);
                entity.updatedAt = now;
                entity.isDeleted = false;
                entity.dirty = true;
                updateWatchHistory(entity);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // ─── Writes by statement ─────────────────────────────────────────────────

    /** Soft-deletes every row of the user in the playlist (statement 20). */
    @Override
    public void clearHistory(long playlistId, long userId) {
        __db.assertNotSuspendingTransaction();
        // Statement 20 takes userId in slot 1 and playlistId in slot 2, the reverse of this
        // method's parameter order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeletePlaylist.acquire();
        _stmt.bindLong(1, userId);
        _stmt.bindLong(2, playlistId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSoftDeletePlaylist.release(_stmt);
        }
    }

    /** Soft-deletes every row of one content type (statement 21). */
    @Override
    public void deleteWatch(long playlistId, long userId, String contentType) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteType.acquire();
        // Slots are userId, playlistId, contentType regardless of parameter order; a null
        // contentType is bound as SQL NULL.
        _stmt.bindLong(1, userId);
        _stmt.bindLong(2, playlistId);
        if (contentType == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, contentType);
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
            __preparedStmtOfSoftDeleteType.release(_stmt);
        }
    }

    /**
     * Soft-deletes one item's rows with the given time as updatedAt (statement 14) and returns the
     * number of rows changed.
     */
    @Override
    public int updateProgress(long updatedAt, long userId, long playlistId, String contentType, String contentId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteWithTime.acquire();
        // The time goes in slot 1, and the item key follows in slots 2 to 5 in the usual userId,
        // playlistId, contentType, contentId order.
        _stmt.bindLong(1, updatedAt);
        _stmt.bindLong(2, userId);
        _stmt.bindLong(3, playlistId);
        if (contentType == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, contentType);
        }
        if (contentId == null) {
            _stmt.bindNull(5);
        } else {
            _stmt.bindString(5, contentId);
        }
        try {
            __db.beginTransaction();
            try {
                // The change count is returned so callers can tell whether anything was
                // soft-deleted; 0 means no row changed.
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfSoftDeleteWithTime.release(_stmt);
        }
    }

    /**
     * Soft-deletes one item's rows with the current time (statement 22).
     */
    @Override
    public void delete(long userId, long playlistId, String contentType, String contentId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteEntry.acquire();
        // This uses the same key binding as updateProgress shifted down one slot, because
        // statement 22 takes no time argument.
        _stmt.bindLong(1, userId);
        _stmt.bindLong(2, playlistId);
        if (contentType == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, contentType);
        }
        if (contentId == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, contentId);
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
            __preparedStmtOfSoftDeleteEntry.release(_stmt);
        }
    }

    @Override
    public void markCompleted(long playlistId, long userId, long streamId, String contentType) {
        __db.assertNotSuspendingTransaction();
        // Setting durationWatched to totalDuration makes the progress read as full; soft-deleted
        // rows are skipped by isDeleted = 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("UPDATE watch_history SET isFinished = 1, durationWatched = totalDuration, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentId = ? AND contentType = ? AND isDeleted = 0", 5);
        _statement.bindLong(1, System.currentTimeMillis());
        _statement.bindLong(2, userId);
        _statement.bindLong(3, playlistId);
        // streamId is compared as decimal text, so stream 42 matches only the contentId "42".
        _statement.bindString(4, String.valueOf(streamId));
        // contentType = NULL is never true in SQL, so a null type updates no row.
        if (contentType == null) {
            _statement.bindNull(5);
        } else {
            _statement.bindString(5, contentType);
        }
        executeUpdate(_statement);
    }

    @Override
    public void markWatched(long playlistId, long userId, long streamId, String contentType) {
        __db.assertNotSuspendingTransaction();
        // Unlike markCompleted, there is no isDeleted filter here and isDeleted is reset to 0, so
        // soft-deleted rows come back; durationWatched is left unchanged.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("UPDATE watch_history SET isFinished = 1, isDeleted = 0, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentId = ? AND contentType = ?", 5);
        _statement.bindLong(1, System.currentTimeMillis());
        _statement.bindLong(2, userId);
        _statement.bindLong(3, playlistId);
        _statement.bindString(4, String.valueOf(streamId));
        if (contentType == null) {
            _statement.bindNull(5);
        } else {
            _statement.bindString(5, contentType);
        }
        executeUpdate(_statement);
    }

    @Override
    public void unmarkWatched(long playlistId, long userId, String contentType) {
        __db.assertNotSuspendingTransaction();
        // This clears isFinished on every non-deleted row of the type in the playlist, not on a
        // single item.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("UPDATE watch_history SET isFinished = 0, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND isDeleted = 0", 4);
        _statement.bindLong(1, System.currentTimeMillis());
        _statement.bindLong(2, userId);
        _statement.bindLong(3, playlistId);
        if (contentType == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, contentType);
        }
        executeUpdate(_statement);
    }

    /**
     * Runs a one-off RoomSQLiteQuery as an update. The SQL is compiled into a fresh statement, the
     * query's bindings are copied onto it, and the change count is returned. The statement is
     * closed first, then the transaction is ended, then the query is released, so neither is
     * leaked if execution throws.
     */
    private int executeUpdate(RoomSQLiteQuery _statement) {
        __db.beginTransaction();
        try {
            final SupportSQLiteStatement _stmt = __db.compileStatement(_statement.getSql());
            try {
                _statement.bindTo(_stmt);
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                try {
                    // A failure while closing is ignored so it cannot replace the update's own
                    // result or exception.
                    _stmt.close();
                } catch (Exception ignored) {
                }
            }
        } finally {
            __db.endTransaction();
            _statement.release();
        }
    }

    // ─── Single rows ─────────────────────────────────────────────────────────

    /** The newest row of one item (by id), deleted rows included. */
    @Override
    public WatchHistoryEntity findWatchHistory(long userId, long playlistId, String contentType, String contentId) {
        // When an item has several rows, ORDER BY id DESC LIMIT 1 picks the one with the highest
        // id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? ORDER BY id DESC LIMIT 1", 4);
        bindKey(_statement, userId, playlistId, contentType, contentId);
        ArrayList _list = queryEntities(_statement);
        return _list.isEmpty() ? null : (WatchHistoryEntity) _list.get(0);
    }

    /**
     * The row of one item changed last (updatedAt, then watchedAt, then id), deleted rows
     * included.
     */
    @Override
    public WatchHistoryEntity findLatestWatch(long userId, long playlistId, String contentType, String contentId) {
        // An updatedAt of 0 counts as missing and falls back to watchedAt. For example, row A
        // (updatedAt 0, watchedAt 500) sorts by 500 and beats row B (updatedAt 300); id DESC
        // breaks ties.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? ORDER BY COALESCE(NULLIF(updatedAt, 0), watchedAt, 0) DESC, id DESC LIMIT 1", 4);
        bindKey(_statement, userId, playlistId, contentType, contentId);
        ArrayList _list = queryEntities(_statement);
        return _list.isEmpty() ? null : (WatchHistoryEntity) _list.get(0);
    }

    /** Whether the item has a row that is not deleted. */
    @Override
    public boolean hasWatched(long userId, long playlistId, String contentType, String contentId) {
        // EXISTS yields exactly one row holding 1 or 0, which queryInt reads.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? AND isDeleted = 0)", 4);
        bindKey(_statement, userId, playlistId, contentType, contentId);
        return queryInt(_statement) != 0;
    }

    /** Whether the user finished any item of the type in the playlist. */
    @Override
    public boolean isWatched(long userId, long playlistId, String contentType) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND isFinished = 1 AND isDeleted = 0)", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        if (contentType == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, contentType);
        }
        return queryInt(_statement) != 0;
    }

    /**
     * Binds the four-part key in the slot order all single-item queries use; null strings are
     * bound as SQL NULL, which no = test matches, so a null contentType or contentId finds
     * nothing.
     */
    private static void bindKey(RoomSQLiteQuery _statement, long userId, long playlistId, String contentType, String contentId) {
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        if (contentType == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, contentType);
        }
        if (contentId == null) {
            _statement.bindNull(4);
        } else {
            _statement.bindString(4, contentId);
        }
    }

    // ─── Lists ───────────────────────────────────────────────────────────────

    /** The newest rows of all users, deleted rows left out; the argument is the row limit. */
    @Override
    public ArrayList findByType(int limit) {
        // There is no user or playlist filter. Rows are ordered by newest watchedAt with id
        // breaking ties, and a negative limit returns every row, since SQLite treats it as no
        // limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE isDeleted = 0 ORDER BY watchedAt DESC, id DESC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        return queryEntities(_statement);
    }

    /** The newest live-channel rows. */
    @Override
    public ArrayList findByStatus(int limit, long userId, long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND isDeleted = 0 ORDER BY watchedAt DESC, id DESC LIMIT ?", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        _statement.bindLong(3, limit);
        return queryEntities(_statement);
    }

    /** One page of live-channel rows. */
    @Override
    public ArrayList findPage(int limit, int offset, long userId, long playlistId) {
        // OFFSET counts rows in the same order as findByStatus, so limit 20 with offset 40 returns
        // rows 41 to 60. Rows added between calls shift later pages.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND isDeleted = 0 ORDER BY watchedAt DESC, id DESC LIMIT ? OFFSET ?", 4);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        _statement.bindLong(3, limit);
        _statement.bindLong(4, offset);
        return queryEntities(_statement);
    }

    /** Every row of the user in the playlist, deleted rows included, newest first. */
    @Override
    public ArrayList findRecentByUser(long userId, long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? ORDER BY watchedAt DESC, id DESC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        return queryEntities(_statement);
    }

    /** Rows not yet sent (dirty = 1); soft-deleted rows are included so their deletion is sent. */
    @Override
    public ArrayList getDirtyHistory(long userId, long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND dirty = 1 ORDER BY watchedAt DESC, id DESC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        return queryEntities(_statement);
    }

    /** Rows not finished yet, of every type. */
    @Override
    public ArrayList findUnfinished(long userId, long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND isFinished = 0 AND isDeleted = 0 ORDER BY watchedAt DESC, id DESC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        return queryEntities(_statement);
    }

    /** Films and episodes started but not finished. */
    @Override
    public ArrayList findContinueWatching(long userId, long playlistId) {
        // durationWatched > 0 leaves out items opened but never played, and 'SERIE' rows are not
        // part of this list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType IN ('MOVIE', 'EPISODE') AND isFinished = 0 AND isDeleted = 0 AND durationWatched > 0 ORDER BY watchedAt DESC, id DESC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        return queryEntities(_statement);
    }

    /** Rows of one content type, newest first. */
    @Override
    public ArrayList findBySeries(long playlistId, long userId, String contentType) {
        // This method takes playlistId first, but slot 1 is bound with userId as the SQL expects.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND isDeleted = 0 ORDER BY watchedAt DESC, id DESC", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        if (contentType == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, contentType);
        }
        return queryEntities(_statement);
    }

    /**
     * Maps every row of a SELECT * query to a WatchHistoryEntity in cursor order, returning an
     * empty list when nothing matches.
     */
    private ArrayList queryEntities(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query; a missing column throws instead
            // of filling the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "watchedAt");
            final int _cursorIndexOfDurationWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "durationWatched");
            final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinished");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
            // The list is sized to the cursor's row count so it does not need to grow while
            // filling.
            final ArrayList<WatchHistoryEntity> _result = new ArrayList<WatchHistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WatchHistoryEntity _item = new WatchHistoryEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _item.contentType = null;
                } else {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                if (_cursor.isNull(_cursorIndexOfContentId)) {
                    _item.contentId = null;
                } else {
                    _item.contentId = _cursor.getString(_cursorIndexOfContentId);
                }
                final Long _tmp;
                // watchedAt may be NULL in the table; the stored long, or null, is passed to
                // StringUtils.fromTimestamp, which builds the entity's watchedAt.
                if (_cursor.isNull(_cursorIndexOfWatchedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfWatchedAt);
                }
                _item.watchedAt = StringUtils.fromTimestamp(_tmp);
                _item.durationWatched = _cursor.getLong(_cursorIndexOfDurationWatched);
                _item.totalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
                // Flags are stored as integers, and any nonzero value reads as true.
                _item.isFinished = _cursor.getInt(_cursorIndexOfIsFinished) != 0;
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                _item.dirty = _cursor.getInt(_cursorIndexOfDirty) != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The query is released only after the cursor is closed, on success or failure.
            _statement.release();
        }
    }

    // ─── Counts ──────────────────────────────────────────────────────────────

    /** Films finished. */
    @Override
    public int countMoviesWatchedTotal(long userId, long playlistId) {
        // Only finished, non-deleted MOVIE rows are counted; the other per-type counts differ only
        // in type and in whether isFinished is required.
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND isFinished = 1 AND isDeleted = 0", userId, playlistId);
    }

    /** Series finished. */
    @Override
    public int countSeriesWatchedEpisodes(long userId, long playlistId) {
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND isFinished = 1 AND isDeleted = 0", userId, playlistId);
    }

    /** Episodes finished. */
    @Override
    public int countEpisodesWatched(long userId, long playlistId) {
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'EPISODE' AND isFinished = 1 AND isDeleted = 0", userId, playlistId);
    }

    /** Films with a row, finished or not. */
    @Override
    public int countMoviesWatched(long playlistId, long userId) {
        // This method receives playlistId first, so the arguments are passed to countFor in
        // countFor's userId, playlistId order.
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND isDeleted = 0", userId, playlistId);
    }

    /** Series with a row, finished or not. */
    @Override
    public int countSeriesWatched(long userId, long playlistId) {
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND isDeleted = 0", userId, playlistId);
    }

    /** Live-channel rows, the total of the history tab. */
    @Override
    public int countEpisodes(long userId, long playlistId) {
        return countFor("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND isDeleted = 0", userId, playlistId);
    }

    /** Rows of one user in every playlist. */
    @Override
    public int countByUser(long userId) {
        // No playlist filter applies here, so this is the user's total of live rows across all
        // playlists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND isDeleted = 0", 1);
        _statement.bindLong(1, userId);
        return queryInt(_statement);
    }

    /**
     * Live-channel rows of the history tab whose channel is in none of the given playlists. The
     * only caller (the history tab) reads the result as a total; nothing is deleted.
     */
    @Override
    public int countInPlaylists(List playlistIds, long userId, long playlistId) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // contentId is text while chaines_tv ids are numbers, so the ids are cast to TEXT for the
        // IN match; userId appears twice, once for each table.
        _stringBuilder.append("SELECT COUNT(*) FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND isDeleted = 0 AND contentId IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId NOT IN (");
        final int _inputSize = playlistIds.size();
        // One placeholder is written per list element, so a list of 4 and 7 yields "NOT IN (?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append("))");
        final String _sql = _stringBuilder.toString();
        // Three fixed arguments plus one per element: for two ids, _argCount is 5 and the ids go
        // in slots 4 and 5.
        final int _argCount = 3 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        _statement.bindLong(3, userId);
        int _argIndex = 4;
        for (Object _item : playlistIds) {
            // A null element is bound as NULL; under SQL's NOT IN, a NULL in the list makes the
            // test never true, so the count becomes 0.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                // Each element must be a Number, or the cast throws ClassCastException before the
                // query runs.
                _statement.bindLong(_argIndex, ((Number) _item).longValue());
            }
            _argIndex++;
        }
        return queryInt(_statement);
    }

    /**
     * Shared by the per-type counts: each of their SQL strings has exactly two placeholders,
     * userId then playlistId.
     */
    private int countFor(String sql, long userId, long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        return queryInt(_statement);
    }

    /**
     * Reads the first column of the first row, or 0 when there is no row. COUNT(*) and EXISTS
     * always return a row, so the 0 fallback only matters for other SQL.
     */
    private int queryInt(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
