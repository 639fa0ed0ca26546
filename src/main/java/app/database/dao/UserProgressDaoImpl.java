/*
 * Room data access for users, parental codes, playlist EPG sources and film or episode progress,
 * in one class whose kind field chooses the tables and statement holders an instance uses. The
 * constructors fill only the holders their kind needs; the rest stay null, so a method works only
 * on an instance of its own kind. Reads build a RoomSQLiteQuery and map the cursor through
 * progressList, users, sources or scalar, which close the cursor and usually release the query.
 * Writes go through insert, insertReturningId, update, run or execute, each of which wraps one
 * statement in its own transaction.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.StringUtils;
import app.database.adapters.EntityWriteStatements;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.HistoryReportSimklStatements;
import app.database.adapters.PlaylistSqlStatements;
import app.database.adapters.SqlStatementProvider;
import app.database.adapters.TableInsertAdapter;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Room implementation of five DAOs; the kind given to the constructor says which one an instance
 * serves: 10 users (UserDao), 7 film_progress (FilmProgressDao), 6 episode_progress
 * (EpisodeProgressDao), 9 playlist_epg_source (PlaylistEpgSourceDao), and the one-argument
 * constructor parental_codes (ParentalCodeDao). Writes run the statements the adapter classes of
 * app.database.adapters hold for these tables; progress deletes are soft (isDeleted, dirty) as
 * those statements are, so reads skip rows marked deleted. Methods taking two ids take the user id
 * first, the order their callers pass.
 */
public final class UserProgressDaoImpl
        implements UserDao, FilmProgressDao, EpisodeProgressDao, ParentalCodeDao, PlaylistEpgSourceDao {

    /**
     * These values are the ones the two-argument constructor switches on. Only the one-argument
     * constructor gives KIND_PARENTAL_CODE; passing 0 to the other constructor falls into its
     * default branch and wires episode progress.
     */
    public static final int KIND_PARENTAL_CODE = 0;
    public static final int KIND_EPISODE_PROGRESS = 6;
    public static final int KIND_FILM_PROGRESS = 7;
    public static final int KIND_EPG_SOURCE = 9;
    public static final int KIND_USER = 10;

    /**
     * Shared by every read and write here; each write opens its own transaction on it.
     */
    public final RoomDatabase database;
    public final int kind;
    /**
     * Set for every kind and used by insert and insertReturningId.
     */
    public EntityInsertionAdapter<Object> insertAdapter;
    /**
     * Set only for the user and EPG source kinds, so update works only there.
     */
    public EntityDeletionOrUpdateAdapter<Object> updateAdapter;
    /**
     * Parental kind: the statement updateCode binds. Episode kind: the one updateWatchedPosition
     * binds.
     */
    public SharedSQLiteStatement progressStatement;
    /**
     * Per kind, the statement that removes or soft-deletes one row: the user, the source, the film
     * or the episode.
     */
    public SharedSQLiteStatement deleteOneStatement;
    /**
     * Used by deleteByPlaylist for the EPG kind and by deleteProgress for the progress kinds.
     */
    public SharedSQLiteStatement deleteAllStatement;
    /**
     * Set only for the user kind, for clearSession.
     */
    public SharedSQLiteStatement touchStatement;
    /**
     * Set only by the one-argument constructor, for clearCode.
     */
    public SharedSQLiteStatement clearStatement;

    /**
     * Parental-code wiring. updateAdapter, deleteOneStatement, deleteAllStatement and
     * touchStatement stay null, which is why deleteByUser compiles its own statement.
     */
    public UserProgressDaoImpl(AppDatabase_Impl database) {
        this.database = database;
        this.kind = KIND_PARENTAL_CODE;
        this.insertAdapter = new TableInsertAdapter(database, 6);
        this.progressStatement = new GroupSqlStatements(database, 28);
        this.clearStatement = new PlaylistSqlStatements(database, 1);
    }

    /**
     * Kinds 10, 9 and 7 get their own wiring; every other value, 6 and 0 included, gets the
     * episode progress wiring.
     */
    public UserProgressDaoImpl(AppDatabase_Impl database, int kind) {
        this.database = database;
        this.kind = kind;
        switch (kind) {
            case KIND_USER:
                this.insertAdapter = new TableInsertAdapter(database, 27);
                this.updateAdapter = new EntityWriteStatements(database, 3);
                this.touchStatement = new HistoryReportSimklStatements(database, 9);
                this.deleteOneStatement = new HistoryReportSimklStatements(database, 10);
                break;
            case KIND_EPG_SOURCE:
                this.insertAdapter = new TableInsertAdapter(database, 8);
                this.updateAdapter = new EpgSourceUpdateAdapter(database);
                this.deleteOneStatement = new PlaylistSqlStatements(database, 8);
                this.deleteAllStatement = new PlaylistSqlStatements(database, 9);
                break;
            case KIND_FILM_PROGRESS:
                this.insertAdapter = new ProgressInsertAdapter(database, "film_progress", "filmId");
                this.progressStatement = new SqlStatementProvider(database, 12);
                this.deleteOneStatement = new SqlStatementProvider(database, 14);
                this.deleteAllStatement = new SqlStatementProvider(database, 16);
                break;
            default:
                this.insertAdapter = new ProgressInsertAdapter(database, "episode_progress", "episodeId");
                this.progressStatement = new SqlStatementProvider(database, 6);
                this.deleteOneStatement = new SqlStatementProvider(database, 8);
                this.deleteAllStatement = new SqlStatementProvider(database, 10);
                break;
        }
    }

    /**
     * Every kind other than 7 counts as episodes here, so progressTable, progressOne and
     * progressList use episode_progress and episodeId for them.
     */
    private boolean films() {
        return kind == KIND_FILM_PROGRESS;
    }

    private String progressTable() {
        return films() ? "film_progress" : "episode_progress";
    }

    // ---------------------------------------------------------------- UserDao (users)

    /** Stamps the user's last_active_at with the current time. */
    @Override
    public void clearSession(long userId) {
        // The user id is the only parameter of the held statement.
        run(touchStatement, userId);
    }

    @Override
    public long insertUser(UserEntity user) {
        // Returns the row id the insertion adapter reports for the new user.
        return insertReturningId(user);
    }

    @Override
    public int countUsers() {
        // scalar gives 0 when there is no row, and the long count is narrowed to int.
        return (int) scalar(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0));
    }

    @Override
    public void updateUser(UserEntity user) {
        update(user);
    }

    @Override
    public void deleteById(long userId) {
        // Runs the user kind's deleteOneStatement with the id as its only parameter.
        run(deleteOneStatement, userId);
    }

    /** The most recently active user. */
    @Override
    public UserEntity findCurrentUser() {
        // SQLite sorts NULL below any value, so with DESC users never active come last; equal
        // times fall back to the lowest userId.
        return first(users(RoomSQLiteQuery.acquire(
                "SELECT * FROM users ORDER BY last_active_at DESC, userId ASC LIMIT 1", 0)));
    }

    @Override
    public UserEntity findByUsername(String username) {
        // A null username is bound as NULL, and name = NULL matches no row in SQL, so the result
        // is then null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE name = ? LIMIT 1", 1);
        bind(query, 1, username);
        return first(users(query));
    }

    @Override
    public LiveData observeById(long id) {
        // The query is not released after use: the LiveData reruns it each time the users table
        // changes, which is why users is called with release false.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1);
        query.bindLong(1, id);
        return database.getInvalidationTracker().createLiveData(new String[]{"users"}, false,
                () -> first(users(query, false)));
    }

    @Override
    public UserEntity findById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ? LIMIT 1", 1);
        query.bindLong(1, id);
        return first(users(query));
    }

    @Override
    public ArrayList<UserEntity> findAll() {
        // Every user, oldest id first; an empty table gives an empty list.
        return users(RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY userId ASC", 0));
    }

    // ---------------------------------------------------------------- ParentalCodeDao (parental_codes)

    @Override
    public ParentalCodeEntity findByUser(long userId) {
        // LIMIT 1 keeps the first matching row; no row gives null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM parental_codes WHERE userId = ? LIMIT 1", 1);
        query.bindLong(1, userId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ParentalCodeEntity entity = new ParentalCodeEntity();
            entity.userId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "userId"));
            entity.pinCode = text(cursor, "pinCode");
            // SQLite stores the flag as an integer, and any non-zero value reads as true.
            entity.isActive = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isActive")) != 0;
            entity.failedAttempts = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "failedAttempts"));
            // date turns stored epoch milliseconds into a Date, or null when the column is NULL.
            entity.lastUpdated = date(cursor, "lastUpdated");
            return entity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void saveCode(ParentalCodeEntity entity) {
        insert(entity);
    }

    /** Stores a new code for the user, active, with the failed attempts reset. */
    @Override
    public void updateCode(long userId, String code) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared statement, and execute gives it back in its finally, so
        // every acquire here has to be followed by execute.
        SupportSQLiteStatement statement = progressStatement.acquire();
        // Parameters go in the order code, the constant 1, userId, the positions the held
        // statement expects.
        bind(statement, 1, code);
        statement.bindLong(2, 1L);
        statement.bindLong(3, userId);
        execute(progressStatement, statement);
    }

    /** Clears the user's failed attempts after a matching PIN (the PIN check); the code stays on. */
    @Override
    public void clearCode(long userId) {
        database.assertNotSuspendingTransaction();
        // The user id is the statement's only parameter.
        SupportSQLiteStatement statement = clearStatement.acquire();
        statement.bindLong(1, userId);
        execute(clearStatement, statement);
    }

    // deleteByUser is shared by name with no other DAO here, so it is the parental one.
    @Override
    public void deleteByUser(long userId) {
        // No holder is set for this delete on a parental instance, so a statement is compiled here
        // and closed by this method.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = database.compileStatement("DELETE FROM parental_codes WHERE userId = ?");
        statement.bindLong(1, userId);
        try {
            // endTransaction without setTransactionSuccessful rolls the delete back when it
            // throws.
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // The statement is closed even when the delete fails; an IOException from close is
            // ignored, so it never hides the outcome of the delete.
            try {
                statement.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- PlaylistEpgSourceDao

    @Override
    public void deleteSourceById(long sourceId) {
        // Runs the EPG kind's deleteOneStatement with the source id as its only parameter.
        run(deleteOneStatement, sourceId);
    }

    @Override
    public ArrayList findSourcesByPlaylist(long userId, long playlistId) {
        // Equal priorities are ordered by sourceId, so the list order is stable between calls.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? ORDER BY priority ASC, sourceId ASC", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return sources(query);
    }

    @Override
    public long insertSource(PlaylistEpgSourceEntity entity) {
        // Returns the new row's id from the insertion adapter.
        return insertReturningId(entity);
    }

    @Override
    public void deleteByPlaylist(long userId, long playlistId) {
        // Binds userId at 1 and playlistId at 2 on the EPG kind's deleteAllStatement.
        run(deleteAllStatement, userId, playlistId);
    }

    @Override
    public PlaylistEpgSourceEntity findSourceById(long sourceId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE sourceId = ? LIMIT 1", 1);
        query.bindLong(1, sourceId);
        return first(sources(query));
    }

    @Override
    public int countByPlaylist(long userId, long playlistId) {
        // scalar gives 0 when the playlist has no sources.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM playlist_epg_source WHERE userId = ? AND playlistId = ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return (int) scalar(query);
    }

    @Override
    public PlaylistEpgSourceEntity findBySourceAndPlaylist(long sourceId, long playlistId) {
        // Both ids must match, so a sourceId that belongs to another playlist gives null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM playlist_epg_source WHERE sourceId = ? AND playlistId = ? LIMIT 1", 2);
        query.bindLong(1, sourceId);
        query.bindLong(2, playlistId);
        return first(sources(query));
    }

    @Override
    public ArrayList findEnabledSources(long userId, long playlistId) {
        // EpgSourceUpdateAdapter writes enabled as 1 or 0, so enabled = 1 selects the sources
        // stored as on.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return sources(query);
    }

    @Override
    public void updateSource(PlaylistEpgSourceEntity entity) {
        // EpgSourceUpdateAdapter rewrites every column of the row with the entity's sourceId; when
        // no row has that id, nothing changes and no error is raised.
        update(entity);
    }

    // ---------------------------------------------------------------- FilmProgressDao

    @Override
    public ArrayList getFilmProgressList(long userId, long playlistId) {
        // No ORDER BY, so the row order is whatever SQLite returns; getFilmProgressForUser below
        // is the ordered variant.
        return progressRows(userId, playlistId, "", "");
    }

    @Override
    public ArrayList getFilmProgressForUser(long userId, long playlistId) {
        // Newest update first.
        return progressRows(userId, playlistId, "", " ORDER BY updatedAt DESC");
    }

    @Override
    public FilmProgressEntity getFilmProgress(int filmId, long userId, long playlistId) {
        // The episodeId argument is unused for films; liveOnly true leaves out soft-deleted rows,
        // so a deleted film gives null.
        return (FilmProgressEntity) progressOne(userId, playlistId, filmId, null, true);
    }

    /** Soft-deletes the progress of one film. */
    @Override
    public void deleteFilmProgressByType(int filmId, long userId, long playlistId) {
        // run binds in the order userId, playlistId, filmId, not the order of this method's
        // parameters.
        run(deleteOneStatement, userId, playlistId, filmId);
    }

    @Override
    public void saveFilmProgress(FilmProgressEntity filmProgress) {
        insert(filmProgress);
    }

    /** The stored row even when it is marked deleted. */
    @Override
    public FilmProgressEntity findFilmProgress(int filmId, long userId, long playlistId) {
        // Unlike getFilmProgress, liveOnly false also returns a row whose isDeleted is set.
        return (FilmProgressEntity) progressOne(userId, playlistId, filmId, null, false);
    }

    // ------------------------------------------- methods FilmProgressDao and EpisodeProgressDao share

    /** Live progress rows of the playlist, every user included. */
    @Override
    public int countProgress(long playlistId) {
        // The table name comes from progressTable, one of two fixed names, so the same query
        // serves both progress kinds.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM " + progressTable() + " WHERE playlistId = ? AND isDeleted = 0", 1);
        query.bindLong(1, playlistId);
        return (int) scalar(query);
    }

    /**
     * Rows of the user's playlist not yet sent (dirty = 1). Soft-deleted rows that are still dirty
     * are included, so their deletion is sent too.
     */
    @Override
    public ArrayList getDirtyProgress(long userId, long playlistId) {
        // There is no isDeleted filter here, which is what lets dirty soft-deleted rows through.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM " + progressTable()
                + " WHERE userId = ? AND playlistId = ? AND dirty = 1", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return progressList(query, true);
    }

    /** Soft-deletes all progress of the user's playlist. */
    @Override
    public void deleteProgress(long userId, long playlistId) {
        // run binds userId at 1 and playlistId at 2.
        run(deleteAllStatement, userId, playlistId);
    }

    /** The newest updatedAt (epoch milliseconds) among the playlist's progress rows, 0 if none. */
    @Override
    public long getLastWatchedTime(long playlistId) {
        // MAX over no rows is NULL, and COALESCE turns it into 0; soft-deleted rows are ignored.
        // For live rows with updatedAt 1000 and 2500 the result is 2500.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COALESCE(MAX(updatedAt), 0) FROM " + progressTable() + " WHERE playlistId = ? AND isDeleted = 0", 1);
        query.bindLong(1, playlistId);
        return scalar(query);
    }

    /** Started but unfinished items, most recently updated first. */
    @Override
    public ArrayList getRecentProgress(long userId, long playlistId) {
        // An item still at position 0 is left out, as is any item already marked watched.
        return progressRows(userId, playlistId, " AND isWatched = 0 AND progress > 0", " ORDER BY updatedAt DESC");
    }

    /** Finished items, most recently updated first. */
    @Override
    public ArrayList getCompletedProgress(long userId, long playlistId) {
        // Soft-deleted items stay out through the shared isDeleted filter in progressRows.
        return progressRows(userId, playlistId, " AND isWatched = 1", " ORDER BY updatedAt DESC");
    }

    // ---------------------------------------------------------------- EpisodeProgressDao

    @Override
    public void updateProgress(EpisodeProgressEntity progress) {
        // ProgressInsertAdapter uses INSERT OR REPLACE, so a row whose key conflicts with a stored
        // one is replaced whole, isDeleted and dirty included.
        insert(progress);
    }

    /** Live progress of the episodes of one series, recomputed when either table changes. */
    public LiveData getProgressLiveData(long userId, long playlistId, String seriesId) {
        // The query is kept unreleased so the LiveData can rerun it; both tables are watched
        // because the join reads episodes.
        RoomSQLiteQuery query = seriesQuery(userId, playlistId, seriesId, "");
        return database.getInvalidationTracker().createLiveData(
                new String[]{"episode_progress", "episodes"}, false, () -> progressList(query, false));
    }

    @Override
    public ArrayList getProgressBySeries(long userId, long playlistId, String seriesId) {
        // release true: the query is freed once the list is built.
        return progressList(seriesQuery(userId, playlistId, seriesId, ""), true);
    }

    @Override
    public ArrayList getAllProgress(long userId, long playlistId) {
        // Same rows as getProgressForPlaylist but without an ORDER BY.
        return progressRows(userId, playlistId, "", "");
    }

    /** Sets the watched position of one episode; the first argument is the position. */
    @Override
    public void updateWatchedPosition(long position, long userId, long playlistId, String episodeId) {
        database.assertNotSuspendingTransaction();
        // Parameters are position, userId, playlistId, episodeId; a null episodeId is bound as
        // NULL.
        SupportSQLiteStatement statement = progressStatement.acquire();
        statement.bindLong(1, position);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        bind(statement, 4, episodeId);
        execute(progressStatement, statement);
    }

    /**
     * Soft-deletes the progress of one episode with the caller's updatedAt (the episode kind's
     * deleteOneStatement, SqlStatementProvider case 8).
     */
    @Override
    public void markUnwatched(long userId, long playlistId, long updatedAt, String episodeId) {
        database.assertNotSuspendingTransaction();
        // updatedAt is bound first, ahead of the three keys.
        SupportSQLiteStatement statement = deleteOneStatement.acquire();
        statement.bindLong(1, updatedAt);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        bind(statement, 4, episodeId);
        execute(deleteOneStatement, statement);
    }

    @Override
    public EpisodeProgressEntity getProgressEntity(long userId, long playlistId, String episodeId) {
        // The film id 0 is ignored for the episode kind; only live rows count.
        return (EpisodeProgressEntity) progressOne(userId, playlistId, 0, episodeId, true);
    }

    /** The stored row even when it is marked deleted. */
    @Override
    public EpisodeProgressEntity findProgressByEpisode(long userId, long playlistId, String episodeId) {
        return (EpisodeProgressEntity) progressOne(userId, playlistId, 0, episodeId, false);
    }

    @Override
    public ArrayList getProgressForPlaylist(long userId, long playlistId) {
        return progressRows(userId, playlistId, "", " ORDER BY updatedAt DESC");
    }

    /** The stored row of one episode, even when it is marked deleted (callers read isDeleted or updatedAt). */
    @Override
    public EpisodeProgressEntity findProgress(long userId, long playlistId, String episodeId) {
        // Same lookup as findProgressByEpisode, deleted rows included.
        return findProgressByEpisode(userId, playlistId, episodeId);
    }

    /** The most recently updated episode progress of one series. */
    @Override
    public EpisodeProgressEntity getLatestForSerie(long userId, long playlistId, String seriesId) {
        // The tail adds the ORDER BY and LIMIT after the isDeleted filter; first gives null when
        // the series has no live progress.
        return (EpisodeProgressEntity) first(progressList(
                seriesQuery(userId, playlistId, seriesId, " ORDER BY p.updatedAt DESC LIMIT 1"), true));
    }

    // ---------------------------------------------------------------- shared helpers

    private RoomSQLiteQuery seriesQuery(long userId, long playlistId, String seriesId, String tail) {
        // The join matches on the episode id, userId and playlistId, so an episode with the same
        // id in another user's or playlist's catalog does not match. serie_id is bound as text,
        // and a null seriesId matches nothing. The caller decides whether the query is released.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT p.* FROM episode_progress p INNER JOIN episodes e ON e.id = p.episodeId"
                        + " AND e.userId = p.userId AND e.playlistId = p.playlistId"
                        + " WHERE p.userId = ? AND p.playlistId = ? AND e.serie_id = ? AND p.isDeleted = 0" + tail, 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, seriesId);
        return query;
    }

    private ArrayList<Object> progressRows(long userId, long playlistId, String filter, String order) {
        // filter and order are fixed strings from the callers and are appended in that order, so a
        // WHERE condition always comes before the ORDER BY.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM " + progressTable()
                + " WHERE userId = ? AND playlistId = ? AND isDeleted = 0" + filter + order, 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return progressList(query, true);
    }

    private Object progressOne(long userId, long playlistId, int filmId, String episodeId, boolean liveOnly) {
        // For example, a film kind with filmId 42 and liveOnly true builds "... AND filmId = ? AND
        // isDeleted = 0 LIMIT 1" and binds 42 at position 3.
        String key = films() ? "filmId" : "episodeId";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM " + progressTable()
                + " WHERE userId = ? AND playlistId = ? AND " + key + " = ?"
                + (liveOnly ? " AND isDeleted = 0" : "") + " LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        if (films()) {
            query.bindLong(3, filmId);
        } else {
            bind(query, 3, episodeId);
        }
        return first(progressList(query, true));
    }

    private ArrayList<Object> progressList(RoomSQLiteQuery query, boolean release) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Indexes are looked up once before the loop; a missing column throws from
            // getColumnIndexOrThrow before any row is read.
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, films() ? "filmId" : "episodeId");
            int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int watchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isWatched");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedDate");
            int updatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            // The list is sized from the cursor's row count.
            ArrayList<Object> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL lastWatchedDate stays null; otherwise the stored epoch milliseconds
                // become a Date.
                Date lastWatched = cursor.isNull(dateIndex) ? null : new Date(cursor.getLong(dateIndex));
                if (films()) {
                    FilmProgressEntity row = new FilmProgressEntity();
                    row.userId = cursor.getLong(userIdIndex);
                    row.playlistId = cursor.getLong(playlistIdIndex);
                    row.filmId = cursor.getInt(keyIndex);
                    row.progress = cursor.getLong(progressIndex);
                    row.duration = cursor.getLong(durationIndex);
                    row.isWatched = cursor.getInt(watchedIndex) != 0;
                    row.lastWatchedDate = lastWatched;
                    row.updatedAt = cursor.getLong(updatedIndex);
                    row.isDeleted = cursor.getInt(deletedIndex) != 0;
                    row.dirty = cursor.getInt(dirtyIndex) != 0;
                    result.add(row);
                } else {
                    EpisodeProgressEntity row = new EpisodeProgressEntity();
                    row.userId = cursor.getLong(userIdIndex);
                    row.playlistId = cursor.getLong(playlistIdIndex);
                    // The episode key is text and may be NULL, unlike the film key, which is read
                    // as an int.
                    row.episodeId = cursor.isNull(keyIndex) ? null : cursor.getString(keyIndex);
                    row.progress = cursor.getLong(progressIndex);
                    row.duration = cursor.getLong(durationIndex);
                    row.isWatched = cursor.getInt(watchedIndex) != 0;
                    row.lastWatchedDate = lastWatched;
                    row.updatedAt = cursor.getLong(updatedIndex);
                    row.isDeleted = cursor.getInt(deletedIndex) != 0;
                    row.dirty = cursor.getInt(dirtyIndex) != 0;
                    result.add(row);
                }
            }
            return result;
        } finally {
            cursor.close();
            // LiveData callers pass false so their query can run again on the next invalidation.
            if (release) {
                query.release();
            }
        }
    }

    private ArrayList<UserEntity> users(RoomSQLiteQuery query) {
        return users(query, true);
    }

    private ArrayList<UserEntity> users(RoomSQLiteQuery query, boolean release) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Column indexes here are looked up again for each row.
            ArrayList<UserEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UserEntity user = new UserEntity();
                user.userId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "userId"));
                user.clonePending = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "clonePending")) != 0;
                user.name = text(cursor, "name");
                user.avatar = text(cursor, "avatar");
                // created_at and last_active_at are epoch milliseconds, or null when the column is
                // NULL.
                user.createdAt = date(cursor, "created_at");
                user.lastActiveAt = date(cursor, "last_active_at");
                result.add(user);
            }
            return result;
        } finally {
            cursor.close();
            if (release) {
                query.release();
            }
        }
    }

    private ArrayList<PlaylistEpgSourceEntity> sources(RoomSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            ArrayList<PlaylistEpgSourceEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PlaylistEpgSourceEntity source = new PlaylistEpgSourceEntity();
                source.sourceId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "sourceId"));
                source.userId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "userId"));
                source.playlistId = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "playlistId"));
                source.url = text(cursor, "url");
                source.priority = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "priority"));
                source.enabled = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "enabled")) != 0;
                source.label = text(cursor, "label");
                source.createdAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt"));
                source.updatedAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt"));
                result.add(source);
            }
            return result;
        } finally {
            cursor.close();
            // Always releases the query, so these rows are never served through LiveData.
            query.release();
        }
    }

    private long scalar(RoomSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Only the first column is read; no row, or a NULL value, gives 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    private void insert(Object entity) {
        database.assertNotSuspendingTransaction();
        // When the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the insert back.
        database.beginTransaction();
        try {
            insertAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private long insertReturningId(Object entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The id is returned from inside the try; the finally still ends the transaction,
            // which by then is marked successful.
            long id = insertAdapter.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    private void update(Object entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle reports how many rows changed; that count is dropped here.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Binds the ids in order and runs the statement in its own transaction. */
    private void run(SharedSQLiteStatement holder, long... ids) {
        // Ids are bound at positions 1 to n in argument order; for example, deleteProgress(5, 9)
        // binds 5 at 1 and 9 at 2.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = holder.acquire();
        for (int i = 0; i < ids.length; i++) {
            statement.bindLong(i + 1, ids[i]);
        }
        execute(holder, statement);
    }

    /**
     * The outer finally gives the statement back to its holder even when beginTransaction or the
     * update throws, so the next acquire can reuse it.
     */
    private void execute(SharedSQLiteStatement holder, SupportSQLiteStatement statement) {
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

    /**
     * Returns null for an empty list, which is how the single-row lookups report no match.
     */
    private static <T> T first(ArrayList<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * bindString takes no null, so a null value is bound as SQL NULL instead.
     */
    private static void bind(androidx.sqlite.db.SupportSQLiteProgram program, int index, String value) {
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    /**
     * A NULL column gives a null String.
     */
    private static String text(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * The column holds epoch milliseconds; NULL gives a null Date.
     */
    private static Date date(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /** Replaces a film or episode progress row, keyed by user, playlist and item. */
    private static final class ProgressInsertAdapter extends EntityInsertionAdapter<Object> {
        /**
         * The table name and key column are spliced into the INSERT text; the constructor passes
         * film_progress with filmId or episode_progress with episodeId.
         */
        private final String table;
        private final String key;

        ProgressInsertAdapter(RoomDatabase database, String table, String key) {
            super(database);
            this.table = table;
            this.key = key;
        }

        @Override
        protected String createQuery() {
            // Ten placeholders, with the item key at position 3; bind below fills exactly these
            // positions.
            return "INSERT OR REPLACE INTO `" + table + "` (`userId`,`playlistId`,`" + key
                    + "`,`progress`,`duration`,`isWatched`,`lastWatchedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, Object entity) {
            // bindRow fills every position except 3, and the key is then bound by type. Anything
            // that is not a FilmProgressEntity is cast to EpisodeProgressEntity, so any other type
            // throws ClassCastException.
            if (entity instanceof FilmProgressEntity) {
                FilmProgressEntity p = (FilmProgressEntity) entity;
                bindRow(statement, p.userId, p.playlistId, p.progress, p.duration, p.isWatched, p.lastWatchedDate,
                        p.updatedAt, p.isDeleted, p.dirty);
                statement.bindLong(3, p.filmId);
            } else {
                EpisodeProgressEntity p = (EpisodeProgressEntity) entity;
                bindRow(statement, p.userId, p.playlistId, p.progress, p.duration, p.isWatched, p.lastWatchedDate,
                        p.updatedAt, p.isDeleted, p.dirty);
                UserProgressDaoImpl.bind(statement, 3, p.episodeId);
            }
        }

        private static void bindRow(SupportSQLiteStatement statement, long userId, long playlistId, long progress,
                                    long duration, boolean watched, Date lastWatched, long updatedAt,
                                    boolean deleted, boolean dirty) {
            statement.bindLong(1, userId);
            statement.bindLong(2, playlistId);
            statement.bindLong(4, progress);
            statement.bindLong(5, duration);
            statement.bindLong(6, watched ? 1L : 0L);
            // When StringUtils.dateToMillis gives null, the column is written as NULL.
            Long lastMillis = StringUtils.dateToMillis(lastWatched);
            if (lastMillis == null) {
                statement.bindNull(7);
            } else {
                statement.bindLong(7, lastMillis);
            }
            statement.bindLong(8, updatedAt);
            statement.bindLong(9, deleted ? 1L : 0L);
            statement.bindLong(10, dirty ? 1L : 0L);
        }
    }

    /** Rewrites a whole playlist_epg_source row, found by its sourceId. */
    private static final class EpgSourceUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
        EpgSourceUpdateAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            // sourceId is set and also matched in the WHERE; OR ABORT stops the statement on a
            // constraint violation.
            return "UPDATE OR ABORT `playlist_epg_source` SET `sourceId` = ?,`userId` = ?,`playlistId` = ?,`url` = ?,`priority` = ?,`enabled` = ?,`label` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `sourceId` = ?";
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, Object entity) {
            PlaylistEpgSourceEntity p = (PlaylistEpgSourceEntity) entity;
            statement.bindLong(1, p.sourceId);
            statement.bindLong(2, p.userId);
            statement.bindLong(3, p.playlistId);
            UserProgressDaoImpl.bind(statement, 4, p.url);
            statement.bindLong(5, p.priority);
            statement.bindLong(6, p.enabled ? 1L : 0L);
            UserProgressDaoImpl.bind(statement, 7, p.label);
            statement.bindLong(8, p.createdAt);
            statement.bindLong(9, p.updatedAt);
            // Position 10 is the WHERE parameter, which finds the row being rewritten.
            statement.bindLong(10, p.sourceId);
        }
    }
}
