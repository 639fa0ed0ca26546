/*
 * Builds the insert SQL and binds entity fields for Room insertion adapters, one per instance
 * chosen by kind: 1 for snapshots, 2 for outbox entries, any other value for bindings. Room
 * compiles the INSERT from createQuery once and then calls bind for each entity, so both switches
 * must take the same branch for a given kind.
 */
package app.cache.sql;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

public final class CacheInsertStatements extends EntityInsertionAdapter {
    /**
     * Fixed per instance; it must agree with the entity passed to bind, since each branch casts to
     * its own class and a mismatch throws ClassCastException.
     */
    public final int kind;

    public CacheInsertStatements(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        // Plain INSERT: if the table has a unique constraint, a duplicate makes the insert fail
        // rather than replace the stored row.
        switch (kind) {
            case 1: return "INSERT INTO `privavia_snapshots` (`userId`,`generation`,`updatedAt`,`accountId`,`path`,`json`) VALUES (?,?,?,?,?,?)";
            case 2: return "INSERT INTO `privavia_outbox` (`userId`,`generation`,`version`,`createdAt`,`runAfter`,`attempts`,`uncertain`,`accountId`,`dedupeKey`,`method`,`path`,`payload`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default: return "INSERT INTO `privavia_bindings` (`userId`,`generation`,`playlistId`,`contentId`,`accountId`,`mediaKey`,`mediaType`,`tmdbId`,`imdbId`,`season`,`episode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 1:
                PrivaViaSnapshotEntity snapshot = (PrivaViaSnapshotEntity) entity;
                // Indices are 1-based and follow the order of the ? marks in the query for the
                // same kind.
                statement.bindLong(1, snapshot.id);
                statement.bindLong(2, snapshot.userId);
                statement.bindLong(3, snapshot.generation);
                statement.bindString(4, snapshot.type);
                statement.bindString(5, snapshot.key);
                statement.bindString(6, snapshot.payload);
                break;
            case 2:
                PrivaViaOutboxEntity outbox = (PrivaViaOutboxEntity) entity;
                statement.bindLong(1, outbox.id);
                statement.bindLong(2, outbox.userId);
                statement.bindLong(3, outbox.bindingId);
                statement.bindLong(4, outbox.createdAt);
                statement.bindLong(5, outbox.generation);
                statement.bindLong(6, outbox.attempts);
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                statement.bindLong(7, (long) (outbox.sent ? 1 : 0));
                statement.bindString(8, outbox.path);
                statement.bindString(9, outbox.query);
                statement.bindString(10, outbox.method);
                statement.bindString(11, outbox.contentType);
                statement.bindString(12, outbox.body);
                statement.bindString(13, outbox.idempotencyKey);
                break;
            default:
                PrivaViaBindingEntity binding = (PrivaViaBindingEntity) entity;
                statement.bindLong(1, binding.userId);
                statement.bindLong(2, binding.generation);
                statement.bindLong(3, binding.playlistId);
                statement.bindLong(4, binding.contentId);
                statement.bindString(5, binding.accountId);
                statement.bindString(6, binding.mediaKey);
                statement.bindString(7, binding.mediaType);
                statement.bindString(8, binding.tmdbId);
                statement.bindString(9, binding.imdbId);
                // season and episode are nullable: null is written as SQL NULL, otherwise the int
                // is widened to long, so an entry without a season keeps a NULL column rather than
                // 0.
                Integer season = binding.season;
                if (season == null) statement.bindNull(10); else statement.bindLong(10, season.intValue());
                Integer episode = binding.episode;
                if (episode == null) statement.bindNull(11); else statement.bindLong(11, episode.intValue());
                break;
        }
    }
}
