package app.database.dao2;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.StringUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.GroupMenuRevisionEntity;

/**
 * Insert adapter whose kind picks the table: 7-9 write chaines_tv (ChaineTVDaoImpl: 7 is the insert
 * half of its upsert, 8 its plain insert, 9 its replacing insert), 18 chaine_favorites
 * (ChaineFavoriteDaoImpl), 19 channel_tvg_id_override (ChannelSyncManager), 20 content_hashes
 * (ContentHashDaoImpl), 28 group_locks (the insert half of EpgRoomDao's insertLock upsert),
 * 29 group_menu_revisions (GroupMenuPrivaViaDaoImpl's insertRevision and insertRevisionList) and
 * 13-14 films (FilmDaoImpl: 13 is the insert half of its upsert, 14 its replacing insert).
 * Kind 17 is built by ChaineFavoriteDaoImpl without being stored, and its statement is not in
 * the sources, so using it fails with an error.
 */
public final class RevisionInsertAdapter extends EntityInsertionAdapter<Object> {
    public final int kind;

    public RevisionInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    private static final String CHAINE_COLUMNS = "`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`epgLogoUrl`,`logoSourceMode`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`";

    private static final String CHAINE_VALUES = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

    private static final String FILM_COLUMNS = "`id`,`idGroupe`,`nom`,`urlStream`,`logoUrl`,`description`,`note`,`groupe`,`category_id`,`type`,`tvgId`,`qualite`,`langue`,`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`,`duree`,`dateSortie`,`trailerUrl`,`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`,`group_order`,`tmdb_id`,`userId`,`playlistId`,`groupId`";

    private static final String FILM_VALUES = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

    @Override
    protected String createQuery() {
        switch (kind) {
            case 7:
                // The upsert catches the unique-key failure of this insert and updates the row instead.
                return "INSERT INTO `chaines_tv` (" + CHAINE_COLUMNS + ") VALUES (" + CHAINE_VALUES + ")";
            case 8:
                return "INSERT OR ABORT INTO `chaines_tv` (" + CHAINE_COLUMNS + ") VALUES (" + CHAINE_VALUES + ")";
            case 9:
                return "INSERT OR REPLACE INTO `chaines_tv` (" + CHAINE_COLUMNS + ") VALUES (" + CHAINE_VALUES + ")";
            case 13:
                // The upsert catches the unique-key failure of this insert and updates the row instead.
                return "INSERT INTO `films` (" + FILM_COLUMNS + ") VALUES (" + FILM_VALUES + ")";
            case 14:
                return "INSERT OR REPLACE INTO `films` (" + FILM_COLUMNS + ") VALUES (" + FILM_VALUES + ")";
            case 18:
                // A favourite that was soft-deleted keeps its key, so adding it again replaces it.
                return "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`displayOrder`,`addedDate`,`dirty`,`updatedAt`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?)";
            case 19:
                return "INSERT OR REPLACE INTO `channel_tvg_id_override` (`userId`,`playlistId`,`localChannelId`,`tvgId`,`updatedAt`) VALUES (?,?,?,?,?)";
            case 20:
                return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
            case 28:
                // A plain insert: on a key conflict the upsert updates the existing lock instead.
                return "INSERT INTO `group_locks` (`userId`,`playlistId`,`groupId`,`isLocked`) VALUES (?,?,?,?)";
            case 29:
                // A revision row that exists keeps its counters: recordCountRevision moves it after this insert.
                return "INSERT OR IGNORE INTO `group_menu_revisions` (`userId`,`playlistId`,`contentType`,`metadataRevision`,`countRevision`,`summaryRevision`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
            default:
                throw new IllegalStateException("No recovered insert statement for adapter kind " + kind);
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 7:
            case 8:
            case 9:
                bindChaine(statement, (ChaineTVEntity) entity);
                break;
            case 13:
            case 14:
                // Same column order and field pairing as EntityDeleteOrUpdateAdapter's films update.
                EntityDeleteOrUpdateAdapter.bindFilm(statement, (FilmEntity) entity);
                break;
            case 18: {
                ChaineFavoriteEntity p = (ChaineFavoriteEntity) entity;
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.chaineId);
                if (p.displayOrder == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, p.displayOrder);
                }
                Long addedMillis = StringUtils.dateToMillis(p.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, addedMillis);
                }
                statement.bindLong(6, p.dirty ? 1L : 0L);
                statement.bindLong(7, p.updatedAt);
                statement.bindLong(8, p.isDeleted ? 1L : 0L);
            } break;
            case 19: {
                ChannelTvgIdOverrideEntity p = (ChannelTvgIdOverrideEntity) entity;
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.localChannelId);
                if (p.tvgId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, p.tvgId);
                }
                statement.bindLong(5, p.updatedAt);
            } break;
            case 20: {
                ContentHashEntity p = (ContentHashEntity) entity;
                if (p.contentType == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, p.contentType);
                }
                statement.bindLong(2, p.contentId);
                statement.bindLong(3, p.userId);
                statement.bindLong(4, p.playlistId);
                if (p.hash == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, p.hash);
                }
                Long checkedMillis = StringUtils.dateToMillis(p.lastChecked);
                if (checkedMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, checkedMillis);
                }
            } break;
            case 28: {
                GroupLockEntity p = (GroupLockEntity) entity;
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindLong(3, p.groupId);
                statement.bindLong(4, p.isLocked ? 1L : 0L);
            } break;
            case 29: {
                GroupMenuRevisionEntity p = (GroupMenuRevisionEntity) entity;
                statement.bindLong(1, p.userId);
                statement.bindLong(2, p.playlistId);
                statement.bindString(3, p.contentType);
                statement.bindLong(4, p.metadataRevision);
                statement.bindLong(5, p.countRevision);
                statement.bindLong(6, p.summaryRevision);
                statement.bindLong(7, p.updatedAt);
            } break;
            default:
                throw new IllegalStateException("No recovered insert statement for adapter kind " + kind);
        }
    }

    /** Binds a chaines_tv row in the order of CHAINE_COLUMNS; the fields are the ones ChaineTVDaoImpl reads back. */
    private static void bindChaine(SupportSQLiteStatement statement, ChaineTVEntity p) {
        statement.bindLong(1, p.id);
        statement.bindLong(2, p.playlistId);
        statement.bindLong(3, p.sourceId);
        if (p.lastSeen == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, p.lastSeen);
        }
        bindText(statement, 5, p.name);
        bindText(statement, 6, p.streamUrl);
        bindText(statement, 7, p.logoUrl);
        bindText(statement, 8, p.category);
        bindText(statement, 9, p.scaleMode);
        bindText(statement, 10, p.tvgId);
        statement.bindLong(11, p.position);
        statement.bindLong(12, p.visibility);
        if (p.number == null) {
            statement.bindNull(13);
        } else {
            statement.bindLong(13, p.number);
        }
        // category_id is read back into epgName.
        bindText(statement, 14, p.epgName);
        if (p.previousNumber == null) {
            statement.bindNull(15);
        } else {
            statement.bindLong(15, p.previousNumber);
        }
        if (p.lastPosition == null) {
            statement.bindNull(16);
        } else {
            statement.bindLong(16, p.lastPosition);
        }
        // customName is NOT NULL in the table; getCustomName never returns null.
        statement.bindString(17, p.getCustomName());
        statement.bindLong(18, p.hidden ? 1L : 0L);
        statement.bindLong(19, p.sortIndex);
        bindText(statement, 20, p.groupName);
        statement.bindLong(21, p.favorite ? 1L : 0L);
        statement.bindLong(22, p.quality);
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
