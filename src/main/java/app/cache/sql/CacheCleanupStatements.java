/*
 * Supplies the SQL for Room shared statements that prune, copy, update or wipe cached records,
 * actions, snapshots, bindings and outbox rows, one statement per instance chosen by kind. Room
 * calls createQuery when it first compiles the statement and then reuses it, so kind is fixed at
 * construction, and callers bind arguments in the order the ? marks appear.
 */
package app.cache.sql;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class CacheCleanupStatements extends SharedSQLiteStatement {
    /**
     * Picks the SQL: 0 to 17 have their own cases, and every other value, negative ones included,
     * falls to the default outbox wipe.
     */
    public final int kind;

    public CacheCleanupStatements(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            // Copies one collection's records under a new collection name; the first ? is the
            // target collection and the last is the source, so arguments are not in column order,
            // and a copy that collides on a unique key replaces that row.
            case 0: return "INSERT OR REPLACE INTO simkl_records (userId,accountId,generation,collection,itemKey,json,updatedAt) SELECT userId,accountId,generation,?,itemKey,json,updatedAt FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND collection=?";
            // Removes intents older than the cutoff unless an action whose dedupeKey equals the
            // record's itemKey exists in the same scope; the scope is bound twice, nine arguments
            // in all.
            case 1: return "DELETE FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND collection='intents' AND updatedAt<? AND NOT EXISTS (SELECT 1 FROM simkl_actions a WHERE a.userId=? AND a.accountId=? AND a.generation=? AND a.dedupeKey=simkl_records.itemKey)";
            case 2: return "DELETE FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND collection=?";
            case 3: return "DELETE FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND collection=? AND itemKey=?";
            // The version match removes only the action version the caller read; a row whose
            // version has changed since then survives.
            case 4: return "DELETE FROM simkl_actions WHERE userId=? AND accountId=? AND generation=? AND dedupeKey=? AND version=?";
            case 5: return "UPDATE simkl_actions SET state=?, attempts=?, runAfter=?, error=? WHERE userId=? AND accountId=? AND generation=? AND dedupeKey=? AND version=?";
            case 6: return "DELETE FROM simkl_actions WHERE userId=? AND state='rejected' AND createdAt<?";
            case 7: return "DELETE FROM simkl_records WHERE userId=?";
            case 8: return "DELETE FROM simkl_actions WHERE userId=?";
            case 9: return "DELETE FROM privavia_bindings WHERE userId=?";
            // A playback snapshot goes if it is older than either cutoff, in effect the later one,
            // or falls outside the newest 1000 by updatedAt with path breaking ties; with cutoffs
            // 100 and 200, a row at 150 is deleted.
            case 10: return "DELETE FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'presentation:playback:%' AND (updatedAt<? OR updatedAt<? OR rowid NOT IN (SELECT rowid FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'presentation:playback:%' ORDER BY updatedAt DESC, path LIMIT 1000))";
            case 11: return "DELETE FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path=?";
            // The inner LIMIT caps one execution at 250 report item rows whose path does not match
            // the given pattern; any beyond that stay until the statement runs again.
            case 12: return "DELETE FROM privavia_snapshots WHERE rowid IN (SELECT rowid FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'report:item:%' AND path NOT LIKE ? LIMIT 250)";
            case 13: return "DELETE FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'report:done:%' AND rowid NOT IN (SELECT rowid FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND path LIKE 'report:done:%' ORDER BY updatedAt DESC LIMIT 1000)";
            case 14: return "DELETE FROM privavia_outbox WHERE userId=? AND accountId=? AND generation=? AND dedupeKey=? AND version=?";
            case 15: return "UPDATE privavia_outbox SET attempts=?, runAfter=?, uncertain=?, lastError=? WHERE userId=? AND accountId=? AND generation=? AND dedupeKey=? AND version=?";
            // Page and metadata snapshots older than the cutoff go, and so does anything past the
            // newest 500 of them.
            case 16: return "DELETE FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND (path LIKE 'page:%' OR path LIKE 'metadata:%') AND (updatedAt<? OR rowid NOT IN (SELECT rowid FROM privavia_snapshots WHERE userId=? AND accountId=? AND generation=? AND (path LIKE 'page:%' OR path LIKE 'metadata:%') ORDER BY updatedAt DESC LIMIT 500))";
            case 17: return "DELETE FROM privavia_snapshots WHERE userId=?";
            default: return "DELETE FROM privavia_outbox WHERE userId=?";
        }
    }
}
