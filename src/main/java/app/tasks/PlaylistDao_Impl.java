/*
 * Reads and writes rows of the playlists table through the Room database held in the database
 * field. Each query acquires a RoomSQLiteQuery, binds its arguments and maps every cursor row to a
 * PlaylistEntity by column name, then closes the cursor and releases the query. Each write borrows
 * a shared statement helper, runs it inside a transaction and hands the statement back afterwards.
 * The two observe methods return LiveData that the database's invalidation tracker recomputes when
 * the playlists table changes. Every method first asserts it is not inside a suspending
 * transaction, and the fields a method reads must already be set, as the one-argument constructor
 * does.
 */
package app.tasks;

import androidx.sqlite.db.SupportSQLiteStatement;


import android.database.Cursor;
import android.util.Log;



import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;


import androidx.room.util.CursorUtil;

import app.core.StringUtils;

import app.database.dao2.EntityDeleteOrUpdateAdapter;

import app.database.adapters.TableInsertAdapter;
import app.database.adapters.PlaylistSqlStatements;
import app.database.adapters.PlaylistLoader;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.LiveData;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;

import com.google.android.datatransport.runtime.TransportContext;

import app.backends.BackendResponse;
import app.backends.BackendRegistry;
import app.backends.TransportBackend;

import app.uploads.TransportConfig;


import transport.event.Encoding;

import app.time.TimestampSource;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import androidx.room.RoomDatabase;

/** @noinspection unchecked*/
@SuppressWarnings("unchecked")
public final class PlaylistDao_Impl implements PlaylistDao {

    /**
     * Holds the AppDatabase_Impl passed to the constructor; each method casts it back and uses it
     * as a RoomDatabase for queries, transactions and the invalidation tracker.
     */
    public Object database;

    /**
     * Statement helper used only by deleteByUser, which binds the user id to parameter 1.
     */
    public Object deleteByOwnerStatement;

    /**
     * Used only by deleteById, which binds the id passed in to parameter 1.
     */
    public Object deleteByIdStatement;

    /**
     * Used only by updateName, which binds the string to parameter 1 and the two longs to
     * parameters 2 and 3.
     */
    public Object updateNameStatement;

    /**
     * Used only by setActivePlaylist.
     */
    public Object setActiveStatement;

    /**
     * Used only by updateDisplayOrder, which binds three parameters.
     */
    public Object updateDisplayOrderStatement;

    /**
     * Used only by insertPlaylist, to insert an entity and get its row id back.
     */
    public Object insertAdapter;

    /**
     * Used only by savePlaylist, which passes the entity to its handle method.
     */
    public Object updateAdapter;

    /**
     * Used only by updateLastSync; parameter 1 gets the epoch-millisecond date or NULL, and
     * parameter 2 gets the id.
     */
    public Object updateLastUpdateDateStatement;

    /**
     * Each statement helper is created once per DAO and shared by every call. A statement taken
     * with acquire() is handed back with release() when the call is done.
     */
    public PlaylistDao_Impl(AppDatabase_Impl appDatabase_Impl) {
        // Stored first so that every helper built below and every later call work against this
        // same database instance.
        database = appDatabase_Impl;
        insertAdapter = new TableInsertAdapter(appDatabase_Impl, 7);
        new EntityDeleteOrUpdateAdapter(appDatabase_Impl, 23);
        updateAdapter = new EntityDeleteOrUpdateAdapter(appDatabase_Impl, 24);
        updateNameStatement = new PlaylistSqlStatements(appDatabase_Impl, 2);
        updateDisplayOrderStatement = new PlaylistSqlStatements(appDatabase_Impl, 3);
        setActiveStatement = new PlaylistSqlStatements(appDatabase_Impl, 4);
        deleteByIdStatement = new PlaylistSqlStatements(appDatabase_Impl, 5);
        deleteByOwnerStatement = new PlaylistSqlStatements(appDatabase_Impl, 6);
        updateLastUpdateDateStatement = new PlaylistSqlStatements(appDatabase_Impl, 7);
    }

    /**
     * Leaves every field null. Each method dereferences database and its own helper, so those
     * fields must be assigned before any call, or the call throws NullPointerException.
     */
    public PlaylistDao_Impl() {
    }

    /**
     * Binds i, j and j2 to parameters 1 to 3 in that order and runs the update in its own
     * transaction; the affected row count is discarded.
     */
    @Override
    public void updateDisplayOrder(int i, long j, long j2) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // every method here starts with it.
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) updateDisplayOrderStatement).acquire();
        acquire.bindLong(1, i);
        acquire.bindLong(2, j);
        acquire.bindLong(3, j2);
        // The outer try hands the statement back to its helper even when the update or the
        // transaction fails.
        try {
            // The write is committed only if setTransactionSuccessful is reached; if
            // executeUpdateDelete throws, endTransaction rolls the change back.
            roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) updateDisplayOrderStatement).release(acquire);
        }
    }

    /**
     * Counts playlists whose owner appears in users with clonePending = 0. Playlists of other
     * owners, including owners with no users row, are not counted.
     */
    @Override
    public int countAll() {
        // The second argument of acquire is the number of bind parameters, 0 here because the SQL
        // has no placeholder.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM playlists WHERE userOwnerId IN (SELECT userId FROM users WHERE clonePending = 0)", 0);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            // COUNT(*) always yields one row, so the 0 fallback applies only if the cursor comes
            // back with no row at all.
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            // The cursor is closed and the pooled query released on every path, including when
            // reading throws.
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns the first row with isActive = 1 for the owner, or null when there is none. The query
     * has no ORDER BY, so if several rows are active, the one LIMIT 1 picks is not fixed.
     */
    @Override
    public PlaylistEntity findActiveByUser(long userId) {
        // The single placeholder takes the owner id; acquire was sized for exactly one argument.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 LIMIT 1", 1);
        acquire.bindLong(1, userId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            // Columns are found by name, so the mapping does not depend on the column order SELECT
            // * produces. A missing column makes getColumnIndexOrThrow throw rather than read the
            // wrong field.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "password");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "isActive");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "displayOrder");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");
            PlaylistEntity playlistEntity = null;
            // moveToFirst is false for an empty result, which leaves playlistEntity null as the
            // return value.
            if (query.moveToFirst()) {
                PlaylistEntity playlistEntity2 = new PlaylistEntity();
                playlistEntity2.playlistId = query.getLong(columnIndexOrThrow);
                playlistEntity2.userOwnerId = query.getLong(columnIndexOrThrow2);
                // Text columns are checked with isNull first, so a SQL NULL becomes a Java null
                // field instead of whatever getString would give.
                if (query.isNull(columnIndexOrThrow3)) {
                    playlistEntity2.name = null;
                } else {
                    playlistEntity2.name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    playlistEntity2.type = null;
                } else {
                    playlistEntity2.type = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    playlistEntity2.serverUrl = null;
                } else {
                    playlistEntity2.serverUrl = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    playlistEntity2.username = null;
                } else {
                    playlistEntity2.username = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    playlistEntity2.password = null;
                } else {
                    playlistEntity2.password = query.getString(columnIndexOrThrow7);
                }
                // Any nonzero stored integer counts as active; only 0 maps to false.
                playlistEntity2.isActive = query.getInt(columnIndexOrThrow8) != 0;
                playlistEntity2.displayOrder = query.getInt(columnIndexOrThrow9);
                // A NULL timestamp reaches StringUtils.toDate as a null Long, so that converter
                // decides the Date for a missing value; otherwise the stored long is passed in.
                // lastUpdateDate follows the same rule.
                playlistEntity2.addedDate = StringUtils.toDate(query.isNull(columnIndexOrThrow10) ? null : Long.valueOf(query.getLong(columnIndexOrThrow10)));
                playlistEntity2.lastUpdateDate = StringUtils.toDate(query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11)));
                if (query.isNull(columnIndexOrThrow12)) {
                    playlistEntity2.epgUrl = null;
                } else {
                    playlistEntity2.epgUrl = query.getString(columnIndexOrThrow12);
                }
                playlistEntity = playlistEntity2;
            }
            return playlistEntity;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Computes the next display order for a user in SQL as MAX(displayOrder) + 1. A user with no
     * playlists gets 0, because COALESCE turns the NULL maximum into -1. For stored orders 0, 2
     * and 5 it returns 6; gaps are not reused.
     */
    @Override
    public final int nextDisplayOrder(long userId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(displayOrder), -1) + 1 FROM playlists WHERE userOwnerId = ?", 1);
        acquire.bindLong(1, userId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            // The aggregate always produces one row; the 0 fallback covers only a cursor with no
            // row.
            int i = query.moveToFirst() ? query.getInt(0) : 0;
            query.close();
            acquire.release();
            return i;
        } catch (Throwable th) {
            query.close();
            acquire.release();
            throw th;
        }
    }

    /**
     * Builds a LiveData that the invalidation tracker reloads through PlaylistLoader whenever the
     * playlists table is invalidated. Tracking works at table level, so a change to any playlist
     * row, not only this id, triggers a reload.
     */
    @Override
    public final LiveData observePlaylist(long playlistId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE playlistId = ?", 1);
        acquire.bindLong(1, playlistId);
        // The acquired query is handed to the loader and is not released in this method.
        return ((AppDatabase_Impl) database).getInvalidationTracker().createLiveData(new String[]{"playlists"}, new PlaylistLoader(this, acquire, 1));
    }

    /**
     * Uses the same live mechanism as observePlaylist, here for all of one owner's playlists in
     * the same order as findByUser.
     */
    @Override
    public final LiveData observeUserPlaylists(long userId) {
        // Ties in displayOrder are broken by newest addedDate first and then by highest
        // playlistId. Two rows with displayOrder 0 and the same date therefore appear with id 9
        // before id 4.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC", 1);
        acquire.bindLong(1, userId);
        return ((AppDatabase_Impl) database).getInvalidationTracker().createLiveData(new String[]{"playlists"}, new PlaylistLoader(this, acquire, 0));
    }

    /**
     * Loads one playlist by id with the same column mapping as findActiveByUser; returns null when
     * no row has that id.
     */
    @Override
    public final PlaylistEntity findByKey(long playlistId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE playlistId = ?", 1);
        acquire.bindLong(1, playlistId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "password");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "isActive");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "displayOrder");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");
            PlaylistEntity playlistEntity = null;
            // At most one row can match, since the lookup is by a single id; an empty cursor
            // leaves the result null.
            if (query.moveToFirst()) {
                PlaylistEntity playlistEntity2 = new PlaylistEntity();
                playlistEntity2.playlistId = query.getLong(columnIndexOrThrow);
                playlistEntity2.userOwnerId = query.getLong(columnIndexOrThrow2);
                if (query.isNull(columnIndexOrThrow3)) {
                    playlistEntity2.name = null;
                } else {
                    playlistEntity2.name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    playlistEntity2.type = null;
                } else {
                    playlistEntity2.type = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    playlistEntity2.serverUrl = null;
                } else {
                    playlistEntity2.serverUrl = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    playlistEntity2.username = null;
                } else {
                    playlistEntity2.username = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    playlistEntity2.password = null;
                } else {
                    playlistEntity2.password = query.getString(columnIndexOrThrow7);
                }
                // isActive becomes true only when the stored value is nonzero.
                boolean active = false;
                if (query.getInt(columnIndexOrThrow8) != 0) {
                    active = true;
                }
                playlistEntity2.isActive = active;
                playlistEntity2.displayOrder = query.getInt(columnIndexOrThrow9);
                Long valueOf = query.isNull(columnIndexOrThrow10) ? null : Long.valueOf(query.getLong(columnIndexOrThrow10));
                playlistEntity2.addedDate = StringUtils.toDate(valueOf);
                playlistEntity2.lastUpdateDate = StringUtils.toDate(query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11)));
                if (query.isNull(columnIndexOrThrow12)) {
                    playlistEntity2.epgUrl = null;
                } else {
                    playlistEntity2.epgUrl = query.getString(columnIndexOrThrow12);
                }
                playlistEntity = playlistEntity2;
            }
            // On success the cursor is closed and the query released before returning; the catch
            // below does the same on failure.
            query.close();
            acquire.release();
            return playlistEntity;
        } catch (Throwable th) {
            query.close();
            acquire.release();
            throw th;
        }
    }

    /**
     * Runs the owner-delete statement in a transaction and returns the row count from
     * executeUpdateDelete, which is 0 when the user owns no playlists.
     */
    @Override
    public final int deleteByUser(long userId) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) deleteByOwnerStatement).acquire();
        acquire.bindLong(1, userId);
        try {
            roomDatabase.beginTransaction();
            try {
                int executeUpdateDelete = acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                // The count is returned from inside the try, but both finally blocks still run:
                // endTransaction commits, and then the statement is released.
                return executeUpdateDelete;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) deleteByOwnerStatement).release(acquire);
        }
    }

    /**
     * Returns playlists of owners with clonePending = 0 that meet a type rule. The type is trimmed
     * and lower-cased, with NULL read as empty. A row passes if that type is 'id'. It also passes
     * if the type is anything other than 'stalker', 'mag' or 'stb' and serverUrl, username and
     * password are all non-null and not blank after trimming.
     */
    @Override
    public final ArrayList findAll() {
        // Worked cases: type ' ID' passes even with no credentials, type 'MAG' never passes, and a
        // NULL type passes only when all three credentials are filled. There is no ORDER BY, so
        // row order is whatever SQLite returns.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId IN (SELECT userId FROM users WHERE clonePending = 0) AND (LOWER(TRIM(COALESCE(type, ''))) = 'id' OR (LOWER(TRIM(COALESCE(type, ''))) NOT IN ('stalker', 'mag', 'stb') AND serverUrl IS NOT NULL AND TRIM(serverUrl) <> '' AND username IS NOT NULL AND TRIM(username) <> '' AND password IS NOT NULL AND TRIM(password) <> ''))", 0);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "password");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "isActive");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "displayOrder");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");
            // getCount sizes the list up front; an empty result yields an empty list, never null.
            ArrayList rows = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                PlaylistEntity playlistEntity = new PlaylistEntity();
                playlistEntity.playlistId = query.getLong(columnIndexOrThrow);
                playlistEntity.userOwnerId = query.getLong(columnIndexOrThrow2);
                if (query.isNull(columnIndexOrThrow3)) {
                    playlistEntity.name = null;
                } else {
                    playlistEntity.name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    playlistEntity.type = null;
                } else {
                    playlistEntity.type = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    playlistEntity.serverUrl = null;
                } else {
                    playlistEntity.serverUrl = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    playlistEntity.username = null;
                } else {
                    playlistEntity.username = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    playlistEntity.password = null;
                } else {
                    playlistEntity.password = query.getString(columnIndexOrThrow7);
                }
                boolean active = false;
                if (query.getInt(columnIndexOrThrow8) != 0) {
                    active = true;
                }
                playlistEntity.isActive = active;
                playlistEntity.displayOrder = query.getInt(columnIndexOrThrow9);
                Long valueOf = query.isNull(columnIndexOrThrow10) ? null : Long.valueOf(query.getLong(columnIndexOrThrow10));
                playlistEntity.addedDate = StringUtils.toDate(valueOf);
                playlistEntity.lastUpdateDate = StringUtils.toDate(query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11)));
                if (query.isNull(columnIndexOrThrow12)) {
                    playlistEntity.epgUrl = null;
                } else {
                    playlistEntity.epgUrl = query.getString(columnIndexOrThrow12);
                }
                rows.add(playlistEntity);
            }
            return rows;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns every playlist of owners with clonePending = 0, with no filter on isActive or type.
     * Rows are grouped by owner ascending and, within each owner, follow the findByUser order.
     */
    @Override
    public final ArrayList findAllEnabled() {
        // All of owner 1's rows come before owner 2's; within one owner, displayOrder 0 comes
        // before 1, and ties fall back to newest addedDate and then highest playlistId.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId IN (SELECT userId FROM users WHERE clonePending = 0) ORDER BY userOwnerId ASC, displayOrder ASC, addedDate DESC, playlistId DESC", 0);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "password");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "isActive");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "displayOrder");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");
            // Each row is mapped with the same column rules as findAll.
            ArrayList rows = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                PlaylistEntity playlistEntity = new PlaylistEntity();
                playlistEntity.playlistId = query.getLong(columnIndexOrThrow);
                playlistEntity.userOwnerId = query.getLong(columnIndexOrThrow2);
                if (query.isNull(columnIndexOrThrow3)) {
                    playlistEntity.name = null;
                } else {
                    playlistEntity.name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    playlistEntity.type = null;
                } else {
                    playlistEntity.type = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    playlistEntity.serverUrl = null;
                } else {
                    playlistEntity.serverUrl = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    playlistEntity.username = null;
                } else {
                    playlistEntity.username = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    playlistEntity.password = null;
                } else {
                    playlistEntity.password = query.getString(columnIndexOrThrow7);
                }
                boolean active = false;
                if (query.getInt(columnIndexOrThrow8) != 0) {
                    active = true;
                }
                playlistEntity.isActive = active;
                playlistEntity.displayOrder = query.getInt(columnIndexOrThrow9);
                Long valueOf = query.isNull(columnIndexOrThrow10) ? null : Long.valueOf(query.getLong(columnIndexOrThrow10));
                playlistEntity.addedDate = StringUtils.toDate(valueOf);
                playlistEntity.lastUpdateDate = StringUtils.toDate(query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11)));
                if (query.isNull(columnIndexOrThrow12)) {
                    playlistEntity.epgUrl = null;
                } else {
                    playlistEntity.epgUrl = query.getString(columnIndexOrThrow12);
                }
                rows.add(playlistEntity);
            }
            return rows;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Snapshot counterpart of observeUserPlaylists, with the same SQL and ordering read once into
     * a list; an unknown user gives an empty list.
     */
    @Override
    public final ArrayList findByUser(long userId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder ASC, addedDate DESC, playlistId DESC", 1);
        acquire.bindLong(1, userId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor query = roomDatabase.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "username");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "password");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "isActive");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "displayOrder");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");
            ArrayList rows = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                PlaylistEntity playlistEntity = new PlaylistEntity();
                playlistEntity.playlistId = query.getLong(columnIndexOrThrow);
                playlistEntity.userOwnerId = query.getLong(columnIndexOrThrow2);
                if (query.isNull(columnIndexOrThrow3)) {
                    playlistEntity.name = null;
                } else {
                    playlistEntity.name = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    playlistEntity.type = null;
                } else {
                    playlistEntity.type = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    playlistEntity.serverUrl = null;
                } else {
                    playlistEntity.serverUrl = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    playlistEntity.username = null;
                } else {
                    playlistEntity.username = query.getString(columnIndexOrThrow6);
                }
                if (query.isNull(columnIndexOrThrow7)) {
                    playlistEntity.password = null;
                } else {
                    playlistEntity.password = query.getString(columnIndexOrThrow7);
                }
                boolean active = false;
                if (query.getInt(columnIndexOrThrow8) != 0) {
                    active = true;
                }
                playlistEntity.isActive = active;
                playlistEntity.displayOrder = query.getInt(columnIndexOrThrow9);
                Long valueOf = query.isNull(columnIndexOrThrow10) ? null : Long.valueOf(query.getLong(columnIndexOrThrow10));
                playlistEntity.addedDate = StringUtils.toDate(valueOf);
                playlistEntity.lastUpdateDate = StringUtils.toDate(query.isNull(columnIndexOrThrow11) ? null : Long.valueOf(query.getLong(columnIndexOrThrow11)));
                if (query.isNull(columnIndexOrThrow12)) {
                    playlistEntity.epgUrl = null;
                } else {
                    playlistEntity.epgUrl = query.getString(columnIndexOrThrow12);
                }
                rows.add(playlistEntity);
            }
            return rows;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Deletes through deleteByIdStatement with the given id in parameter 1, inside a transaction.
     * The affected count is not returned, so a missing id passes without notice.
     */
    @Override
    public final void deleteById(long j) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) deleteByIdStatement).acquire();
        acquire.bindLong(1, j);
        try {
            roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) deleteByIdStatement).release(acquire);
        }
    }

    /**
     * Converts the date with StringUtils.toEpochMillis and binds it to parameter 1; the id goes to
     * parameter 2. The update runs in its own transaction.
     */
    @Override
    public final void updateLastSync(long j, Date date) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) updateLastUpdateDateStatement).acquire();
        Long l = StringUtils.toEpochMillis(date);
        // A null result from the converter is bound as SQL NULL, since bindLong takes only a
        // primitive long.
        if (l == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindLong(1, l.longValue());
        }
        acquire.bindLong(2, j);
        try {
            roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) updateLastUpdateDateStatement).release(acquire);
        }
    }

    /**
     * Passes the entity to updateAdapter inside a transaction. Any exception from handle skips
     * setTransactionSuccessful, so endTransaction rolls back.
     */
    @Override
    public final void savePlaylist(PlaylistEntity playlistEntity) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ((EntityDeleteOrUpdateAdapter) updateAdapter).handle(playlistEntity);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Inserts through insertAdapter and returns the row id it reports. The id is returned only
     * after the transaction is marked successful, and endTransaction in the finally block commits
     * it.
     */
    @Override
    public final long insertPlaylist(PlaylistEntity playlistEntity) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            long insertAndReturnId = ((TableInsertAdapter) this.insertAdapter).insertAndReturnId(playlistEntity);
            roomDatabase.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * playlistId binds to parameter 1 and userId to parameter 2, the reverse of the argument order.
     */
    @Override
    public final void setActivePlaylist(long userId, long playlistId) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) setActiveStatement).acquire();
        acquire.bindLong(1, playlistId);
        acquire.bindLong(2, userId);
        try {
            // The single statement runs in one transaction; a failure rolls back, and the helper
            // still gets the statement back in the outer finally.
            roomDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) setActiveStatement).release(acquire);
        }
    }

    /**
     * Binds str to parameter 1, then j and j2 to parameters 2 and 3, and returns how many rows the
     * update changed, or 0 when none matched.
     */
    @Override
    public final int updateName(long j, long j2, String str) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = ((PlaylistSqlStatements) updateNameStatement).acquire();
        acquire.bindString(1, str);
        acquire.bindLong(2, j);
        acquire.bindLong(3, j2);
        try {
            roomDatabase.beginTransaction();
            try {
                int executeUpdateDelete = acquire.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                return executeUpdateDelete;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            ((PlaylistSqlStatements) updateNameStatement).release(acquire);
        }
    }
}
