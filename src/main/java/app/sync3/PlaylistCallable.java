/*
 * Runs one of four group-sync operations for a playlist as a Callable, chosen by the operation
 * code. Code 0 always builds a sync request, code 1 builds one only when the playlist does not
 * already have usable sync state, code 2 enqueues a sync and returns null, and any other code
 * disables sync for the loaded playlists.
 */
package app.sync3;

import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.sports.WatchSyncHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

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
        // Codes other than 0, 1 and 2 all fall into the disabling default branch.
        switch (this.operation) {
            case 0:
                return this.repository.buildGroupSyncRequest(playlistId, localBaseline);
            case 1: {
                WatchSyncHelper repository = this.repository;
                long playlistId = this.playlistId;
                Long localBaseline = this.localBaseline;
                ArrayList<PlaylistEntity> readableSources =
                        repository.loadPlaylistsForUser(playlistId, localBaseline);
                // The skip check applies only when exactly one playlist is loaded; zero or several
                // always build a request.
                if (readableSources.size() == 1) {
                    GroupSyncStateEntity existing = repository.groupSyncDao.findState(
                            readableSources.get(0).playlistId);
                    // An enabled state with a positive remote cursor or a non-blank cached payload
                    // counts as already synced, so null is returned and no request is built.
                    if (existing != null && existing.enabled) {
                        if (existing.remoteCursor > 0L) {
                            return null;
                        }
                        String cachedPayloadJson = existing.cachedPayloadJson;
                        if (cachedPayloadJson != null && !cachedPayloadJson.trim().isEmpty()) {
                            return null;
                        }
                    }
                }
                return repository.buildGroupSyncRequest(playlistId, localBaseline);
            }
            case 2:
                this.repository.enqueueGroupSync(this.playlistId, this.localBaseline);
                return null;
            // Disables sync for every playlist loadPlaylistsForUser returns and reports DISABLED
            // even when that list is empty.
            default: {
                WatchSyncHelper repository = this.repository;
                long playlistId = this.playlistId;
                Long localBaseline = this.localBaseline;
                ArrayList<PlaylistEntity> readableSources =
                        repository.loadPlaylistsForUser(playlistId, localBaseline);
                for (PlaylistEntity source : readableSources) {
                    repository.groupSyncDao.disableSync(source.playlistId);
                }
                return SyncOutcome.DISABLED;
            }
        }
    }
}
