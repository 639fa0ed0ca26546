package app.database.dao2;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.core.StringUtils;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;
import com.albevo.wave_iptv.entity.ContentHashEntity;

/**
 * Insert adapter whose kind picks the table: 18 writes chaine_favorites (ChaineFavoriteDaoImpl),
 * 19 channel_tvg_id_override (ChannelSyncManager) and 20 content_hashes (ContentHashDaoImpl).
 * Kinds 13, 14 and 17 are built by FilmDaoImpl and ChaineFavoriteDaoImpl without being stored,
 * and their statements are not in the sources, so using one of them fails with an error.
 */
public final class RevisionInsertAdapter extends EntityInsertionAdapter<Object> {
    public final int kind;

    public RevisionInsertAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 18:
                // A favourite that was soft-deleted keeps its key, so adding it again replaces it.
                return "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`displayOrder`,`addedDate`,`dirty`,`updatedAt`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?)";
            case 19:
                return "INSERT OR REPLACE INTO `channel_tvg_id_override` (`userId`,`playlistId`,`localChannelId`,`tvgId`,`updatedAt`) VALUES (?,?,?,?,?)";
            case 20:
                return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
            default:
                throw new IllegalStateException("No recovered insert statement for adapter kind " + kind);
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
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
            default:
                throw new IllegalStateException("No recovered insert statement for adapter kind " + kind);
        }
    }
}
