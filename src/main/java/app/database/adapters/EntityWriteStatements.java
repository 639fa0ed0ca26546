/*
 * Binds entity objects to one of eight prepared delete or update statements for Room, with one
 * statement per instance. The constructor fixes statementIndex. createQuery returns the SQL for
 * that index, and bind fills the same statement's placeholders from one entity. Both switches must
 * therefore keep the same index-to-table pairing, and bind must receive the entity type that index
 * casts to. Room's update/delete adapter builds its statement from createQuery and calls bind for
 * each entity before executing it. Every update sets all its columns and then repeats the row's
 * key for the WHERE clause, so key values are bound twice.
 */
package app.database.adapters;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import app.core.StringUtils;
import androidx.room.RoomDatabase;

public final class EntityWriteStatements extends EntityDeletionOrUpdateAdapter {
    // Selects which entity statement this instance runs and binds.
    public final int statementIndex;

    /**
     * Nothing checks index. Passing 9, for example, selects the privavia_bindings query, and bind
     * then casts each bean to PrivaViaBindingEntity, which throws ClassCastException for any other
     * type.
     */
    public EntityWriteStatements(RoomDatabase db, int index) {
        super(db);
        this.statementIndex = index;
    }

    @Override
    public final String createQuery() {
        // Any index other than 0–6 uses the privavia_bindings update.
        switch (statementIndex) {
            case 0:
                // Deletes one favorite by its three-part key, so bind sets only userId, playlistId
                // and serieId.
                return "DELETE FROM `serie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
            case 1:
                // Placeholders 8–10 take the same key as 1–3, so the key columns are rewritten to
                // their current values and only the other four columns change.
                return "UPDATE `serie_progress` SET `userId` = ?,`playlistId` = ?,`serieId` = ?,`lastSeasonWatched` = ?,`lastEpisodeWatched` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
            case 2:
                return "DELETE FROM `users` WHERE `userId` = ?";
            case 3:
                // OR ABORT makes a constraint failure abort this statement and undo its changes,
                // which is SQLite's default conflict behavior.
                return "UPDATE OR ABORT `users` SET `userId` = ?,`clonePending` = ?,`name` = ?,`avatar` = ?,`created_at` = ?,`last_active_at` = ? WHERE `userId` = ?";
            case 4:
                // The row is found by id alone, and placeholder 13 repeats the id bound at 1.
                return "UPDATE OR ABORT `watch_history` SET `id` = ?,`userId` = ?,`playlistId` = ?,`contentType` = ?,`contentId` = ?,`watchedAt` = ?,`durationWatched` = ?,`totalDuration` = ?,`isFinished` = ?,`updatedAt` = ?,`isDeleted` = ?,`dirty` = ? WHERE `id` = ?";
            case 5:
                return "UPDATE `privavia_snapshots` SET `userId` = ?,`generation` = ?,`updatedAt` = ?,`accountId` = ?,`path` = ?,`json` = ? WHERE `userId` = ? AND `accountId` = ? AND `generation` = ? AND `path` = ?";
            case 6:
                return "UPDATE `privavia_outbox` SET `userId` = ?,`generation` = ?,`version` = ?,`createdAt` = ?,`runAfter` = ?,`attempts` = ?,`uncertain` = ?,`accountId` = ?,`dedupeKey` = ?,`method` = ?,`path` = ?,`payload` = ?,`lastError` = ? WHERE `userId` = ? AND `accountId` = ? AND `generation` = ? AND `dedupeKey` = ?";
            default:
                // The key is userId, accountId, generation and mediaKey, and bind fills 12–15 by
                // repeating those values from 1, 5, 2 and 6.
                return "UPDATE `privavia_bindings` SET `userId` = ?,`generation` = ?,`playlistId` = ?,`contentId` = ?,`accountId` = ?,`mediaKey` = ?,`mediaType` = ?,`tmdbId` = ?,`imdbId` = ?,`season` = ?,`episode` = ? WHERE `userId` = ? AND `accountId` = ? AND `generation` = ? AND `mediaKey` = ?";
        }
    }

    /**
     * Fills placeholders for the entity type chosen by statementIndex, numbering from 1 in the
     * order of the matching query's column list. Each case returns at once, so no other case's
     * bindings run. Booleans become 1 or 0, and dates pass through StringUtils.dateToTimestamp,
     * with a null result bound as SQL NULL.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object bean) {
        switch (statementIndex) {
            case 0:
                SerieFavoriteEntity entity = (SerieFavoriteEntity) bean;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, entity.serieId);
                return;
            case 1:
                SerieProgressEntity entity2 = (SerieProgressEntity) bean;
                statement.bindLong(1, entity2.userId);
                statement.bindLong(2, entity2.playlistId);
                statement.bindLong(3, entity2.serieId);
                statement.bindLong(4, entity2.lastSeasonWatched);
                statement.bindLong(5, entity2.lastEpisodeWatched);
                // true binds 1 and false binds 0, the same encoding used for every boolean below.
                statement.bindLong(6, (long) (entity2.isWatched ? 1 : 0));
                // Unboxing a null Long would throw NullPointerException, so a null result is bound
                // as NULL instead.
                Long saveDate = StringUtils.dateToTimestamp(entity2.lastWatchedDate);
                if (saveDate == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, saveDate.longValue());
                }
                // These repeat 1–3 as the WHERE key, so the entity must carry the row's existing
                // key. A changed key matches no row, and nothing is updated.
                statement.bindLong(8, entity2.userId);
                statement.bindLong(9, entity2.playlistId);
                statement.bindLong(10, entity2.serieId);
                return;
            case 2:
                // The delete needs only the id, and the rest of the user is ignored.
                statement.bindLong(1, ((UserEntity) bean).userId);
                return;
            case 3:
                UserEntity entity3 = (UserEntity) bean;
                statement.bindLong(1, entity3.userId);
                statement.bindLong(2, (long) (entity3.clonePending ? 1 : 0));
                // name and avatar go through bindString with no null branch, unlike the two dates
                // that follow.
                statement.bindString(3, entity3.name);
                statement.bindString(4, entity3.avatar);
                Long saveDate2 = StringUtils.dateToTimestamp(entity3.createdAt);
                if (saveDate2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, saveDate2.longValue());
                }
                Long saveDate3 = StringUtils.dateToTimestamp(entity3.lastActiveAt);
                if (saveDate3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, saveDate3.longValue());
                }
                // The WHERE userId is the same value set at 1, so this statement cannot change a
                // user's id.
                statement.bindLong(7, entity3.userId);
                return;
            case 4:
                WatchHistoryEntity entity4 = (WatchHistoryEntity) bean;
                statement.bindLong(1, entity4.id);
                statement.bindLong(2, entity4.userId);
                statement.bindLong(3, entity4.playlistId);
                // contentType and contentId are nullable strings, and each is bound as NULL when
                // absent.
                String saveDate4 = entity4.contentType;
                if (saveDate4 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, saveDate4);
                }
                String typeId = entity4.contentId;
                if (typeId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, typeId);
                }
                Long saveDate5 = StringUtils.dateToTimestamp(entity4.watchedAt);
                if (saveDate5 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, saveDate5.longValue());
                }
                statement.bindLong(7, entity4.durationWatched);
                statement.bindLong(8, entity4.totalDuration);
                statement.bindLong(9, (long) (entity4.isFinished ? 1 : 0));
                // updatedAt is a plain long bound directly, unlike watchedAt, which passes through
                // the date conversion.
                statement.bindLong(10, entity4.updatedAt);
                statement.bindLong(11, (long) (entity4.isDeleted ? 1 : 0));
                statement.bindLong(12, (long) (entity4.dirty ? 1 : 0));
                statement.bindLong(13, entity4.id);
                return;
            case 5:
                PrivaViaSnapshotEntity entity5 = (PrivaViaSnapshotEntity) bean;
                // The fields map to the columns as the insert and the DAO's reads map them: id is
                // userId, userId is generation, generation is updatedAt, type is accountId, key is
                // path, payload is json; so 7-10 repeat the row's key.
                statement.bindLong(1, entity5.id);
                statement.bindLong(2, entity5.userId);
                statement.bindLong(3, entity5.generation);
                statement.bindString(4, entity5.type);
                statement.bindString(5, entity5.key);
                statement.bindString(6, entity5.payload);
                statement.bindLong(7, entity5.id);
                statement.bindString(8, entity5.type);
                statement.bindLong(9, entity5.userId);
                statement.bindString(10, entity5.key);
                return;
            case 6:
                PrivaViaOutboxEntity entity6 = (PrivaViaOutboxEntity) bean;
                // Fields fill columns by position: id fills userId, userId fills generation,
                // bindingId fills version, and so on down to idempotencyKey filling lastError.
                statement.bindLong(1, entity6.id);
                statement.bindLong(2, entity6.userId);
                statement.bindLong(3, entity6.bindingId);
                statement.bindLong(4, entity6.createdAt);
                statement.bindLong(5, entity6.generation);
                statement.bindLong(6, entity6.attempts);
                statement.bindLong(7, (long) (entity6.sent ? 1 : 0));
                statement.bindString(8, entity6.path);
                statement.bindString(9, entity6.query);
                statement.bindString(10, entity6.method);
                statement.bindString(11, entity6.contentType);
                statement.bindString(12, entity6.body);
                statement.bindString(13, entity6.idempotencyKey);
                // 14–17 repeat the values bound at 1, 8, 2 and 9, which fill the userId,
                // accountId, generation and dedupeKey columns named in the WHERE clause.
                statement.bindLong(14, entity6.id);
                statement.bindString(15, entity6.path);
                statement.bindLong(16, entity6.userId);
                statement.bindString(17, entity6.query);
                return;
            default:
                PrivaViaBindingEntity entity7 = (PrivaViaBindingEntity) bean;
                statement.bindLong(1, entity7.userId);
                statement.bindLong(2, entity7.generation);
                statement.bindLong(3, entity7.playlistId);
                statement.bindLong(4, entity7.contentId);
                statement.bindString(5, entity7.accountId);
                statement.bindString(6, entity7.mediaKey);
                statement.bindString(7, entity7.mediaType);
                statement.bindString(8, entity7.tmdbId);
                statement.bindString(9, entity7.imdbId);
                // season and episode are nullable Integers. Null becomes SQL NULL, and any other
                // value is widened to long.
                Integer num = entity7.season;
                if (num == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, num.intValue());
                }
                Integer num2 = entity7.episode;
                if (num2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num2.intValue());
                }
                // 12–15 repeat userId, accountId, generation and mediaKey from 1, 5, 2 and 6 to
                // locate the row.
                statement.bindLong(12, entity7.userId);
                statement.bindString(13, entity7.accountId);
                statement.bindLong(14, entity7.generation);
                statement.bindString(15, entity7.mediaKey);
                return;
        }
    }
}
