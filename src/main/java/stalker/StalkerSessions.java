/*
 * Caches one StalkerPortalClient per playlist under a fingerprint of its stored configuration.
 * getClient reuses the cached client while the fingerprint still matches and builds a new one
 * otherwise. saveConfig records the client's resolved endpoint and installs that client. evict and
 * clearAll drop the cached catalogs and reset client sessions. Writes to the session map are
 * synchronized on the map itself, while getClient first tries a lock-free read.
 */
package stalker;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;

import java.util.concurrent.ConcurrentHashMap;

/** Handles per-playlist lifecycle and session reuse. */
public abstract class StalkerSessions {
    /**
     * The url field of each StreamTarget holds the buildCacheKey string.
     */
    public static final ConcurrentHashMap<Long, StreamTarget> sessions = new ConcurrentHashMap<>();

    /**
     * Returns false for a non-positive id, or when no config row is found after the update.
     */
    public static boolean saveConfig(Context context, long playlistId, StalkerPortalClient client) {
        if (playlistId <= 0L)
            return false;
        CatalogRegistry.evict(playlistId);
        Context appContext = context.getApplicationContext();
        AppDatabase db = AppDatabase.getDatabase(appContext != null ? appContext : context);
        StalkerConfigEntity config = client.config;
        // The config is changed under the client's session lock; the endpoint is written to the
        // database only when the client has resolved one.
        client.sessionLock.lock();
        try {
            config.playlistId = playlistId;
            if (client.endpoint != null) {
                config.resolvedEndpoint = client.endpoint;
                config.updatedAt = System.currentTimeMillis();
                client.dao.updateConfig(playlistId, config.updatedAt, client.endpoint);
            }
        } finally {
            client.sessionLock.unlock();
        }
        // The row is read back so the cache key reflects the stored values, including the new
        // endpoint.
        StalkerConfigEntity saved = db.stalkerConfigDao().findByUser(playlistId);
        if (saved == null)
            return false;
        StreamTarget target = new StreamTarget(buildCacheKey(saved), client);
        synchronized (sessions) {
            StreamTarget previous = sessions.put(playlistId, target);
            // A different client previously cached for this playlist has its session reset;
            // re-saving the same client leaves it untouched.
            if (previous != null && previous.client != client)
                previous.client.resetSession();
        }
        return true;
    }

    public static String buildCacheKey(StalkerConfigEntity config) {
        StringBuilder key = new StringBuilder();
        // The NUL separator keeps field boundaries apart, so URL "a" with MAC "bc" differs from
        // "ab" with "c". A change to any field, including resolvedEndpoint, gives a new key and
        // therefore a new client.
        key.append(config.portalUrl)
                .append('\0').append(config.macAddress)
                .append('\0').append(config.portalUsername)
                .append('\0').append(config.portalPassword)
                .append('\0').append(config.serialNumber)
                .append('\0').append(config.deviceId)
                .append('\0').append(config.sendDeviceId)
                .append('\0').append(config.timezone)
                .append('\0').append(config.resolvedEndpoint);
        return key.toString();
    }

    public static StalkerPortalClient getClient(Context context, long playlistId) {
        Context appContext = context.getApplicationContext();
        AppDatabase db = AppDatabase.getDatabase(appContext != null ? appContext : context);
        StalkerConfigEntity config = db.stalkerConfigDao().findByUser(playlistId);
        // A missing row fails with code 1.
        if (config == null)
            throw sneakyThrow(new StalkerConfigException("Missing Stalker configuration", null, 1));

        String cacheKey = buildCacheKey(config);

        StreamTarget target = sessions.get(playlistId);
        // This lock-free fast path returns the cached client; otherwise the check repeats under
        // the lock, so racing threads with a stale key build only one client.
        if (target != null && target.url.equals(cacheKey))
            return target.client;

        synchronized (sessions) {
            target = sessions.get(playlistId);
            if (target == null || !target.url.equals(cacheKey)) {
                StalkerPortalClient client;
                try {
                    client = new StalkerPortalClient(config, db.stalkerConfigDao());
                } catch (StalkerConfigException e) {
                    // A config the client rejects escapes unwrapped and undeclared, as the
                    // missing configuration above does.
                    throw sneakyThrow(e);
                }
                sessions.put(playlistId, new StreamTarget(cacheKey, client));
                return client;
            }
            return target.client;
        }
    }

    /**
     * The catalog is evicted even when no session is cached for this playlist.
     */
    public static void evict(long playlistId) {
        CatalogRegistry.evict(playlistId);
        StreamTarget target = sessions.remove(playlistId);
        if (target != null)
            target.client.resetSession();
    }

    public static void clearAll() {
        // Every open catalog store is closed before the registry is cleared. Every cached client
        // is reset under the same lock that writers use.
        for (PlaylistStore store : CatalogRegistry.catalogs.values()) {
            if (store != null)
                store.close();
        }
        CatalogRegistry.catalogs.clear();
        synchronized (sessions) {
            for (StreamTarget target : sessions.values()) {
                if (target == null)
                    continue;
                target.client.resetSession();
            }
            sessions.clear();
        }
    }

    // Throws the checked configuration error without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
