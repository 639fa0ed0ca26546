/*
 * Turns one Room entity into a delete or an update of its table row. createQuery gives the SQL for
 * the adapter's kind, and bind fills that SQL's placeholders from the entity, so both switches
 * must list the same kinds with matching placeholder counts. Update kinds fill the SET list
 * through a per-table bind helper, then bind the key columns again for the WHERE. Delete kinds
 * bind only the key. The helpers write NULL for absent strings and boxed numbers, and write
 * booleans as 1 or 0.
 */
package app.database.dao2;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.StringUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;

/**
 * Delete and update adapter whose kind picks the table and the statement. Each DAO builds, in
 * Room's order, the update half of its upsert, then its delete, then its update adapter:
 * 1-3 chaines_tv (ChaineTVDaoImpl), 6-8 films (FilmDaoImpl), 12 chaine_favorites
 * (ChaineFavoriteDaoImpl), 21 movie_favorites (AppDaoImpl), 23-24 playlists (PlaylistDao_Impl),
 * 27-28 recordings (AppDaoImpl). Rows are matched by the table's primary key; an update writes
 * every column and binds the key again after them.
 */
public final class EntityDeleteOrUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Fixed at construction, it chooses both the statement and the binding. A kind not listed
     * throws IllegalArgumentException from createQuery and from bind alike.
     */
    public final int kind;

    public EntityDeleteOrUpdateAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        // Placeholder counts per update kind are 22 SET plus 3 WHERE for chaines_tv (25), 31 plus
        // 3 for films (34), 12 plus 1 for playlists (13) and 31 plus 1 for recordings (32). The
        // highest index bind uses in each case equals these totals.
        switch (kind) {
            case 1:
                // A plain UPDATE uses SQLite's default conflict handling, which is ABORT, so kinds
                // 1 and 3 behave alike and share one bind branch.
                return "UPDATE `chaines_tv` SET " + CHAINE_COLUMNS + " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 2:
                return "DELETE FROM `chaines_tv` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 3:
                return "UPDATE OR ABORT `chaines_tv` SET " + CHAINE_COLUMNS + " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 6:
                return "UPDATE `films` SET " + FILM_COLUMNS + " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 7:
                return "DELETE FROM `films` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 8:
                return "UPDATE OR ABORT `films` SET " + FILM_COLUMNS + " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 12:
                return "DELETE FROM `chaine_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `chaineId` = ?";
            case 21:
                return "DELETE FROM `movie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `movieId` = ?";
            case 23:
                return "DELETE FROM `playlists` WHERE `playlistId` = ?";
            case 24:
                return "UPDATE OR ABORT `playlists` SET `playlistId` = ?,`userOwnerId` = ?,`name` = ?,`type` = ?,`serverUrl` = ?,`username` = ?,`password` = ?,`isActive` = ?,`displayOrder` = ?,`addedDate` = ?,`lastUpdateDate` = ?,`epgUrl` = ? WHERE `playlistId` = ?";
            case 27:
                return "DELETE FROM `recordings` WHERE `id` = ?";
            case 28:
                return "UPDATE OR ABORT `recordings` SET `id` = ?,`userId` = ?,`playlistId` = ?,`channelId` = ?,`channelTvgId` = ?,`groupId` = ?,`isCustomGroupContext` = ?,`channelName` = ?,`channelLogoUrl` = ?,`title` = ?,`description` = ?,`note` = ?,`programStartUtcMillis` = ?,`programEndUtcMillis` = ?,`startPaddingMinutes` = ?,`endPaddingMinutes` = ?,`effectiveStartUtcMillis` = ?,`effectiveEndUtcMillis` = ?,`epgProgramId` = ?,`sourceUrl` = ?,`programIconUrl` = ?,`playbackUri` = ?,`outputPath` = ?,`isHls` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`startedAt` = ?,`completedAt` = ?,`bytesRecorded` = ?,`failureReason` = ? WHERE `id` = ?";
            default:
                // Reached for any kind without a statement here, such as 4 or 22.
                throw new IllegalArgumentException("No delete or update statement for adapter kind " + kind);
        }
    }

    /**
     * Shared by kinds 1 and 3, so both write the 22 columns in the order bindChaine binds indexes
     * 1 to 22.
     */
    private static final String CHAINE_COLUMNS = "`id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`epgLogoUrl` = ?,`logoSourceMode` = ?,`tvgId` = ?,`dateAjout` = ?,`tv_archive` = ?,`tvArchiveDuration` = ?,`category_id` = ?,`displayOrder` = ?,`originalOrder` = ?,`customName` = ?,`isHidden` = ?,`idGroupe` = ?,`groupe` = ?,`isFavorite` = ?,`group_order` = ?";

    /**
     * Shared by kinds 6 and 8; its 31 columns follow bindFilm's indexes 1 to 31.
     */
    private static final String FILM_COLUMNS = "`id` = ?,`idGroupe` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`description` = ?,`note` = ?,`groupe` = ?,`category_id` = ?,`type` = ?,`tvgId` = ?,`qualite` = ?,`langue` = ?,`annee` = ?,`backdropUrl` = ?,`realisateur` = ?,`acteurs` = ?,`genres` = ?,`duree` = ?,`dateSortie` = ?,`trailerUrl` = ?,`dateAjout` = ?,`extension` = ?,`film_progress` = ?,`film_duration` = ?,`is_watched` = ?,`group_order` = ?,`tmdb_id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?";

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 1:
            case 3: {
                ChaineTVEntity p = (ChaineTVEntity) entity;
                bindChaine(statement, p);
                // The WHERE values repeat what bindChaine put at 1 to 3, so the statement matches
                // only a row that already holds the key being written; an entity whose key fields
                // changed does not move its old row.
                statement.bindLong(23, p.id);
                statement.bindLong(24, p.playlistId);
                statement.bindLong(25, p.sourceId);
            } break;
            case 2: {
                ChaineTVEntity p = (ChaineTVEntity) entity;
                // Same three fields in the same order as bindChaine's first three, so a delete
                // matches the row an update of the same entity would target.
                statement.bindLong(1, p.id);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.sourceId);
            } break;
            case 6:
            case 8: {
                FilmEntity p = (FilmEntity) entity;
                bindFilm(statement, p);
                // type, startTime and endTime fill id, userId and playlistId because bindFilm put
                // them at 1, 29 and 30, the columns of those names.
                statement.bindLong(32, p.type);
                statement.bindLong(33, p.startTime);
                statement.bindLong(34, p.endTime);
            } break;
            case 7: {
                FilmEntity p = (FilmEntity) entity;
                // Same key pairing as the films update: type for id, startTime for userId, endTime
                // for playlistId.
                statement.bindLong(1, p.type);
                statement.bindLong(2, p.startTime);
                statement.bindLong(3, p.endTime);
            } break;
            case 12: {
                ChaineFavoriteEntity p = (ChaineFavoriteEntity) entity;
                // Bound in the WHERE's order userId, playlistId, chaineId; kind 21 below does the
                // same with movieId.
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.chaineId);
            } break;
            case 21: {
                MovieFavoriteEntity p = (MovieFavoriteEntity) entity;
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.movieId);
            } break;
            case 23: {
                PlaylistEntity p = (PlaylistEntity) entity;
                // Playlists are keyed by playlistId alone.
                statement.bindLong(1, p.playlistId);
            } break;
            case 24: {
                PlaylistEntity p = (PlaylistEntity) entity;
                bindPlaylist(statement, p);
                // Index 13 is the WHERE placeholder after the 12 SET columns.
                statement.bindLong(13, p.playlistId);
            } break;
            case 27: {
                RecordingEntity p = (RecordingEntity) entity;
                statement.bindLong(1, p.id);
            } break;
            case 28: {
                RecordingEntity p = (RecordingEntity) entity;
                bindRecording(statement, p);
                // Index 32 is the WHERE id after the 31 SET columns.
                statement.bindLong(32, p.id);
            } break;
            default:
                // Kept in step with createQuery's default, so a kind without SQL cannot bind
                // either.
                throw new IllegalArgumentException("No delete or update statement for adapter kind " + kind);
        }
    }

    /**
     * A null string is stored as SQL NULL rather than passed to statement.bindString.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Takes any boxed number, so nullable Integer and Long fields bind as NULL when absent or as
     * their longValue otherwise. Calls with values that are never null go straight to
     * statement.bindLong instead.
     */
    private static void bindLong(SupportSQLiteStatement statement, int index, Number value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value.longValue());
        }
    }

    /**
     * Fills indexes 1 to 22 in CHAINE_COLUMNS order. Field names differ from column names, so the
     * pairing is positional: p.playlistId goes to userId, p.sourceId to playlistId and p.lastSeen
     * to groupId.
     */
    private static void bindChaine(SupportSQLiteStatement statement, ChaineTVEntity p) {
        statement.bindLong(1, p.id);
        statement.bindLong(2, p.playlistId);
        statement.bindLong(3, p.sourceId);
        bindLong(statement, 4, p.lastSeen);
        bindString(statement, 5, p.name);
        bindString(statement, 6, p.streamUrl);
        bindString(statement, 7, p.logoUrl);
        bindString(statement, 8, p.category);
        bindString(statement, 9, p.scaleMode);
        bindString(statement, 10, p.tvgId);
        statement.bindLong(11, p.position);
        statement.bindLong(12, p.visibility);
        bindLong(statement, 13, p.number);
        // category_id is read back into epgName (ChaineTVDaoImpl.entityFromCursor).
        bindString(statement, 14, p.epgName);
        bindLong(statement, 15, p.previousNumber);
        bindLong(statement, 16, p.lastPosition);
        bindString(statement, 17, p.getCustomName());
        // Booleans are stored as 1 or 0, here for isHidden and at 21 for isFavorite.
        statement.bindLong(18, p.hidden ? 1L : 0L);
        statement.bindLong(19, p.sortIndex);
        bindString(statement, 20, p.groupName);
        statement.bindLong(21, p.favorite ? 1L : 0L);
        statement.bindLong(22, p.quality);
    }

    // The films row comes from FilmEntity by the fixed column-to-field pairing that FilmDaoImpl's
    // mappers read back (id in type, userId in startTime, urlStream in originalTitle, ...).
    // RevisionInsertAdapter's films kinds bind through this too.
    static void bindFilm(SupportSQLiteStatement statement, FilmEntity p) {
        // Index 1 is the id column, so type serves as the film's id in this pairing.
        statement.bindLong(1, p.type);
        statement.bindLong(2, p.rank);
        bindString(statement, 3, p.title);
        bindString(statement, 4, p.originalTitle);
        bindString(statement, 5, p.releaseDate);
        bindString(statement, 6, p.imageUrl);
        bindString(statement, 7, p.posterUrl);
        bindString(statement, 8, p.getGenre());
        bindString(statement, 9, p.description);
        bindString(statement, 10, p.language);
        bindString(statement, 11, p.quality);
        bindString(statement, 12, p.country);
        bindString(statement, 13, p.runtime);
        // score may be null and then writes NULL into annee, column 14.
        bindLong(statement, 14, p.score);
        bindString(statement, 15, p.subtitleUrl);
        bindString(statement, 16, p.streamUrl);
        bindString(statement, 17, p.tmdbId);
        bindString(statement, 18, p.director);
        bindString(statement, 19, p.cast);
        bindString(statement, 20, p.writer);
        bindString(statement, 21, p.firstAired);
        statement.bindLong(22, p.episodeCount);
        bindString(statement, 23, p.studio);
        statement.bindLong(24, p.addedTime);
        statement.bindLong(25, p.updatedTime);
        statement.bindLong(26, p.favorite ? 1L : 0L);
        statement.bindLong(27, p.watchProgress);
        bindString(statement, 28, p.trailerUrl);
        // userId and playlistId come from startTime and endTime; the update and delete WHERE
        // clauses reuse these two fields for the same columns.
        statement.bindLong(29, p.startTime);
        statement.bindLong(30, p.endTime);
        // fileSize fills groupId, column 31, and with score is one of the two numbers here that
        // can be written as NULL.
        bindLong(statement, 31, p.fileSize);
    }

    /**
     * Fills indexes 1 to 12 in the SET order of kind 24.
     */
    private static void bindPlaylist(SupportSQLiteStatement statement, PlaylistEntity p) {
        statement.bindLong(1, p.playlistId);
        statement.bindLong(2, p.userOwnerId);
        bindString(statement, 3, p.name);
        bindString(statement, 4, p.type);
        bindString(statement, 5, p.serverUrl);
        bindString(statement, 6, p.username);
        bindString(statement, 7, p.password);
        statement.bindLong(8, p.isActive ? 1L : 0L);
        statement.bindLong(9, p.displayOrder);
        // dateToMillis returns a Long; a null result binds NULL through the Number helper, and the
        // same holds for lastUpdateDate.
        bindLong(statement, 10, StringUtils.dateToMillis(p.addedDate));
        bindLong(statement, 11, StringUtils.dateToMillis(p.lastUpdateDate));
        bindString(statement, 12, p.epgUrl);
    }

    /**
     * Fills indexes 1 to 31 in the SET order of kind 28. Only the string columns can be written as
     * NULL; the numbers and isHls are bound directly.
     */
    private static void bindRecording(SupportSQLiteStatement statement, RecordingEntity p) {
        statement.bindLong(1, p.id);
        statement.bindLong(2, p.userId);
        statement.bindLong(3, p.playlistId);
        statement.bindLong(4, p.channelId);
        bindString(statement, 5, p.channelTvgId);
        statement.bindLong(6, p.groupId);
        statement.bindLong(7, p.isCustomGroupContext ? 1L : 0L);
        bindString(statement, 8, p.channelName);
        bindString(statement, 9, p.channelLogoUrl);
        bindString(statement, 10, p.title);
        bindString(statement, 11, p.description);
        bindString(statement, 12, p.note);
        statement.bindLong(13, p.programStartUtcMillis);
        statement.bindLong(14, p.programEndUtcMillis);
        statement.bindLong(15, p.startPaddingMinutes);
        statement.bindLong(16, p.endPaddingMinutes);
        statement.bindLong(17, p.effectiveStartUtcMillis);
        statement.bindLong(18, p.effectiveEndUtcMillis);
        statement.bindLong(19, p.epgProgramId);
        bindString(statement, 20, p.sourceUrl);
        bindString(statement, 21, p.programIconUrl);
        bindString(statement, 22, p.playbackUri);
        bindString(statement, 23, p.outputPath);
        statement.bindLong(24, p.isHls ? 1L : 0L);
        bindString(statement, 25, p.status);
        statement.bindLong(26, p.createdAt);
        statement.bindLong(27, p.updatedAt);
        statement.bindLong(28, p.startedAt);
        statement.bindLong(29, p.completedAt);
        statement.bindLong(30, p.bytesRecorded);
        bindString(statement, 31, p.failureReason);
    }
}
