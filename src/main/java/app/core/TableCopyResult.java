package app.core;

/**
 * What one table copy of a restore did: rows inserted, rows that could not be inserted, and
 * whether the copy of the table failed as a whole. StreamStats.accumulate counts the tables.
 */
public final class TableCopyResult {
    public final int insertedCount;
    public final int skippedCount;
    public final boolean marked;

    public TableCopyResult(int insertedCount, int skippedCount, boolean marked) {
        this.insertedCount = insertedCount;
        this.skippedCount = skippedCount;
        this.marked = marked;
    }
}
