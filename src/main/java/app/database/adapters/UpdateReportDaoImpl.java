/*
 * Stores and reads update reports in a Room SQLite database: runs, per-content-type summaries and
 * individual item rows. Writes go either through an insert adapter or through a pooled prepared
 * statement. Each write runs in its own transaction on the one shared database object. Reads build
 * a RoomSQLiteQuery, bind its arguments, map cursor rows into entities or SyncRowValues, then
 * close the cursor and release the query in a finally block. Several reads join the series, films
 * and chaines_tv tables with groups and build display text through a chain of fallbacks. No state
 * is kept between calls beyond the fields built once in the constructor.
 */
package app.database.adapters;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.UpdateReportDao;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportItemEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;

import java.util.ArrayList;

import androidx.room.RoomSQLiteQuery;

/**
 * Each method runs its SQL and ends its own transaction or cursor before returning, so no method
 * depends on another having run first.
 */
public final class UpdateReportDaoImpl implements UpdateReportDao {
    /**
     * Shared by every method; each adapter and statement holder below is built against this same
     * instance, so they all act on the same database.
     */
    public final AppDatabase_Impl __db;
    /**
     * Used only by insertContent.
     */
    public final TableInsertAdapter __insertAdapterOfUpdateReportContentEntity;
    /**
     * Used only by insertContentBatch, which therefore writes item rows rather than content rows.
     */
    public final TableInsertAdapter __insertAdapterOfUpdateReportItemEntity;
    /**
     * Used only by insertRun.
     */
    public final TableInsertAdapter __insertAdapterOfUpdateReportRunEntity;
    /**
     * Used only by clearAll; no arguments are bound to it.
     */
    public final HistoryReportSimklStatements __preparedStmtOfClearRuns;
    /**
     * Used only by deleteExpired; no arguments are bound, so any filter it applies comes from the
     * holder itself.
     */
    public final HistoryReportSimklStatements __preparedStmtOfDeleteAll;
    /**
     * Used only by updateContent, which binds a content report id and a status to it.
     */
    public final HistoryReportSimklStatements __preparedStmtOfDeleteContents;
    /**
     * Used only by deleteByUser.
     */
    public final HistoryReportSimklStatements __preparedStmtOfDeleteRun;
    /**
     * Used only by deleteContent.
     */
    public final HistoryReportSimklStatements __preparedStmtOfDeleteRunItems;
    /**
     * Used only by updateRunSummary, which binds five values to it.
     */
    public final HistoryReportSimklStatements __preparedStmtOfUpdateItem;
    /**
     * Used only by updateRunStatus.
     */
    public final HistoryReportSimklStatements __preparedStmtOfUpdateStatus;

    /**
     * Builds each adapter and holder once. Each field gets its own integer argument, which this
     * code passes on without reading it. Swapping two of these values would give a field a
     * different statement from the one its method's bind positions expect.
     */
    public UpdateReportDaoImpl(AppDatabase_Impl __db) {
        this.__db = __db;
        this.__insertAdapterOfUpdateReportRunEntity = new TableInsertAdapter(__db, 24);
        this.__insertAdapterOfUpdateReportContentEntity = new TableInsertAdapter(__db, 25);
        this.__insertAdapterOfUpdateReportItemEntity = new TableInsertAdapter(__db, 26);
        this.__preparedStmtOfDeleteContents = new HistoryReportSimklStatements(__db, 4);
        this.__preparedStmtOfDeleteRun = new HistoryReportSimklStatements(__db, 5);
        this.__preparedStmtOfDeleteAll = new HistoryReportSimklStatements(__db, 6);
        this.__preparedStmtOfDeleteRunItems = new HistoryReportSimklStatements(__db, 3);
        this.__preparedStmtOfClearRuns = new HistoryReportSimklStatements(__db, 7);
        this.__preparedStmtOfUpdateItem = new HistoryReportSimklStatements(__db, 8);
        this.__preparedStmtOfUpdateStatus = new HistoryReportSimklStatements(__db, 2);
    }

    /**
     * The transaction wraps a single insert so the row is committed before the caller gets the id
     * back.
     */
    @Override
    public long insertRun(final UpdateReportRunEntity run) {
        // assertNotSuspendingTransaction() is called before beginTransaction() here and before every
        // query below. Keep that order when adding methods.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The id is captured inside the try so it is returned only after setTransactionSuccessful()
            // has run. If the insert throws, it is skipped and endTransaction() still runs.
            long insertedId = this.__insertAdapterOfUpdateReportRunEntity.insertAndReturnId(run);
            // Marks the transaction for commit. If the insert throws, this line is skipped, and
            // endTransaction then rolls the work back.
            this.__db.setTransactionSuccessful();
            return insertedId;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same pattern as insertRun, but for one content summary row. The returned value is whatever
     * insertAndReturnId yields for that row.
     */
    @Override
    public long insertContent(final UpdateReportContentEntity content) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long insertedId = this.__insertAdapterOfUpdateReportContentEntity.insertAndReturnId(content);
            this.__db.setTransactionSuccessful();
            return insertedId;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The list is a raw ArrayList, so the compiler does not check its element type. Callers must
     * pass objects the item adapter accepts.
     */
    @Override
    public void insertContentBatch(final ArrayList items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is handled inside one beginTransaction()/endTransaction() pair, so the
            // items share a single transaction instead of one per element.
            this.__insertAdapterOfUpdateReportItemEntity.insert(items);
            // Reached only if every element was inserted. One failing element skips this line, so
            // the batch is rolled back as a whole.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates one run's status through a prepared statement taken from a pool and handed back
     * afterwards.
     */
    @Override
    public void updateRunStatus(long idTitle, String status) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction(). The outer finally hands it back even if
        // beginTransaction(), the execution or setTransactionSuccessful() throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateStatus.acquire();
        // The same status string fills placeholders 1 and 2, and idTitle fills 3. The bind
        // positions must match the SQL held by the holder. Android's statement binding rejects a
        // null bindString argument, so status must not be null.
        stmt.bindString(1, status);
        stmt.bindString(2, status);
        stmt.bindLong(3, idTitle);
        try {
            this.__db.beginTransaction();
            try {
                // The affected-row count returned here is ignored, so an idTitle that matches no
                // row finishes without any error.
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfUpdateStatus.release(stmt);
        }
    }

    /**
     * The argument order is the reverse of updateRunStatus. The id goes to placeholder 1 and the
     * status to placeholder 2.
     */
    @Override
    public void updateContent(long contentReportId, String status) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteContents.acquire();
        stmt.bindLong(1, contentReportId);
        // status is bound with bindString and gets no null check, so it must not be null.
        stmt.bindString(2, status);
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteContents.release(stmt);
        }
    }

    /**
     * Writes the finish time, publish time, status and reason of one run in a single statement,
     * identified by idTitle at placeholder 5.
     */
    @Override
    public void updateRunSummary(long idTitle, long finishedAt, long publishedAt, String status, String statusReason) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateItem.acquire();
        stmt.bindLong(1, finishedAt);
        stmt.bindLong(2, publishedAt);
        // status must not be null here, unlike statusReason, which is checked on the next line.
        stmt.bindString(3, status);
        // A null statusReason is stored as SQL NULL through bindNull. The read methods below map
        // it back to a Java null.
        if (statusReason == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, statusReason);
        }
        stmt.bindLong(5, idTitle);
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfUpdateItem.release(stmt);
        }
    }

    /**
     * Deletes using only the user id at placeholder 1. The result count is ignored, so deleting
     * for a user with no rows is not an error.
     */
    @Override
    public void deleteByUser(long userId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteRun.acquire();
        stmt.bindLong(1, userId);
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteRun.release(stmt);
        }
    }

    /**
     * Takes no arguments. Which rows go is decided entirely by the holder's SQL.
     */
    @Override
    public void deleteExpired() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(stmt);
        }
    }

    /**
     * runId is bound to placeholder 1 and contentType to placeholder 2. contentType must not be
     * null because it goes through bindString.
     */
    @Override
    public void deleteContent(long runId, String contentType) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteRunItems.acquire();
        stmt.bindLong(1, runId);
        stmt.bindString(2, contentType);
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteRunItems.release(stmt);
        }
    }

    /**
     * Like deleteExpired, this runs a holder statement that takes no arguments, inside its own
     * transaction.
     */
    @Override
    public void clearAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfClearRuns.acquire();
        try {
            this.__db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfClearRuns.release(stmt);
        }
    }

    /**
     * Example with since = 1000. A visible run with finishedAt 900 is left out even if startedAt
     * is 1200. A hidden run with startedAt 1100 is kept, with sort key 1100. A visible run with
     * finishedAt 1500 and startedAt 1400 is kept, with sort key 1500, so it comes first. Equal
     * sort keys fall back to the higher runId first.
     */
    @Override
    public ArrayList<UpdateReportRunEntity> findRecentRuns(long userId, long since) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM update_report_runs WHERE userId = ? AND ((visible = 1 AND finishedAt >= ?) OR (visible = 0 AND startedAt >= ?)) ORDER BY CASE WHEN finishedAt > startedAt THEN finishedAt ELSE startedAt END DESC, runId DESC", 3);
        _statement.bindLong(1, userId);
        // since is bound twice because the SQL uses it once for visible runs and once for hidden
        // runs.
        _statement.bindLong(2, since);
        _statement.bindLong(3, since);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // The query selects *, so these lookups fail with an exception if the table lacks any
            // of these column names. Renaming a column needs a matching change here.
            int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int _cursorIndexOfFinishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finishedAt");
            int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "statusReason");
            int _cursorIndexOfLogText = CursorUtil.getColumnIndexOrThrow(_cursor, "logText");
            // Sized to the row count up front. With no matching rows the method returns an empty
            // list, never null.
            ArrayList<UpdateReportRunEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                UpdateReportRunEntity _item = new UpdateReportRunEntity();
                _item.runId = _cursor.getLong(_cursorIndexOfRunId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // No isNull check is made here. On Android a NULL text column reads back as null,
                // and a NULL integer column read with getLong reads back as 0.
                _item.playlistName = _cursor.getString(_cursorIndexOfPlaylistName);
                _item.mode = _cursor.getString(_cursorIndexOfMode);
                _item.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
                _item.finishedAt = _cursor.getLong(_cursorIndexOfFinishedAt);
                _item.publishedAt = _cursor.getLong(_cursorIndexOfPublishedAt);
                // Any non-zero integer maps to true. The SQL only admits rows where visible is 0
                // or 1.
                _item.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _item.status = _cursor.getString(_cursorIndexOfStatus);
                // Only statusReason and logText are checked for NULL explicitly. The other text
                // fields are read directly.
                if (_cursor.isNull(_cursorIndexOfStatusReason)) {
                    _item.statusReason = null;
                } else {
                    _item.statusReason = _cursor.getString(_cursorIndexOfStatusReason);
                }
                if (_cursor.isNull(_cursorIndexOfLogText)) {
                    _item.logText = null;
                } else {
                    _item.logText = _cursor.getString(_cursorIndexOfLogText);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both calls run even if mapping throws. The cursor is closed before the query object
            // goes back to the RoomSQLiteQuery pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Despite the name, this filters on runId. It returns that run's content summaries in
     * ascending contentReportId order, or an empty list.
     */
    @Override
    public ArrayList<UpdateReportContentEntity> findContentsByUser(long runId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM update_report_contents WHERE runId = ? ORDER BY contentReportId ASC", 1);
        _statement.bindLong(1, runId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfContentReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentReportId");
            int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "statusReason");
            int _cursorIndexOfAddedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "addedCount");
            int _cursorIndexOfDeletedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedCount");
            int _cursorIndexOfUpdatedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedCount");
            int _cursorIndexOfAddedSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "addedSampleCount");
            int _cursorIndexOfDeletedSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedSampleCount");
            int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
            ArrayList<UpdateReportContentEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                UpdateReportContentEntity _item = new UpdateReportContentEntity();
                _item.contentReportId = _cursor.getLong(_cursorIndexOfContentReportId);
                _item.runId = _cursor.getLong(_cursorIndexOfRunId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                _item.status = _cursor.getString(_cursorIndexOfStatus);
                if (_cursor.isNull(_cursorIndexOfStatusReason)) {
                    _item.statusReason = null;
                } else {
                    _item.statusReason = _cursor.getString(_cursorIndexOfStatusReason);
                }
                // The five counters are read as int. A NULL in any of them would read back as 0.
                _item.addedCount = _cursor.getInt(_cursorIndexOfAddedCount);
                _item.deletedCount = _cursor.getInt(_cursorIndexOfDeletedCount);
                _item.updatedCount = _cursor.getInt(_cursorIndexOfUpdatedCount);
                _item.addedSampleCount = _cursor.getInt(_cursorIndexOfAddedSampleCount);
                _item.deletedSampleCount = _cursor.getInt(_cursorIndexOfDeletedSampleCount);
                _item.completedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the hidden run with the latest startedAt for this user and playlist, or null if
     * there is none. Ties on startedAt have no defined order.
     */
    @Override
    public UpdateReportRunEntity findRun(long userId, long playlistId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM update_report_runs WHERE userId = ? AND playlistId = ? AND visible = 0 ORDER BY startedAt DESC LIMIT 1", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int _cursorIndexOfFinishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finishedAt");
            int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "statusReason");
            int _cursorIndexOfLogText = CursorUtil.getColumnIndexOrThrow(_cursor, "logText");
            UpdateReportRunEntity _result = null;
            // moveToFirst is false when nothing matched, so _result stays null. Callers must
            // handle a null return.
            if (_cursor.moveToFirst()) {
                _result = new UpdateReportRunEntity();
                _result.runId = _cursor.getLong(_cursorIndexOfRunId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _result.playlistName = _cursor.getString(_cursorIndexOfPlaylistName);
                _result.mode = _cursor.getString(_cursorIndexOfMode);
                _result.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
                _result.finishedAt = _cursor.getLong(_cursorIndexOfFinishedAt);
                _result.publishedAt = _cursor.getLong(_cursorIndexOfPublishedAt);
                _result.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _result.status = _cursor.getString(_cursorIndexOfStatus);
                if (_cursor.isNull(_cursorIndexOfStatusReason)) {
                    _result.statusReason = null;
                } else {
                    _result.statusReason = _cursor.getString(_cursorIndexOfStatusReason);
                }
                if (_cursor.isNull(_cursorIndexOfLogText)) {
                    _result.logText = null;
                } else {
                    _result.logText = _cursor.getString(_cursorIndexOfLogText);
                }
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a run by its exact runId. LIMIT 1 caps the result at one row, and the method
     * returns null when no run has that id.
     */
    @Override
    public UpdateReportRunEntity findLatestRun(long runId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM update_report_runs WHERE runId = ? LIMIT 1", 1);
        _statement.bindLong(1, runId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "runId");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistName");
            int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int _cursorIndexOfFinishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finishedAt");
            int _cursorIndexOfPublishedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAt");
            int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "statusReason");
            int _cursorIndexOfLogText = CursorUtil.getColumnIndexOrThrow(_cursor, "logText");
            UpdateReportRunEntity _result = null;
            if (_cursor.moveToFirst()) {
                _result = new UpdateReportRunEntity();
                _result.runId = _cursor.getLong(_cursorIndexOfRunId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _result.playlistName = _cursor.getString(_cursorIndexOfPlaylistName);
                _result.mode = _cursor.getString(_cursorIndexOfMode);
                _result.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
                _result.finishedAt = _cursor.getLong(_cursorIndexOfFinishedAt);
                _result.publishedAt = _cursor.getLong(_cursorIndexOfPublishedAt);
                _result.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _result.status = _cursor.getString(_cursorIndexOfStatus);
                if (_cursor.isNull(_cursorIndexOfStatusReason)) {
                    _result.statusReason = null;
                } else {
                    _result.statusReason = _cursor.getString(_cursorIndexOfStatusReason);
                }
                if (_cursor.isNull(_cursorIndexOfLogText)) {
                    _result.logText = null;
                } else {
                    _result.logText = _cursor.getString(_cursorIndexOfLogText);
                }
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList<SyncRowValues> findContentsByRun(long userId, long playlistId) {
        // secondaryText falls back through these values in order: the joined group's custom name,
        // its original name, the first non-custom SERIE group with the same playlist and category
        // (by displayOrder, then id), the series' own groupe, and finally ''. NULLIF turns empty
        // strings into NULL so they fall through. Example: customName '' and originalName 'Drama'
        // give 'Drama'.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT s.id AS contentId, COALESCE(s.nom, '') AS title, s.logoUrl AS imageUrl, NULL AS providerImageUrl, NULL AS epgImageUrl, NULL AS logoSourceMode, COALESCE(NULLIF(g.customName, ''), NULLIF(g.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = s.playlistId AND g2.categoryId = s.category_id AND g2.type = 'SERIE' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(s.groupe, ''), '') AS secondaryText FROM series s LEFT JOIN groups g ON g.id = s.groupId WHERE s.userId = ? AND s.playlistId = ? ORDER BY s.id ASC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Columns are read by fixed position, not by name, so these indexes follow the order
            // of the SELECT list. Reordering the select columns would map values into the wrong
            // fields.
            int _cursorIndexOfContentId = 0;
            int _cursorIndexOfTitle = 1;
            int _cursorIndexOfImageUrl = 2;
            int _cursorIndexOfProviderImageUrl = 3;
            int _cursorIndexOfEpgImageUrl = 4;
            int _cursorIndexOfLogoSourceMode = 5;
            int _cursorIndexOfSecondaryText = 6;
            ArrayList<SyncRowValues> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                SyncRowValues _item = new SyncRowValues();
                // contentId is read as int from the id column.
                _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                // The SQL selects NULL for providerImageUrl, epgImageUrl and logoSourceMode, so
                // these fields come back null for every series row.
                _item.providerImageUrl = _cursor.getString(_cursorIndexOfProviderImageUrl);
                _item.epgImageUrl = _cursor.getString(_cursorIndexOfEpgImageUrl);
                _item.logoSourceMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
                // Because the fallback chain ends in '', secondaryText is an empty string rather
                // than null when no group name is found.
                _item.secondaryText = _cursor.getString(_cursorIndexOfSecondaryText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList<SyncRowValues> findFailedContents(long userId, long playlistId) {
        // Reads from chaines_tv, not from a failure table. The title uses customName when it is
        // non-empty, otherwise nom, otherwise ''. imageUrl is always NULL here, and the logo comes
        // through providerImageUrl and epgImageUrl instead. The group fallback searches LIVE
        // groups.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS contentId, CASE WHEN c.customName IS NOT NULL AND c.customName != '' THEN c.customName ELSE COALESCE(c.nom, '') END AS title, NULL AS imageUrl, c.logoUrl AS providerImageUrl, c.epgLogoUrl AS epgImageUrl, c.logoSourceMode AS logoSourceMode, COALESCE(NULLIF(g.customName, ''), NULLIF(g.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = c.playlistId AND g2.categoryId = c.category_id AND g2.type = 'LIVE' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(c.groupe, ''), '') AS secondaryText FROM chaines_tv c LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? AND c.playlistId = ? ORDER BY c.id ASC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // These positional indexes follow the same seven-column layout as the series query,
            // which lets all three queries fill SyncRowValues the same way.
            int _cursorIndexOfContentId = 0;
            int _cursorIndexOfTitle = 1;
            int _cursorIndexOfImageUrl = 2;
            int _cursorIndexOfProviderImageUrl = 3;
            int _cursorIndexOfEpgImageUrl = 4;
            int _cursorIndexOfLogoSourceMode = 5;
            int _cursorIndexOfSecondaryText = 6;
            ArrayList<SyncRowValues> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                SyncRowValues _item = new SyncRowValues();
                // Unlike the series and films queries, all three image fields and logoSourceMode
                // can carry real values here.
                _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.providerImageUrl = _cursor.getString(_cursorIndexOfProviderImageUrl);
                _item.epgImageUrl = _cursor.getString(_cursorIndexOfEpgImageUrl);
                _item.logoSourceMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
                _item.secondaryText = _cursor.getString(_cursorIndexOfSecondaryText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList<SyncRowValues> findFilmsByPlaylist(long userId, long playlistId) {
        // Same shape as the series query, but over films. The group fallback searches VOD groups,
        // and only imageUrl carries a logo.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT f.id AS contentId, COALESCE(f.nom, '') AS title, f.logoUrl AS imageUrl, NULL AS providerImageUrl, NULL AS epgImageUrl, NULL AS logoSourceMode, COALESCE(NULLIF(g.customName, ''), NULLIF(g.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = f.playlistId AND g2.categoryId = f.category_id AND g2.type = 'VOD' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(f.groupe, ''), '') AS secondaryText FROM films f LEFT JOIN groups g ON g.id = f.groupId WHERE f.userId = ? AND f.playlistId = ? ORDER BY f.id ASC", 2);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // The column order must stay identical to the other two SyncRowValues queries, because
            // the indexes are fixed.
            int _cursorIndexOfContentId = 0;
            int _cursorIndexOfTitle = 1;
            int _cursorIndexOfImageUrl = 2;
            int _cursorIndexOfProviderImageUrl = 3;
            int _cursorIndexOfEpgImageUrl = 4;
            int _cursorIndexOfLogoSourceMode = 5;
            int _cursorIndexOfSecondaryText = 6;
            ArrayList<SyncRowValues> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                SyncRowValues _item = new SyncRowValues();
                // As in the series mapping, the three fields selected as NULL come back null for
                // every film row.
                _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.providerImageUrl = _cursor.getString(_cursorIndexOfProviderImageUrl);
                _item.epgImageUrl = _cursor.getString(_cursorIndexOfEpgImageUrl);
                _item.logoSourceMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
                _item.secondaryText = _cursor.getString(_cursorIndexOfSecondaryText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countRuns(long playlistId) {
        // Counts rows in the epg table for the playlist, whatever the method name suggests.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM epg WHERE playlistId = ?", 1);
        _statement.bindLong(1, playlistId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // COUNT(*) always returns one row, so the 0 branch only covers a cursor that
            // unexpectedly has no rows.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ArrayList<UpdateReportItemEntity> findContentsByStatus(long runId, String contentType, String action) {
        // The LEFT JOIN for each content table carries its own contentType test, so at most one of
        // f, s or c can match per item. The CASE for the matching type picks that item's current
        // group name with the same fallback chain as the queries above. If the content row no
        // longer exists, its columns are NULL, the CASE yields NULL, and the stored
        // i.secondaryText is used instead, then ''. action is written in backticks because ACTION
        // is an SQLite keyword.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT i.itemId AS itemId, i.runId AS runId, i.contentReportId AS contentReportId, i.userId AS userId, i.playlistId AS playlistId, i.contentType AS contentType, i.`action` AS `action`, i.contentId AS contentId, i.title AS title, i.imageUrl AS imageUrl, COALESCE(CASE WHEN i.contentType = 'films' THEN COALESCE(NULLIF(fg.customName, ''), NULLIF(fg.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = f.playlistId AND g2.categoryId = f.category_id AND g2.type = 'VOD' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(f.groupe, '')) END, CASE WHEN i.contentType = 'series' THEN COALESCE(NULLIF(sg.customName, ''), NULLIF(sg.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = s.playlistId AND g2.categoryId = s.category_id AND g2.type = 'SERIE' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(s.groupe, '')) END, CASE WHEN i.contentType = 'channels' THEN COALESCE(NULLIF(cg.customName, ''), NULLIF(cg.originalName, ''), (SELECT COALESCE(NULLIF(g2.customName, ''), NULLIF(g2.originalName, '')) FROM groups g2 WHERE g2.playlistId = c.playlistId AND g2.categoryId = c.category_id AND g2.type = 'LIVE' AND g2.isCustom = 0 ORDER BY g2.displayOrder ASC, g2.id ASC LIMIT 1), NULLIF(c.groupe, '')) END, i.secondaryText, '') AS secondaryText, i.displayOrder AS displayOrder, i.capturedAt AS capturedAt FROM update_report_items i LEFT JOIN films f ON i.contentType = 'films' AND f.id = i.contentId AND f.userId = i.userId AND f.playlistId = i.playlistId LEFT JOIN groups fg ON fg.id = f.groupId LEFT JOIN series s ON i.contentType = 'series' AND s.id = i.contentId AND s.userId = i.userId AND s.playlistId = i.playlistId LEFT JOIN groups sg ON sg.id = s.groupId LEFT JOIN chaines_tv c ON i.contentType = 'channels' AND c.id = i.contentId AND c.userId = i.userId AND c.playlistId = i.playlistId LEFT JOIN groups cg ON cg.id = c.groupId WHERE i.runId = ? AND i.contentType = ? AND i.`action` = ? ORDER BY i.displayOrder ASC LIMIT ?", 4);
        _statement.bindLong(1, runId);
        _statement.bindString(2, contentType);
        _statement.bindString(3, action);
        // The last placeholder is the LIMIT, fixed at 100. At most 100 items come back, those with
        // the lowest displayOrder first.
        _statement.bindLong(4, 100);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Positional indexes must follow the thirteen aliased columns of the SELECT list in
            // order.
            int _cursorIndexOfItemId = 0;
            int _cursorIndexOfRunId = 1;
            int _cursorIndexOfContentReportId = 2;
            int _cursorIndexOfUserId = 3;
            int _cursorIndexOfPlaylistId = 4;
            int _cursorIndexOfContentType = 5;
            int _cursorIndexOfAction = 6;
            int _cursorIndexOfContentId = 7;
            int _cursorIndexOfTitle = 8;
            int _cursorIndexOfImageUrl = 9;
            int _cursorIndexOfSecondaryText = 10;
            int _cursorIndexOfDisplayOrder = 11;
            int _cursorIndexOfCapturedAt = 12;
            ArrayList<UpdateReportItemEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                UpdateReportItemEntity _item = new UpdateReportItemEntity();
                _item.itemId = _cursor.getLong(_cursorIndexOfItemId);
                _item.runId = _cursor.getLong(_cursorIndexOfRunId);
                _item.contentReportId = _cursor.getLong(_cursorIndexOfContentReportId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // contentType decides which join can match. The SQL only recognises 'films',
                // 'series' and 'channels'; any other value falls back to the stored secondaryText.
                _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                _item.action = _cursor.getString(_cursorIndexOfAction);
                _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _item.imageUrl = null;
                } else {
                    _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                }
                // The outer fallback chain in the SQL ends in '', so secondaryText comes back as a
                // string in practice. The explicit NULL check maps any SQL NULL to a Java null.
                if (_cursor.isNull(_cursorIndexOfSecondaryText)) {
                    _item.secondaryText = null;
                } else {
                    _item.secondaryText = _cursor.getString(_cursorIndexOfSecondaryText);
                }
                // displayOrder and capturedAt are read without NULL checks, so a NULL in either
                // reads back as 0.
                _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                _item.capturedAt = _cursor.getLong(_cursorIndexOfCapturedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            // As in the other reads, the cursor is closed and the pooled query released even when
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
