package adapters;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

/**
 * The update half of a DAO's upsert: the DAO first tries its insert adapter and, when the row
 * already exists, hands the same entity to this adapter. The kind fixes both the statement in
 * createQuery and the entity class bind casts to, so the two switches must keep the same numbering.
 * Placeholder positions follow column order, and the WHERE part binds the primary key again.
 */
public final class UpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    // Selects which entity statement this instance runs and binds.
    public final int kind;

    /**
     * Kind 19 updates group_locks (EpgRoomDao's group-lock upsert), kind 20 updates
     * group_visibility (SyncDaoImpl's visibility upsert). EpgRoomDao also builds a kind 13 for its
     * continue-watching role and drops it unused; the statement is only compiled when the adapter
     * first runs, so building that instance is harmless.
     */
    public UpdateAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 19:
                // Key columns are rewritten to their own values, so a row never moves to another
                // user, playlist or group.
                return "UPDATE `group_locks` SET `userId` = ?,`playlistId` = ?,`groupId` = ?,`isLocked` = ? WHERE `userId` = ? AND `playlistId` = ? AND `groupId` = ?";
            case 20:
                // The key has no playlistId: one flag per user and group id.
                return "UPDATE `group_visibility` SET `userId` = ?,`groupId` = ?,`isVisible` = ? WHERE `userId` = ? AND `groupId` = ?";
            default:
                // Only reached when an adapter built for another kind is run; none of the DAOs
                // runs one.
                throw new IllegalStateException("No update statement for kind " + kind);
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity must be the class of this kind; any other class throws ClassCastException.
        switch (kind) {
            case 19: {
                GroupLockEntity lock = (GroupLockEntity) entity;
                statement.bindLong(1, lock.userId);
                statement.bindLong(2, lock.playlistId);
                statement.bindLong(3, lock.groupId);
                // Booleans are stored as 1 or 0.
                statement.bindLong(4, lock.isLocked ? 1L : 0L);
                statement.bindLong(5, lock.userId);
                statement.bindLong(6, lock.playlistId);
                statement.bindLong(7, lock.groupId);
                return;
            }
            case 20: {
                GroupVisibilityEntity visibility = (GroupVisibilityEntity) entity;
                statement.bindLong(1, visibility.userId);
                statement.bindLong(2, visibility.groupId);
                statement.bindLong(3, visibility.isVisible ? 1L : 0L);
                statement.bindLong(4, visibility.userId);
                statement.bindLong(5, visibility.groupId);
                return;
            }
            default:
                throw new IllegalStateException("No update binding for kind " + kind);
        }
    }
}
