/*
 * Keeps one shared PlaylistStore per playlist id in a process-wide concurrent map. getOrCreate
 * returns the cached store or builds one from the playlist row and its Stalker portal settings,
 * evict removes and closes a store, and find and findOwnerId only read the map. CategoryRefresher
 * compares stores by identity, so an eviction followed by re-creation yields a new instance that
 * it can detect.
 */
package stalker;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppUtils;

public abstract class CatalogRegistry {
    public static final ConcurrentHashMap<Long, PlaylistStore>
            catalogs = new ConcurrentHashMap<>();

    public static PlaylistStore getOrCreate(Context context, long playlistId) {
        try {
            // Fast path: a cached store is returned without touching the database.
            PlaylistStore existing = catalogs.get(playlistId);
            if (existing != null) {
                return existing;
            }
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }

            AppDatabase db = AppDatabase.getInstance(appContext);
            PlaylistEntity playlist = db.playlistDao().findByKey(playlistId);
            // A missing row or a non-Stalker playlist fails before any store is built.
            if (playlist == null || !AppUtils.isStalkerPlaylist(playlist)) {
                throw new StalkerConfigException("Playlist is not a Stalker portal", null, 1);
            }
            long ownerId = playlist.getUserOwnerId();
            StalkerConfigEntity config = db.stalkerConfigDao().findByUser(playlistId);
            String revision;
            // Without settings the revision is a fixed marker. Otherwise eight fields are joined
            // by newlines with nulls as empty, so identical settings always give the same
            // revision, and changing any field, such as the MAC address, normally gives another.
            if (config == null) {
                revision = "missing";
            } else {
                // Revision is a name-based UUID of the portal settings
                String serialized = (config.portalUrl == null ? "" : config.portalUrl)
                        + '\n' + (config.macAddress == null ? "" : config.macAddress)
                        + '\n' + (config.portalUsername == null ? "" : config.portalUsername)
                        + '\n' + (config.portalPassword == null ? "" : config.portalPassword)
                        + '\n' + (config.serialNumber == null ? "" : config.serialNumber)
                        + '\n' + (config.deviceId == null ? "" : config.deviceId)
                        + '\n' + config.sendDeviceId
                        + '\n' + (config.timezone == null ? "" : config.timezone);
                revision = UUID.nameUUIDFromBytes(
                        serialized.getBytes(StandardCharsets.UTF_8)
                ).toString();
            }
            PlaylistStore created = new PlaylistStore(
                    ownerId,
                    playlistId,
                    appContext,
                    revision
            );
            // Two threads may both build a store. putIfAbsent keeps the first, and the loser
            // closes its own copy so only the mapped instance stays open.
            PlaylistStore previous = catalogs.putIfAbsent(playlistId, created);
            if (previous != null) {
                created.close();
            }
            return previous != null ? previous : created;
        } catch (Throwable thrown) {
            // Any Throwable, including checked ones, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static void evict(long playlistId) {
        // Removing before closing means later find calls no longer return the store once it starts
        // shutting down.
        PlaylistStore removed = catalogs.remove(playlistId);
        if (removed != null) {
            removed.close();
        }
    }

    public static PlaylistStore find(long playlistId) {
        return catalogs.get(playlistId);
    }

    /**
     * Scans every cached store and returns the playlistId of the first one whose findItem matches,
     * or -1 when none does. Map iteration order is unspecified, so when several stores match,
     * which one wins is not fixed.
     */
    public static long findOwnerId(long itemId) {
        for (PlaylistStore catalog : catalogs.values()) {
            if (catalog != null && catalog.findItem(itemId) != null) {
                return catalog.playlistId;
            }
        }
        return -1L;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
