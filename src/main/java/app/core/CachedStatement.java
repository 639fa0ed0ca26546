package app.core;

import app.storage.SupportSqliteStatement;

import java.util.ArrayList;

public final class CachedStatement {
    /**
     * Column order matches the statement's ? placeholders, one-based.
     */
    public final ArrayList columnNames;
    public final SupportSqliteStatement statement;

    public CachedStatement(ArrayList columnNames, SupportSqliteStatement statement) {
        this.columnNames = columnNames;
        this.statement = statement;
    }
}
