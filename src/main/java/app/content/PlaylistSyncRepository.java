/*
 * Links local playlists to their remote cloud uuids. Mapping rows live in PlaylistSyncMappingDao,
 * and per-playlist cloud identities live in SharedPreferences reached through SyncDaoImpl.
 * clearCloudIdentities wipes both for one user under a lock shared by all instances and bumps a
 * shared sequence counter; saveMapping writes one mapping row.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import app.core.SyncDaoImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class PlaylistSyncRepository {
    public final SyncDaoImpl identityStore;

    /**
     * Static, so every repository instance shares one counter, which is incremented each time a
     * user's identities are cleared.
     */
    public static final AtomicLong sequence = new AtomicLong(0);
    public static final Object lock = new Object();

    public final PlaylistSyncMappingDao playlistSyncDao;

    public PlaylistSyncRepository(@NonNull Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        this.playlistSyncDao = db.playlistSyncMappingDao();
        this.identityStore = new SyncDaoImpl(context);
    }

    public final void clearCloudIdentities(long userId) {
        synchronized (lock) {
            SyncDaoImpl store = identityStore;
            for (PlaylistEntity p : ((AppDatabase) store.sink).playlistDao().findByUser(userId)) {
                String key = String.valueOf(p.playlistId);
                // commit writes synchronously and reports failure. The first failure throws,
                // leaving the later preference keys, the sequence and all mapping rows untouched.
                if (!((SharedPreferences) store.source).edit().remove(key).commit()) {
                    throw new IllegalStateException("Cannot clear cloud identity");
                }
            }
            sequence.incrementAndGet();
            List<PlaylistSyncMappingEntity> existing = playlistSyncDao.findMappingsByUser(userId);
            if (!existing.isEmpty()) {
                for (PlaylistSyncMappingEntity item : existing) {
                    if (item == null) continue;
                    playlistSyncDao.deleteById(item.playlistId);
                }
            }
        }
    }

    public final void saveMapping(long playlistId, long userId, String remotePlaylistUuid) {
        PlaylistSyncMappingEntity entity = new PlaylistSyncMappingEntity(playlistId, remotePlaylistUuid, userId);

        PlaylistSyncMappingEntity existing = identityStore.loadPlaylistSyncMapping(playlistId, userId);
        PlaylistSyncMappingEntity toSave = entity;
        // Reuses the stored row when the uuid is unchanged and otherwise writes a fresh entity.
        // remotePlaylistUuid must be non-null whenever a row already exists for this playlist and
        // user.
        if (existing != null && remotePlaylistUuid.equals(existing.remotePlaylistUuid)) {
            toSave = existing;
        }

        playlistSyncDao.insertMapping(toSave);

        playlistSyncDao.countByKey(playlistId, userId, remotePlaylistUuid);
    }
};
