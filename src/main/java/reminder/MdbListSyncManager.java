/*
 * Reads and writes reminder rows through Room. Each write (insert, update and the three deletes)
 * runs in its own transaction, which is committed only once the statement has returned. Each read
 * goes through readAll, which turns every row into a ReminderEntity and then closes the cursor and
 * releases the query. LocalDateTime values are converted by toMillis and fromMillis, both at the
 * UTC offset, so a stored time keeps whole milliseconds and loses anything finer. The shared
 * delete statements are acquired for each call and released afterwards, so one compiled statement
 * is reused.
 */
package reminder;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.adapters.ReminderSportsTraktStatements;
import app.database.adapters.TableInsertAdapter;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.ReminderEntity;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import java.util.ArrayList;

/**
 * Room implementation of ReminderDao over `reminders`. Inserts use TableInsertAdapter kind 13 and
 * the deletes the reminder statements of ReminderSportsTraktStatements (0 to 2). scheduledAt is
 * stored as UTC epoch milliseconds, the form the insert adapter writes.
 */
public final class MdbListSyncManager implements ReminderDao {
    /**
     * Used by every query and by all of the transaction control below.
     */
    public final RoomDatabase database;
    public final TableInsertAdapter insertAdapter;
    /**
     * Rewrites every column of the row whose id matches; insertAdapter adds rows and this adapter
     * changes them.
     */
    public final EntityDeletionOrUpdateAdapter<ReminderEntity> updateAdapter;
    public final SharedSQLiteStatement deleteByIdStatement;
    public final SharedSQLiteStatement deleteByUserStatement;
    public final SharedSQLiteStatement deleteByPlaylistStatement;

    public MdbListSyncManager(AppDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new TableInsertAdapter(database, 13);
        // The query has 18 placeholders: 17 for the SET columns in table order, then the id for
        // the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ReminderEntity>(database) {
            @Override
            protected String createQuery() {
                // With OR ABORT, a constraint conflict raises an error, and updateReminder's
                // endTransaction then rolls back because the transaction was never marked
                // successful.
                return "UPDATE OR ABORT `reminders` SET `id` = ?,`userId` = ?,`contentType` = ?,`contentId` = ?,`playlistId` = ?,`channelId` = ?,`groupId` = ?,`isCustomGroupContext` = ?,`title` = ?,`programStartUtcMillis` = ?,`programEndUtcMillis` = ?,`channelName` = ?,`channelLogoUrl` = ?,`scheduledAt` = ?,`isRecurring` = ?,`note` = ?,`isActive` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ReminderEntity r) {
                // The bind indices follow the SET column order, so adding or moving a column in
                // the query means renumbering every bind after it.
                statement.bindLong(1, r.id);
                statement.bindLong(2, r.userId);
                bindText(statement, 3, r.contentType);
                bindText(statement, 4, r.contentId);
                statement.bindLong(5, r.playlistId);
                statement.bindLong(6, r.channelId);
                statement.bindLong(7, r.groupId);
                // Booleans are stored as 1 or 0, and readAll reads any nonzero value back as true.
                statement.bindLong(8, r.isCustomGroupContext ? 1L : 0L);
                bindText(statement, 9, r.title);
                statement.bindLong(10, r.programStartUtcMillis);
                statement.bindLong(11, r.programEndUtcMillis);
                bindText(statement, 12, r.channelName);
                bindText(statement, 13, r.channelLogoUrl);
                // A null time is stored as SQL NULL. Such rows never match the scheduledAt
                // comparisons in the finder queries, because a comparison with NULL is not true.
                if (r.scheduledAt == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, toMillis(r.scheduledAt));
                }
                statement.bindLong(15, r.isRecurring ? 1L : 0L);
                bindText(statement, 16, r.note);
                statement.bindLong(17, r.isActive ? 1L : 0L);
                // The WHERE id binds the same value as column 1, so the row keeps its own id.
                statement.bindLong(18, r.id);
            }
        };
        // The three deletes bind their parameters in different orders: statement 0 takes the
        // reminder id then the user, statement 1 takes the user only, and statement 2 takes the
        // user then the playlist.
        this.deleteByIdStatement = new ReminderSportsTraktStatements(database, 0);
        this.deleteByUserStatement = new ReminderSportsTraktStatements(database, 1);
        this.deleteByPlaylistStatement = new ReminderSportsTraktStatements(database, 2);
    }

    @Override
    public ReminderEntity findByUserAndId(long userId, long reminderId) {
        // LIMIT 1 returns at most one row; an empty result gives null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM reminders WHERE userId = ? AND id = ? LIMIT 1", 2);
        query.bindLong(1, userId);
        query.bindLong(2, reminderId);
        ArrayList<ReminderEntity> rows = readAll(query);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public void deleteByUserAndId(long userId, long reminderId) {
        // Statement 0 takes the reminder id first, then the owner.
        runUpdate(deleteByIdStatement, reminderId, userId);
    }

    @Override
    public void insertReminder(ReminderEntity reminder) {
        // Room rejects this blocking call when it is made inside one of its suspending
        // transactions.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // insert back.
            insertAdapter.insert(reminder);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The user's active reminders scheduled at or after the given time, soonest first. */
    @Override
    public ArrayList findByUserAndType(long userId, LocalDateTime from) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM reminders WHERE userId = ? AND isActive = 1 AND scheduledAt >= ? ORDER BY scheduledAt ASC", 2);
        query.bindLong(1, userId);
        // The bound value is in the same UTC millisecond form as the stored column, so the >= test
        // and the ordering compare plain numbers.
        query.bindLong(2, toMillis(from));
        return readAll(query);
    }

    /** The user's reminder scheduled exactly at the given time, if any. */
    @Override
    public ReminderEntity findByUserAndKind(long userId, LocalDateTime at) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM reminders WHERE userId = ? AND scheduledAt = ? LIMIT 1", 2);
        query.bindLong(1, userId);
        // The match is on exact milliseconds: a time that differs only below a millisecond is
        // truncated by toMillis and still matches.
        query.bindLong(2, toMillis(at));
        ArrayList<ReminderEntity> rows = readAll(query);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Deletes the user's reminders of one playlist. Its one caller, the playlist cleanup, passes
     * the user id and then the playlist id.
     */
    @Override
    public void markDone(long userId, long playlistId) {
        // runUpdate binds its first argument to slot 1 and its second to slot 2, which is the user
        // then playlist order that statement 2 expects.
        runUpdate(deleteByPlaylistStatement, userId, playlistId);
    }

    @Override
    public void deleteByUser(long userId) {
        // Works like runUpdate, but binds a single parameter.
        database.assertNotSuspendingTransaction();
        // The statement is released in the outer finally, so it goes back to its holder even when
        // beginTransaction or the delete throws.
        SupportSQLiteStatement statement = deleteByUserStatement.acquire();
        statement.bindLong(1, userId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByUserStatement.release(statement);
        }
    }

    @Override
    public void updateReminder(ReminderEntity reminder) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If no row has this id, nothing changes and no error is raised.
            updateAdapter.handle(reminder);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The user's active reminders, soonest first. */
    @Override
    public ArrayList findDue(long userId) {
        // In SQLite an ascending sort places NULL first, so active reminders without a scheduledAt
        // come before all the others.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM reminders WHERE userId = ? AND isActive = 1 ORDER BY scheduledAt ASC", 1);
        query.bindLong(1, userId);
        return readAll(query);
    }

    /**
     * Binds the two ids in the order given, runs the statement in its own transaction, and returns
     * the statement to its holder whether or not the transaction succeeds.
     */
    private void runUpdate(SharedSQLiteStatement holder, long first, long second) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = holder.acquire();
        statement.bindLong(1, first);
        statement.bindLong(2, second);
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
     * Looks up each column index once before the loop; getColumnIndexOrThrow throws if the result
     * lacks one of the 17 columns. Every caller's query is released here, so a caller must not
     * reuse its query after this returns.
     */
    private ArrayList<ReminderEntity> readAll(RoomSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        // The false argument means the cursor is read directly rather than copied first.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int channelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            int customGroupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCustomGroupContext");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int programStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programStartUtcMillis");
            int programEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "programEndUtcMillis");
            int channelNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channelName");
            int channelLogoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channelLogoUrl");
            int scheduledAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scheduledAt");
            int recurringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isRecurring");
            int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isActive");
            // The list is sized to the row count, so an empty result gives an empty list rather
            // than null.
            ArrayList<ReminderEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ReminderEntity r = new ReminderEntity();
                r.id = cursor.getLong(idIndex);
                r.userId = cursor.getLong(userIdIndex);
                r.contentType = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                r.contentId = cursor.isNull(contentIdIndex) ? null : cursor.getString(contentIdIndex);
                r.playlistId = cursor.getLong(playlistIdIndex);
                r.channelId = cursor.getLong(channelIdIndex);
                r.groupId = cursor.getLong(groupIdIndex);
                r.isCustomGroupContext = cursor.getInt(customGroupIndex) != 0;
                r.title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                r.programStartUtcMillis = cursor.getLong(programStartIndex);
                r.programEndUtcMillis = cursor.getLong(programEndIndex);
                r.channelName = cursor.isNull(channelNameIndex) ? null : cursor.getString(channelNameIndex);
                r.channelLogoUrl = cursor.isNull(channelLogoIndex) ? null : cursor.getString(channelLogoIndex);
                // A NULL column comes back as a null time; any other value goes through
                // fromMillis.
                r.scheduledAt = cursor.isNull(scheduledAtIndex) ? null : fromMillis(cursor.getLong(scheduledAtIndex));
                r.isRecurring = cursor.getInt(recurringIndex) != 0;
                r.note = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                r.isActive = cursor.getInt(activeIndex) != 0;
                result.add(r);
            }
            return result;
        } finally {
            // Both run in the finally block, so the cursor is closed and the query released even
            // when mapping a row throws.
            cursor.close();
            query.release();
        }
    }

    /**
     * Null strings are bound as SQL NULL, because bindString does not accept null.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Reads the local date-time as if it were at UTC. For example, a time 1.5 seconds after the
     * UTC epoch gives 1500.
     */
    private static long toMillis(LocalDateTime time) {
        return time.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * floorDiv and floorMod keep the nanosecond part non-negative, as ofEpochSecond requires. For
     * example, -1500 gives second -2 and 500 ms, that is 500,000,000 ns; plain division would give
     * -1 and -500 ms, which ofEpochSecond rejects.
     */
    private static LocalDateTime fromMillis(long millis) {
        return LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L),
                (int) Math.floorMod(millis, 1000L) * 1_000_000, ZoneOffset.UTC);
    }
}
