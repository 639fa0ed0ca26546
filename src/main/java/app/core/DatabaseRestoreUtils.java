/*
 * Checks whether a backup SQLite file can replace the live Room database as is, and swaps it in
 * when it can. tryRestore opens the backup, sets DELETE journal mode, requires version 59 and the
 * same Room identity hash on both sides, and requires non-empty user data. It then rebuilds
 * preserved tables in the backup, clears tables there, and requires identical column layouts
 * before it closes the backup and hands it to restoreDatabase. restoreDatabase renames files into
 * place while the live database is closed for maintenance, and on failure it puts the previous
 * file back. Most helpers come in pairs: one for the live SupportSQLiteDatabase and one for the
 * raw SQLiteDatabase used for the backup.
 */
package app.core;

import app.theme2.IntPair;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.system.Os;

import com.albevo.wave_iptv.AppDatabase;

import app.epg3.CallbackDispatcher;
import app.epg3.ThrowHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import activity.windowtracker.BackupParserFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseRestoreUtils {
    // Tables rebuilt from the live schema when the backup does not contain them
    public static final LinkedHashSet preservedTables = new LinkedHashSet(Arrays.asList("epg", "epg_staging", "sports_api_cache", "content_hashes"));

    /**
     * Empties Room's modification log in the backup and returns quietly when the table is absent,
     * so no stale change-tracking rows travel with the restored file.
     */
    public static final void clearModificationLog(SQLiteDatabase database) {
        if (!tableExists(database, "room_table_modification_log")) {
            return;
        }
        database.execSQL("DELETE FROM ".concat(quoteIdentifier("room_table_modification_log")));
    }

    // Builds a comparable key from a PRAGMA table_info row: name|type|notnull|default|pk
    public static final String columnInfoKey(Cursor cursor) {
        // The name is lowercased and the type uppercased, so differences in case alone never count
        // as a mismatch; a null type or default becomes empty. For example, a NOT NULL INTEGER
        // primary key "Id" with no default gives "id|INTEGER|1||1".
        StringBuilder sb = new StringBuilder();
        sb.append(cursor.getString(1).toLowerCase(Locale.ROOT));
        sb.append('|');
        String type = cursor.isNull(2) ? "" : cursor.getString(2).toUpperCase(Locale.ROOT);
        sb.append(type);
        sb.append('|');
        sb.append(cursor.getInt(3));
        sb.append('|');
        String defaultValue = cursor.isNull(4) ? "" : cursor.getString(4);
        sb.append(defaultValue);
        sb.append('|');
        sb.append(cursor.getInt(5));
        return sb.toString();
    }

    /**
     * Sums COUNT(*) over the given tables, calling checkNotRunning before each one, and clamps to
     * Integer.MAX_VALUE once the running total passes it. For example, totals of 2,000,000,000 and
     * 200,000,000 reach 2,200,000,000, which is above 2,147,483,647, so the method returns
     * MAX_VALUE.
     */
    public static final int countRestoredRows(SQLiteDatabase database, LinkedHashSet tables, BackupParserFactory backupParserFactory) throws IOException {
        try {
            Iterator it = tables.iterator();
            long total = 0;
            while (it.hasNext()) {
                String tableName = (String) it.next();
                backupParserFactory.checkNotRunning();
                total += queryCountRaw(database, "SELECT COUNT(*) FROM " + quoteIdentifier(tableName));
                if (total > 2147483647L) {
                    return Integer.MAX_VALUE;
                }
            }
            return (int) total;
        } catch (RuntimeException e) {
            // Query failures reach the caller as IOException, and tryRestore turns that into a
            // null result.
            throw new IOException("Unable to count fast-restored database rows", e);
        }
    }

    /**
     * Best-effort delete: a null file, a missing file or a successful delete returns at once, and
     * a failed delete raises nothing, so callers carry on.
     */
    public static final void deleteFile(File file) {
        if (file == null || !file.exists() || file.delete()) {
            return;
        }
        file.getName();
    }

    /**
     * Removes the WAL, shared-memory and rollback-journal files beside the database but never the
     * database itself, so a file renamed into that path is not paired with sidecars from an older
     * file.
     */
    public static final void deleteDatabaseFiles(File file) {
        deleteFile(new File(file.getAbsolutePath() + "-wal"));
        deleteFile(new File(file.getAbsolutePath() + "-shm"));
        deleteFile(new File(file.getAbsolutePath() + "-journal"));
    }

    public static final boolean schemasMatch(SupportSQLiteDatabase databaseWrapper, SQLiteDatabase database) {
        String type;
        Set<String> tableNames = new LinkedHashSet<>();
        Cursor cursor = databaseWrapper.query("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && !name.toLowerCase(Locale.ROOT).startsWith("sqlite_") && !"android_metadata".equalsIgnoreCase(name) && !"room_master_table".equalsIgnoreCase(name) && !"room_table_modification_log".equalsIgnoreCase(name)) {
                    tableNames.add(name);
                }
            }
            cursor.close();
            for (String tableName : tableNames) {
                if (!tableExists(database, tableName)) {
                    return false;
                }
                List liveColumns = new ArrayList();
                Cursor liveCursor = databaseWrapper.query("PRAGMA table_info(" + quoteIdentifier(tableName) + ")");
                try {
                    while (liveCursor.moveToNext()) {
                        // Builds the same name|type|notnull|default|pk key as columnInfoKey, so
                        // the live and backup lists can be compared element by element.
                        StringBuilder sb = new StringBuilder();
                        sb.append(liveCursor.getString(1).toLowerCase(Locale.ROOT));
                        sb.append('|');
                        if (liveCursor.isNull(2)) {
                            type = "";
                        } else {
                            type = liveCursor.getString(2).toUpperCase(Locale.ROOT);
                        }
                        sb.append(type);
                        sb.append('|');
                        sb.append(liveCursor.getInt(3));
                        sb.append('|');
                        String defaultValue;
                        if (liveCursor.isNull(4)) {
                            defaultValue = "";
                        }
                        else {
                            defaultValue = liveCursor.getString(4);
                        }
                        sb.append(defaultValue);
                        sb.append('|');
                        sb.append(liveCursor.getInt(5));
                        liveColumns.add(sb.toString());
                    }
                } finally {
                    liveCursor.close();
                }
                List backupColumns = new ArrayList();
                Cursor backupCursor = database.rawQuery("PRAGMA table_info(" + quoteIdentifier(tableName) + ")", null);
                try {
                    while (backupCursor.moveToNext()) {
                        backupColumns.add(columnInfoKey(backupCursor));
                    }
                } finally {
                    backupCursor.close();
                }
                // List equality depends on order, so columns in a different order fail the match,
                // as does an extra or missing column.
                if (!liveColumns.equals(backupColumns)) {
                    return false;
                }
            }
            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the target first, then tries Os.rename, which is atomic within one filesystem. If
     * that throws, it falls back to File.renameTo, and throwIomError is called only when both
     * fail.
     */
    public static final void moveFile(File source, File target) {
        deleteFile(target);
        try {
            Os.rename(source.getAbsolutePath(), target.getAbsolutePath());
        } catch (Exception e) {
            if (!source.renameTo(target)) {
                com.google.protobuf.ThrowHelper.throwIomError("Unable to move restore database atomically");
            }
        }
    }

    public static final String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns the three counts only when users, playlists, and playlists whose userOwnerId matches
     * an existing userId are all non-zero. A zero in any of them, or a query error such as a
     * missing table, gives null, and tryRestore then skips the backup.
     */
    public static final TripleLongKey countUserData(SQLiteDatabase database) {
        try {
            long userCount = queryCountRaw(database, "SELECT COUNT(*) FROM users");
            long playlistCount = queryCountRaw(database, "SELECT COUNT(*) FROM playlists");
            long ownedPlaylistCount = queryCountRaw(database, "SELECT COUNT(*) FROM playlists p INNER JOIN users u ON u.userId = p.userOwnerId");
            if (userCount > 0 && playlistCount > 0 && ownedPlaylistCount > 0) {
                return new TripleLongKey(userCount, playlistCount, ownedPlaylistCount);
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the first column of the first row as a long and throws IllegalStateException when the
     * query returns no row; the finally block closes the cursor on both paths.
     */
    public static final long queryCount(SupportSQLiteDatabase databaseWrapper, String sql) {
        Cursor cursor = databaseWrapper.query(sql);
        try {
            if (cursor.moveToFirst()) {
                long count = cursor.getLong(0);
                cursor.close();
                return count;
            }
            throw new IllegalStateException("Count query returned no row");
        } finally {
            cursor.close();
        }
    }

    /**
     * Same contract as queryCount, but for a raw SQLiteDatabase, which is how the backup file is
     * opened.
     */
    public static final long queryCountRaw(SQLiteDatabase database, String sql) {
        Cursor rawQuery = database.rawQuery(sql, null);
        try {
            if (rawQuery.moveToFirst()) {
                long count = rawQuery.getLong(0);
                rawQuery.close();
                return count;
            }
            throw new IllegalStateException("Count query returned no row");
        } finally {
            rawQuery.close();
        }
    }

    /**
     * Collects the backup's table names in name order, leaving out SQLite internal,
     * android_metadata and Room bookkeeping tables and epg_staging. The filter compares lowercased
     * names, but the set keeps the original spelling. tryRestore uses the set both for its table
     * count and for summing rows.
     */
    public static final LinkedHashSet listUserTables(SQLiteDatabase database) {
        LinkedHashSet tableNames = new LinkedHashSet();
        Cursor rawQuery = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
        try {
            while (rawQuery.moveToNext()) {
                String name = rawQuery.getString(0);
                if (name != null) {
                    String lowerName = name.toLowerCase(Locale.ROOT);
                    if (!lowerName.startsWith("sqlite_") && !"android_metadata".equals(lowerName) && !"room_master_table".equals(lowerName) && !"room_table_modification_log".equals(lowerName) && !"epg_staging".equals(lowerName)) {
                        tableNames.add(name);
                    }
                }
            }
        } finally {
            rawQuery.close();
        }
        return tableNames;
    }

    public static final String findRoomIdentityHash(SupportSQLiteDatabase databaseWrapper) {
        // The case-insensitive existence check runs first, so the SELECT on room_master_table
        // never fails against a database without that table.
        Cursor cursor = databaseWrapper.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND lower(name) = lower(?) LIMIT 1", new Object[]{"room_master_table"});
        try {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            cursor.close();
            // Room keeps its identity hash in the row with id 42
            Cursor hashCursor = databaseWrapper.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1");
            try {
                if (hashCursor.moveToFirst() && !hashCursor.isNull(0)) {
                    String identityHash = hashCursor.getString(0);
                    hashCursor.close();
                    return identityHash;
                }
                hashCursor.close();
                return null;
            } finally {
                hashCursor.close();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Raw-database counterpart of findRoomIdentityHash, used on the backup. It returns null when
     * the table, the row or its value is missing.
     */
    public static final String readRoomIdentityHash(SQLiteDatabase database) {
        if (!tableExists(database, "room_master_table")) {
            return null;
        }
        Cursor rawQuery = database.rawQuery("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1", null);
        try {
            if (rawQuery.moveToFirst() && !rawQuery.isNull(0)) {
                String identityHash = rawQuery.getString(0);
                rawQuery.close();
                return identityHash;
            }
            rawQuery.close();
            return null;
        } finally {
            rawQuery.close();
        }
    }

    /**
     * Returns the CREATE statement recorded in sqlite_master for the table, matched
     * case-insensitively. It returns null when there is no such table or no SQL is recorded.
     */
    public static final String findTableSql(SupportSQLiteDatabase databaseWrapper, String tableName) {
        Cursor cursor = databaseWrapper.query("SELECT sql FROM sqlite_master WHERE type = ? AND lower(name) = lower(?) LIMIT 1", new Object[]{"table", tableName});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                String sql = cursor.getString(0);
                cursor.close();
                return sql;
            }
            cursor.close();
            return null;
        } finally {
            cursor.close();
        }
    }

    public static final int readUserVersion(SupportSQLiteDatabase databaseWrapper) {
        Cursor cursor = databaseWrapper.query("PRAGMA user_version");
        try {
            int version;
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
            else {
                cursor.close();
                return 0;
            }
            return version;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as readUserVersion but for the raw backup database; tryRestore needs 59 from both.
     */
    public static final int readDatabaseVersion(SQLiteDatabase database) {
        Cursor rawQuery = database.rawQuery("PRAGMA user_version", null);
        try {
            int version;
            if (rawQuery.moveToFirst()) {
                version = rawQuery.getInt(0);
            }
            else {
                rawQuery.close();
                return 0;
            }
            return version;
        } finally {
            rawQuery.close();
        }
    }

    /**
     * Finds each preserved table that the live database has and the backup lacks, then copies the
     * live CREATE statement, indexes and triggers into the backup. A table the live database also
     * lacks is left alone. All creation runs in one transaction, so a failure rolls back every
     * table built in this call, because setTransactionSuccessful is not reached.
     */
    public static final void recreateDisposableTables(SupportSQLiteDatabase databaseWrapper, SQLiteDatabase database) throws IOException {
        List missingTables = new ArrayList();
        Iterator it = preservedTables.iterator();
        while (it.hasNext()) {
            String tableName = (String) it.next();
            Cursor cursor = databaseWrapper.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND lower(name) = lower(?) LIMIT 1", new Object[]{tableName});
            try {
                boolean moveToFirst = cursor.moveToFirst();
                cursor.close();
                if (moveToFirst && !tableExists(database, tableName)) {
                    missingTables.add(tableName);
                }
            } finally {
                cursor.close();
            }
        }
        if (!missingTables.isEmpty()) {
            database.beginTransaction();
            try {
                Iterator missingIterator = missingTables.iterator();
                while (missingIterator.hasNext()) {
                    String tableName = (String) missingIterator.next();
                    String tableSql = findTableSql(databaseWrapper, tableName);
                    if (tableSql != null) {
                        database.execSQL(tableSql);
                        // ORDER BY type puts indexes before triggers, so each trigger is created
                        // after its table and indexes already exist.
                        Cursor schemaCursor = databaseWrapper.query("SELECT type, sql FROM sqlite_master WHERE tbl_name = ? AND type IN ('index','trigger') AND sql IS NOT NULL ORDER BY type, name", new Object[]{tableName});
                        try {
                            while (schemaCursor.moveToNext()) {
                                database.execSQL(schemaCursor.getString(1));
                            }
                            schemaCursor.close();
                        } finally {
                            schemaCursor.close();
                        }
                    } else {
                        // This is thrown inside the try and is not a RuntimeException, so it
                        // passes through unchanged while endTransaction still rolls back.
                        throw new IOException("Missing live schema for disposable restore table");
                    }
                }
                database.setTransactionSuccessful();
            } catch (RuntimeException e) {
                throw new IOException("Unable to reconstruct intentionally empty backup tables", e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Publishes the backup file as the live database. It returns true once the swapped file
     * reopens. After maintenance has started, a failure moves the restored file back to
     * backupFile, reinstates the previous database and returns false. It throws StorageException
     * when that previous database will not reopen, or when no database file exists at the live
     * path after rollback.
     */
    public static final boolean restoreDatabase(Context context, File backupFile, String identityHash, TripleLongKey userDataCounts) throws IOException, StorageException {
        File databasePath = context.getDatabasePath("iptv_database");
        File parentFile = databasePath.getParentFile();
        // The staged and previous files sit beside the live database, so the renames stay inside
        // one directory and one filesystem.
        if (parentFile == null || !(parentFile.isDirectory() || parentFile.mkdirs())) {
            com.google.protobuf.ThrowHelper.throwIomError("Live database directory is unavailable");
            return false;
        }
        // A random UUID makes both temporary names unique (iptv_database.restore_new_ or
        // restore_previous_ followed by the UUID), so they cannot collide with leftovers from
        // another attempt.
        String uuid = UUID.randomUUID().toString();
        File stagedFile = new File(parentFile, com.google.android.recaptcha.internal.MiscUtils.concat("iptv_database.restore_new_", uuid));
        File previousFile = new File(parentFile, com.google.android.recaptcha.internal.MiscUtils.concat("iptv_database.restore_previous_", uuid));
        // From here on the restored data lives under the staged name, and every failure path moves
        // it back to backupFile if it still exists.
        moveFile(backupFile, stagedFile);
        // These progress flags tell the catch block which steps finished and therefore which
        // renames to undo.
        boolean published = false;
        boolean previousMoved = false;
        boolean maintenanceEntered = false;
        try {
            AppDatabase.closeForMaintenance();
            maintenanceEntered = true;
            // Sidecars are removed before the swap, so the reopened database never replays a WAL
            // or journal that belonged to the old file.
            deleteDatabaseFiles(databasePath);
            boolean exists = databasePath.exists();
            if (exists) {
                try {
                    // The old file is renamed aside rather than deleted so rollback can restore
                    // it; it is deleted only after the reopen succeeds.
                    Os.rename(databasePath.getAbsolutePath(), previousFile.getAbsolutePath());
                    previousMoved = true;
                } catch (Exception e) {
                    throw new IOException("Unable to atomically publish restored database", e);
                }
            }
            try {
                Os.rename(stagedFile.getAbsolutePath(), databasePath.getAbsolutePath());
                published = true;
            } catch (Exception e) {
                throw new IOException("Unable to atomically publish restored database", e);
            }
            // If this reopen throws, the catch block undoes both renames.
            AppDatabase.reopen(context, new CallbackDispatcher(identityHash, userDataCounts, 22));
            deleteFile(previousFile);
            return true;
        } catch (Exception failure) {
            // Maintenance was never entered, so the live files are untouched and only the staged
            // file needs to go back.
            if (!maintenanceEntered) {
                moveFile(stagedFile, backupFile);
                throw new IOException("Unable to enter database maintenance mode", failure);
            } else {
                // Roll back: hand the restored file back and reinstate the previous database
                AppDatabase.closeForMaintenance();
                deleteDatabaseFiles(databasePath);
                // After a successful swap the restored file sits at the live path, so that is the
                // file returned to backupFile.
                if (published) {
                    moveFile(databasePath, backupFile);
                } else if (stagedFile.exists()) {
                    moveFile(stagedFile, backupFile);
                }
                // With the previous database back in place, a failed reopen is fatal: the
                // StorageException takes the reopen error as its cause and carries the original
                // failure as suppressed.
                if (previousMoved && previousFile.exists()) {
                    moveFile(previousFile, databasePath);
                    try {
                        AppDatabase.reopen(context, new ThrowHelper(19));
                    } catch (Exception reopenError) {
                        StorageException storageException = new StorageException("Unable to reopen the previous database after restore rollback", reopenError);
                        storageException.addSuppressed(failure);
                        throw storageException;
                    }
                    return false;
                }
                // There is no previous database to reinstate, so the method reopens anyway and
                // returns false only if a database file now exists at the live path.
                try {
                    AppDatabase.reopen(context, new ThrowHelper(19));
                    if (databasePath.exists()) {
                        return false;
                    }
                } catch (Exception reopenError) {
                    failure.addSuppressed(reopenError);
                }
                throw new StorageException("Unable to install or roll back restored database", failure);
            }
        } finally {
            // On every path, any staged copy still on disk is deleted.
            deleteFile(stagedFile);
        }
    }

    /**
     * Case-insensitive lookup in sqlite_master. The name is bound as a parameter, not spliced into
     * the SQL.
     */
    public static final boolean tableExists(SQLiteDatabase database, String tableName) {
        Cursor rawQuery = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND lower(name) = lower(?) LIMIT 1", new String[]{tableName});
        try {
            boolean moveToFirst = rawQuery.moveToFirst();
            rawQuery.close();
            return moveToFirst;
        } finally {
            rawQuery.close();
        }
    }

    /**
     * Returns an IntPair of user-table count and total row count when the fast restore succeeds,
     * or null when a check fails or the restore errors out. Each check must pass in turn: DELETE
     * journal mode, version 59 on both sides with equal Room identity hashes, non-zero user data,
     * and matching column layouts.
     */
    public static final IntPair tryRestore(Context context, File backupFile, BackupParserFactory backupParserFactory, CallbackDispatcher callbackDispatcher) throws RestoreCancelledException, StorageException {
        SystemClock.elapsedRealtime();
        backupFile.length();
        Context applicationContext = context.getApplicationContext();
        IntPair result = null;
        SQLiteDatabase backupDatabase = null;
        try {
            backupParserFactory.checkNotRunning();
            // 16 = SQLiteDatabase.NO_LOCALIZED_COLLATORS, opened read-write
            backupDatabase = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), null, 16);
            if (!isDeleteJournalMode(backupDatabase)) {
                readDatabaseVersion(backupDatabase);
                SystemClock.elapsedRealtime();
            } else {
                // Getting the writable database opens the live Room database, whose version,
                // identity hash and schema act as the reference.
                SupportSQLiteDatabase writableDatabase = AppDatabase.getInstance(applicationContext).getOpenHelper().getWritableDatabase();
                int backupVersion = readDatabaseVersion(backupDatabase);
                int liveVersion = readUserVersion(writableDatabase);
                String backupIdentityHash = readRoomIdentityHash(backupDatabase);
                String liveIdentityHash = findRoomIdentityHash(writableDatabase);
                // Only a backup with the current schema version and identity hash can be swapped in directly
                if (backupVersion == 59 && liveVersion == 59 && backupIdentityHash != null && backupIdentityHash.equals(liveIdentityHash)) {
                    // The table list is taken before recreateDisposableTables runs, so preserved
                    // tables rebuilt in the next steps are not counted.
                    LinkedHashSet userTables = listUserTables(backupDatabase);
                    TripleLongKey userDataCounts = countUserData(backupDatabase);
                    if (userDataCounts == null) {
                        SystemClock.elapsedRealtime();
                    } else {
                        // The backup is changed in place before the schema comparison, so rebuilt
                        // tables take part in the check.
                        recreateDisposableTables(writableDatabase, backupDatabase);
                        clearModificationLog(backupDatabase);
                        UserDataCleaner.clearTables(backupDatabase);
                        backupParserFactory.checkNotRunning();
                        if (!schemasMatch(writableDatabase, backupDatabase)) {
                            SystemClock.elapsedRealtime();
                        } else {
                            int restoredRows = countRestoredRows(backupDatabase, userTables, backupParserFactory);
                            int size = userTables.size();
                            backupDatabase.close();
                            // Clearing the reference stops the finally block from closing the
                            // backup a second time; the backup is closed before restoreDatabase
                            // renames its file.
                            backupDatabase = null;
                            backupParserFactory.checkNotRunning();
                            callbackDispatcher.runStartupTask();
                            backupParserFactory.acquire();
                            // A false result means the swap was rolled back and the previous
                            // database is live again.
                            if (!restoreDatabase(applicationContext, backupFile, backupIdentityHash, userDataCounts)) {
                                ((AtomicInteger) backupParserFactory.unused).compareAndSet(2, 0);
                                SystemClock.elapsedRealtime();
                            } else {
                                SystemClock.elapsedRealtime();
                                // For example, 12 user tables holding 5,000 rows in total give
                                // IntPair(12, 5000).
                                result = new IntPair(size, restoredRows);
                            }
                        }
                    }
                } else {
                    SystemClock.elapsedRealtime();
                }
            }
            return result;
        } catch (RestoreCancelledException e) {
            throw e;
        } catch (StorageException e) {
            throw e;
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Closes the backup on any exit before the handoff; after the handoff the field is
            // already null.
            if (backupDatabase != null) {
                backupDatabase.close();
            }
        }
    }

    public static final boolean isDeleteJournalMode(SQLiteDatabase database) {
        try {
            Cursor rawQuery = database.rawQuery("PRAGMA journal_mode=DELETE", null);
            try {
                boolean isDeleteMode = rawQuery.moveToFirst() && "delete".equalsIgnoreCase(rawQuery.getString(0));
                rawQuery.close();
                return isDeleteMode;
            } catch (Throwable th) {
                rawQuery.close();
                throw th;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }
}
