// Kinds of CacheInsertStatements that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.cache.sql;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.simkl.persistence.SimklAction;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

public final class CacheInsertStatementsUnbuiltKinds extends EntityInsertionAdapter {
    public final int kind;

    public CacheInsertStatementsUnbuiltKinds(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            // Only actions use OR REPLACE. For the other tables a key conflict aborts the insert
            // instead of overwriting.
            case 0: return "INSERT OR REPLACE INTO `simkl_actions` (`userId`,`generation`,`version`,`createdAt`,`runAfter`,`attempts`,`accountId`,`dedupeKey`,`kind`,`state`,`json`,`error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        return null;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 0:
                // The cast throws ClassCastException when the entity does not match the kind.
                SimklAction item = (SimklAction) entity;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.generation);
                statement.bindLong(3, item.version);
                statement.bindLong(4, item.createdAt);
                statement.bindLong(5, item.runAfter);
                statement.bindLong(6, item.attempts);
                statement.bindString(7, item.accountId);
                statement.bindString(8, item.dedupeKey);
                statement.bindString(9, item.kind);
                statement.bindString(10, item.state);
                statement.bindString(11, item.json);
                statement.bindString(12, item.error);
                break;
        }
    }
}
