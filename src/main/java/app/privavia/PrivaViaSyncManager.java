package app.privavia;

import android.content.Context;

import app.privavia.sync.PrivaViaException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The sync side of the app's services: the application context and database, the DAOs and
 * stores the playlist and PrivaVia syncs write through, and the PrivaVia repository. Built empty
 * and filled field by field by AppServices (and by PrivaViaRepository for its scheduler).
 */
public final class PrivaViaSyncManager {
    public Context context;
    /** The AppDatabase. */
    public Object database;
    /** A WatchSyncHelper over the database. */
    public Object watchSyncHelper;
    /** The database's PrivaViaDao. */
    public Object dao;
    /** The ContentGroupRepository of custom groups. */
    public Object contentGroupRepository;
    /** The PlaylistLinkStore of managed playlists. */
    public Object playlistLinkStore;
    /** The PrivaViaRepository the device-code flow and the purge go through. */
    public Object repository;
    /**
     * The SpaceRefresher over the database: the stores the playlist sync upload (ActionExecutor)
     * reads a playlist's state from.
     */
    public Object refresher;
    /** The database's EpisodeDao: the upload looks up each watched episode's series. */
    public Object episodeDao;
    /**
     * The device-code flow's state (PrivaViaRepository.scheduler): the attempt number of each
     * account's current connection, keyed by account id. It is also the lock the flow's readers
     * and writers hold.
     */
    public final HashMap<Long, Long> cache = new HashMap<>();
    /** The device-code poll of each account that is still running, keyed by account id. */
    public final HashMap<Long, CompletableFuture<Object>> pendingFutures = new HashMap<>();
    /** Numbers the connection attempts; each new attempt takes the next number. */
    public final AtomicLong counter = new AtomicLong();
    /** Runs the delayed device-code polls. */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Fails with "connection_cancelled" when the attempt number stored for this id is no longer
     * the given one, i.e. a newer connection attempt has taken over (a missing entry reads as -1).
     */
    public void ensureActive(long id, long attempt) throws PrivaViaException {
        synchronized (cache) {
            if (cache.getOrDefault(id, -1L) != attempt) {
                throw new PrivaViaException("connection_cancelled");
            }
        }
    }

    /**
     * Forgets the device-code poll still held for this id, so the next connection attempt
     * schedules its own poll instead of reusing the old one (which then fails by itself with
     * "connection_cancelled", its attempt number no longer being cache[id]). Callers hold the
     * cache lock.
     */
    public void reset(long id) {
        synchronized (cache) {
            pendingFutures.remove(id);
        }
    }

    /**
     * Fails when a response body that came back as a success still names an error: the code is
     * the body's "error" field, or fallback when the body has none (null: such a body passes).
     * As the client does for failed responses, a code that isn't 1-80 letters, digits or
     * underscores becomes "upstream_error", so the device-code poll still sees
     * "authorization_pending" and "slow_down" as they are.
     */
    public static void throwIfError(JSONObject body, String fallback) throws PrivaViaException {
        String code = body.optString("error", fallback);
        if (code == null || code.isEmpty()) {
            return;
        }
        if (!code.matches("[a-zA-Z0-9_]{1,80}")) {
            code = "upstream_error";
        }
        throw new PrivaViaException(code);
    }

    /** Whether the text holds anything but white space. */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** The text, or the fallback when it is null or blank. */
    public static String orDefault(String text, String fallback) {
        return hasText(text) ? text : fallback;
    }

    /** The later of two times, e.g. an update time and an added time. */
    public static long latestTime(long first, long second) {
        return Math.max(first, second);
    }

    /**
     * The provider id that the playlist sync upload sends with a favourite or a watched entry:
     * for a Stalker playlist, the portal id of the stream reference stored for this playlist,
     * content type ("live", "vod", "series", "episode") and local content id; null when the
     * playlist is not a Stalker one or no reference (or an empty id) is stored, as the sync pull
     * reads an empty providerId back as null.
     */
    public String buildEntryKey(long playlistId, String contentType, String contentId, boolean isStalker) {
        if (!isStalker || contentId == null) {
            return null;
        }
        com.albevo.wave_iptv.entity.StalkerStreamRefEntity ref =
                ((com.albevo.wave_iptv.AppDatabase) database).stalkerStreamRefDao().findByKey(playlistId, contentType, contentId);
        return ref != null && hasText(ref.providerId) ? ref.providerId : null;
    }
}
