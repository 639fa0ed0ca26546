/*
 * Pairs a compiled SQLite statement with the column names whose values bind to its parameters, in
 * order.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

public final class CachedStatement {
    public final ArrayList columnNames;
    public final SupportSQLiteStatement statement;

    public CachedStatement(ArrayList columnNames, SupportSQLiteStatement statement) {
        this.columnNames = columnNames;
        this.statement = statement;
    }
}
