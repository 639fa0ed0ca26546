/*
 * Success step in a playlist sync task chain, with two modes selected by constructor argument
 * order. Mode 0 ignores its input and pushes the playlist sync. Mode 1 receives the local sync
 * mapping and resolves a session id. It then pushes directly, or, when the mapping belongs to the
 * user and has dirty server, Xtream or EPG data, pulls first and chains a mode-0 step on
 * SyncExecutors.threadPool to push afterwards.
 */
package app.sync3;

import android.content.Context;

import app.film.FilmDaoImpl;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

public final class PlaylistSyncContinuation implements SuccessContinuation {
    public final int mode;
    public final FilmDaoImpl owner;
    public final long userId;
    public final String remoteUuid;
    public final String macAddress;

    /**
     * The argument order (String, long, String) selects mode 0; the leading String becomes
     * remoteUuid, which mode 0 passes to pushPlaylistSync right after userId.
     */
    public PlaylistSyncContinuation(FilmDaoImpl owner, String remoteUuid, long userId, String macAddress) {
        this.mode = 0;
        this.owner = owner;
        this.remoteUuid = remoteUuid;
        this.userId = userId;
        this.macAddress = macAddress;
    }

    /**
     * The argument order (long, String, String) selects mode 1.
     */
    public PlaylistSyncContinuation(FilmDaoImpl owner, long userId, String remoteUuid, String macAddress) {
        this.mode = 1;
        this.owner = owner;
        this.userId = userId;
        this.remoteUuid = remoteUuid;
        this.macAddress = macAddress;
    }

    @Override
    public final Task then(Object input) {
        switch (this.mode) {
            case 0: {
                SyncQueueState state = (SyncQueueState) input;
                return owner.pushPlaylistSync(userId, remoteUuid, macAddress, false);
            }
            default: {
                PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) input;
                FilmDaoImpl adapter = owner;
                Context context = ((Context) adapter.database);
                long userId = this.userId;
                String remoteUuid = this.remoteUuid;
                String macAddress = this.macAddress;
                String requestedId = PlaylistSyncUtils.resolveSessionId(userId, context, remoteUuid, macAddress);
                // For example, a mapping owned by another user, or one with all three dirty flags
                // false, goes straight to push; a dirty mapping of this user is pulled first.
                if (mapping == null || mapping.userId != userId || !(mapping.serverUrlsDirty || mapping.xtreamCredentialsDirty || mapping.epgSourcesDirty)) {
                    return adapter.pushPlaylistSync(userId, requestedId, remoteUuid, false);
                } else {
                    return adapter.pullPlaylistSync(
                            requestedId,
                            userId,
                            Long.valueOf(mapping.playlistId),
                            true,
                            false
                    ).onSuccessTask(
                            SyncExecutors.threadPool,
                            new PlaylistSyncContinuation(adapter, requestedId, userId, remoteUuid)
                    );
                }
            }
        }
    }
}
