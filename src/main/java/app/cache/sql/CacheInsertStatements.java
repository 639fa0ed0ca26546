package app.cache.sql;

import app.storage.j_2;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;

import u2.f_2;
import u2.r_2;

/**
 * One instance serves one table. The same kind selects both the SQL in c() and the bindings in
 * p(), so the two switches must stay in step.
 */
public final class CacheInsertStatements extends f_2 {
    public final int kind;

    public CacheInsertStatements(r_2 database, int kind) {
        super(database, 0);
        this.kind = kind;
    }

    @Override
    public String c() {
        switch (kind) {
            // Only actions use OR REPLACE. For the other tables a key conflict aborts the insert
            // instead of overwriting.
            case 0: return "INSERT OR REPLACE INTO `simkl_actions` (`userId`,`generation`,`version`,`createdAt`,`runAfter`,`attempts`,`accountId`,`dedupeKey`,`kind`,`state`,`json`,`error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1: return "INSERT INTO `privavia_snapshots` (`userId`,`generation`,`updatedAt`,`accountId`,`path`,`json`) VALUES (?,?,?,?,?,?)";
            case 2: return "INSERT INTO `privavia_outbox` (`userId`,`generation`,`version`,`createdAt`,`runAfter`,`attempts`,`uncertain`,`accountId`,`dedupeKey`,`method`,`path`,`payload`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Any kind other than 0, 1 and 2 inserts a binding.
            default: return "INSERT INTO `privavia_bindings` (`userId`,`generation`,`playlistId`,`contentId`,`accountId`,`mediaKey`,`mediaType`,`tmdbId`,`imdbId`,`season`,`episode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    public void p(j_2 statement, Object entity) {
        // Placeholders are 1-based and must follow the column order in c(). For example,
        // 'attempts' is column 6 for actions and column 6 for the outbox.
        switch (kind) {
            case 0:
                // The cast throws ClassCastException when the entity does not match the kind.
                SimklAction item = (SimklAction) entity;
                statement.A(1, item.userId);
                statement.A(2, item.generation);
                statement.A(3, item.version);
                statement.A(4, item.createdAt);
                statement.A(5, item.runAfter);
                statement.A(6, item.attempts);
                statement.y(7, item.accountId);
                statement.y(8, item.dedupeKey);
                statement.y(9, item.kind);
                statement.y(10, item.state);
                statement.y(11, item.json);
                statement.y(12, item.error);
                break;
            case 1:
                PrivaViaSnapshotEntity snapshot = (PrivaViaSnapshotEntity) entity;
                statement.A(1, snapshot.userId);
                statement.A(2, snapshot.generation);
                statement.A(3, snapshot.updatedAt);
                statement.y(4, snapshot.accountId);
                statement.y(5, snapshot.path);
                statement.y(6, snapshot.json);
                break;
            case 2:
                PrivaViaOutboxEntity outbox = (PrivaViaOutboxEntity) entity;
                statement.A(1, outbox.userId);
                statement.A(2, outbox.generation);
                statement.A(3, outbox.version);
                statement.A(4, outbox.createdAt);
                statement.A(5, outbox.runAfter);
                statement.A(6, outbox.attempts);
                // The boolean is stored as 1 or 0.
                statement.A(7, (long) (outbox.uncertain ? 1 : 0));
                statement.y(8, outbox.accountId);
                statement.y(9, outbox.dedupeKey);
                statement.y(10, outbox.method);
                statement.y(11, outbox.path);
                statement.y(12, outbox.payload);
                statement.y(13, outbox.lastError);
                break;
            default:
                PrivaViaBindingEntity binding = (PrivaViaBindingEntity) entity;
                statement.A(1, binding.userId);
                statement.A(2, binding.generation);
                statement.A(3, binding.playlistId);
                statement.A(4, binding.contentId);
                statement.y(5, binding.accountId);
                statement.y(6, binding.mediaKey);
                statement.y(7, binding.mediaType);
                statement.y(8, binding.tmdbId);
                statement.y(9, binding.imdbId);
                Integer season = binding.season;
                // A null season takes the separate branch, because calling intValue() on null
                // would throw.
                if (season == null) statement.J(10); else statement.A(10, season.intValue());
                Integer episode = binding.episode;
                // Same null handling as season.
                if (episode == null) statement.J(11); else statement.A(11, episode.intValue());
                break;
        }
    }
}
