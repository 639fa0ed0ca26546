/*
 * Callable whose owner and id are interpreted by mode. Mode 0 confirms that a user exists before
 * an import. Any other mode lists playlist sync mappings.
 */
package app.sync3;

import app.content.PlaylistSyncRepository;
import app.sports.WatchSyncHelper;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.concurrent.Callable;

public final class UserLookupTask implements Callable {
    public final int mode;
    public final Object owner;
    public final long id;

    public UserLookupTask(Object owner, long id, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final Object call() {
        int mode = this.mode;
        long id = this.id;
        Object owner = this.owner;
        switch (mode) {
            case 0:
                WatchSyncHelper watchSyncHelper = (WatchSyncHelper) owner;
                // Returns the id boxed as a Long when the DAO finds the user; otherwise
                // throwIllegalStateMessage is called.
                if (watchSyncHelper.database.userDao().findById(id) != null) {
                    return Long.valueOf(id);
                }
                ThrowHelper.throwIllegalStateMessage("User not found for import");
                return null;
            default:
                PlaylistSyncManager2 manager = (PlaylistSyncManager2) owner;
                PlaylistSyncRepository repository = manager.mappingStore;
                // A positive id lists that user's mappings. An id of 0 or below, such as -1,
                // returns all mappings instead.
                return id > 0 ? repository.playlistSyncDao.findMappingsByUser(id) : repository.playlistSyncDao.getAll();
        }
    }
}
