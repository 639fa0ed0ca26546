/*
 * Inserts ContentValues rows into one table with INSERT OR IGNORE. It compiles one statement per
 * distinct set of column names and reuses it for later rows with the same set. Statements stay in
 * statementCache until close releases them and empties the cache.
 */
package app.core;

import android.content.ContentValues;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class RowInserter implements AutoCloseable {
    public final SupportSQLiteDatabase database;
    public final String table;
    public final HashMap statementCache = new HashMap();

    public RowInserter(SupportSQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
    }

    public long insert(ContentValues values) {
        ArrayList<String> columns = new ArrayList<>(values.keySet());
        // Case-insensitive sorting makes the same column set yield the same key and bind order,
        // whatever order ContentValues returns its keys in.
        Collections.sort(columns, String.CASE_INSENSITIVE_ORDER);
        StringBuilder signature = new StringBuilder();
        for (String column : columns) {
            // Each name is length-prefixed, so id and name give 2:id;4:name; and names containing
            // : or ; cannot make two column sets share a key.
            signature.append(column.length()).append(':').append(column).append(';');
        }
        String key = signature.toString();
        CachedStatement cachedStatement = (CachedStatement) statementCache.get(key);
        if (cachedStatement == null) {
            StringBuilder sql = new StringBuilder("INSERT OR IGNORE INTO ")
                    .append(BackupRestore.quoteIdentifier(table));
            if (columns.isEmpty()) {
                // An empty ContentValues inserts a row of column defaults and binds nothing.
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(" (");
                for (int i = 0; i < columns.size(); i++) {
                    if (i > 0) {
                        sql.append(',');
                    }
                    sql.append(BackupRestore.quoteIdentifier((String) columns.get(i)));
                }
                sql.append(") VALUES (");
                for (int i = 0; i < columns.size(); i++) {
                    if (i > 0) {
                        sql.append(',');
                    }
                    sql.append('?');
                }
                sql.append(')');
            }
            cachedStatement = new CachedStatement(
                    new ArrayList(columns),
                    database.compileStatement(sql.toString()));
            statementCache.put(key, cachedStatement);
        }
        ArrayList bindingColumns = cachedStatement.columnNames;
        SupportSQLiteStatement statement = cachedStatement.statement;
        // Clearing first means no value from the previous row stays bound.
        statement.clearBindings();
        for (int i = 0; i < bindingColumns.size(); i++) {
            // SQLite parameters are numbered from 1.
            int index = i + 1;
            Object value = values.get((String) bindingColumns.get(i));
            // Null binds as NULL, byte[] as a blob, Float and Double as doubles, other Numbers as
            // longs, Boolean as 1 or 0, and anything else as its String.valueOf text.
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1L : 0L);
            } else {
                statement.bindString(index, String.valueOf(value));
            }
        }
        // Returns the new row id, or -1 when OR IGNORE skips a conflicting row.
        return statement.executeInsert();
    }

    @Override
    public void close() {
        Iterator iterator = statementCache.values().iterator();
        while (iterator.hasNext()) {
            CachedStatement cachedStatement = (CachedStatement) iterator.next();
            // Each statement is closed on its own so one failure does not stop the rest, and the
            // cleared cache makes a later insert compile afresh.
            try {
                cachedStatement.statement.close();
            } catch (IOException | RuntimeException ignored) {
                // Closing is best-effort.
            }
        }
        statementCache.clear();
    }
}
