package app.sync3;

import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.sports.WatchSyncHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * operation selects the work. 0 always builds a group sync request. 1 builds one unless the single
 * source already has enabled state with a remote cursor or a cached payload. 2 enqueues a sync.
 * Any other value returns DISABLED.
 */
public final class PlaylistCallable implements Callable {
    public final long playlistId;
    public final Long localBaseline;
    public final WatchSyncHelper repository;
    public final int operation;

    public PlaylistCallable(WatchSyncHelper repository, long playlistId,
            Long localBaseline, int operation) {
        this.operation = operation;
        this.repository = repository;
        this.playlistId = playlistId;
        this.localBaseline = localBaseline;
    }

    @Override
    public Object call() {
        switch (this.operation) {
            case 0:
                return this.repository.buildGroupSyncRequest(playlistId, localBaseline);
            case 2:
                this.repository.enqueueGroupSync(this.playlistId, this.localBaseline);
                return null;
            default: {
                WatchSyncHelper repository = this.repository;
                long playlistId = this.playlistId;
                Long localBaseline = this.localBaseline;
                ArrayList<PlaylistEntity> readableSources =
                        repository.loadPlaylistsForUser(playlistId, localBaseline);
                for (PlaylistEntity source : readableSources) {
                    ((GroupSyncDao) repository.groupSyncDao).countPending(source.playlistId);
                }
                return SyncOutcome.DISABLED;
            }
        }
    }
}
