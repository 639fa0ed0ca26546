/*
 * Coordinates background refreshes of Stalker categories per owner, playlist and content type.
 * requestRefresh normalizes the type and returns an in-flight future if there is one. It skips the
 * work while a success lease is fresh, and otherwise schedules a task on a two-thread executor,
 * delayed by a short coalescing window or by a failure cooldown. refreshCategories fetches under
 * the database read lock and records a lease, while failRefresh records a cooldown and fails the
 * future. Leases and cooldowns only hold while the registry still maps the playlist to the same
 * store instance.
 */
package stalker;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.groupmenu.GroupMenuCache;
import app.core.AppUtils;
import app.core.DatabaseLocks;
import app.core.UpdateSourceTracker;
import app.tasks.DispatchTask;
import threading.NamedThreadFactory;

public abstract class CategoryRefresher {
    /**
     * Cooldown after a failed refresh before another may run for the same key.
     */
    private static final long CATEGORY_RETRY_MS = 30_000L;
    /**
     * How long a successful refresh answers new requests for the same key without fetching.
     */
    private static final long REFRESH_THROTTLE_MS = 60_000L;
    /**
     * Minimum delay before any scheduled refresh, so requests arriving meanwhile share the pending
     * future.
     */
    private static final long REFRESH_COALESCE_MS = 350L;
    public static final ConcurrentHashMap<CategoryKey, CompletableFuture<Boolean>>
            pending = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<CategoryKey, SessionBinding>
            cooldowns = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<CategoryKey, CatalogLease>
            recent = new ConcurrentHashMap<>();
    public static final AtomicInteger attempts = new AtomicInteger();
    public static final ScheduledExecutorService
            executor = Executors.newScheduledThreadPool(
                    2,
                    new NamedThreadFactory(2)
            );

    public static void failRefresh(
            CategoryKey key,
            CompletableFuture<Boolean> future,
            Exception error
    ) {
        // A failure drops the success lease so the next request is not answered from it.
        recent.remove(key);
        // The cooldown is tied to the store registered now. If that store is later replaced or
        // evicted, requestRefresh discards the cooldown instead of delaying.
        cooldowns.put(
                key,
                new SessionBinding(
                        CatalogRegistry.find(key.playlistId),
                        System.currentTimeMillis() + CATEGORY_RETRY_MS
                )
        );
        // The entry is removed before completion, and only if it still maps to this future, so a
        // newer request is not dropped. Callbacks reacting to the failure can then start a fresh
        // request instead of getting this failed future back.
        pending.remove(key, future);
        future.completeExceptionally(error);
    }

    public static CompletableFuture<Boolean> requestRefresh(
            long userOwnerId,
            long playlistId,
            Context context,
            String type
    ) {
        Context appContext = context.getApplicationContext();
        // Case-insensitive aliases: "LIVE", "tv" or "channels" give LIVE, and "SERIE" or "series"
        // give SERIE. Anything else, null included, gives VOD. For example, "Channels" becomes
        // LIVE and "movies" becomes VOD.
        String normalizedType = "LIVE".equalsIgnoreCase(type)
                || "tv".equalsIgnoreCase(type)
                || "channels".equalsIgnoreCase(type)
                ? "LIVE"
                : "SERIE".equalsIgnoreCase(type)
                || "series".equalsIgnoreCase(type)
                ? "SERIE"
                : "VOD";
        CategoryKey key = new CategoryKey(userOwnerId, playlistId, normalizedType);
        // A refresh already pending for the key is shared rather than duplicated.
        CompletableFuture<Boolean> existing = pending.get(key);
        if (existing != null) {
            return existing;
        }

        long now = System.currentTimeMillis();
        long delay = REFRESH_COALESCE_MS;
        SessionBinding cooldown = cooldowns.get(key);
        // Here the cooldown's playlistId is read as a deadline and its session as the store it was
        // recorded for.
        if (cooldown != null) {
            PlaylistStore catalog = CatalogRegistry.find(playlistId);
            // An expired cooldown, or one recorded for a store no longer registered, is dropped
            // and the normal delay applies.
            if (now >= cooldown.playlistId
                    || catalog == null
                    || catalog != cooldown.session) {
                cooldowns.remove(key, cooldown);
            } else {
                // Otherwise the refresh waits until the deadline, and never less than the
                // coalescing delay. A deadline 20000 ms away gives 20000, and one 100 ms away
                // gives 350.
                delay = Math.max(REFRESH_COALESCE_MS, cooldown.playlistId - now);
            }
        }

        CatalogLease lease = recent.get(key);
        if (lease != null) {
            PlaylistStore catalog = CatalogRegistry.find(playlistId);
            // Within the lease and against the same store, the request is answered at once with
            // false, meaning nothing changed, and no task is scheduled.
            if (now < lease.expiresAt && catalog == lease.catalog) {
                return CompletableFuture.completedFuture(false);
            }
            recent.remove(key, lease);
        }

        CompletableFuture<Boolean> created = new CompletableFuture<>();
        // Another thread may have inserted a future since the check above. putIfAbsent keeps only
        // one, and the loser returns the winner's future without scheduling.
        CompletableFuture<Boolean> raced = pending.putIfAbsent(key, created);
        if (raced != null) {
            return raced;
        }
        scheduleRefresh(appContext, key, created, 0, delay);
        return created;
    }

    public static boolean refreshCategories(
            Context context,
            CategoryKey key
    ) {
        try {
            // The read lock is held for the whole refresh, including the fetch, and released in
            // finally on every path.
            DatabaseLocks.acquireReadLock();
            try {
                // A restore in progress cancels the refresh, checked both before and after the
                // fetch.
                if (UpdateSourceTracker.isRestoring()) {
                    throw new RefreshCancelledException();
                }
                AppDatabase db = AppDatabase.getInstance(context);
                PlaylistDao playlists = db.playlistDao();
                PlaylistEntity current = playlists.findByKey(key.playlistId);
                // The row may have changed since the request, so it must still exist with the
                // key's id and owner and still be a Stalker playlist.
                if (current == null
                        || current.getPlaylistId() != key.playlistId
                        || current.getUserOwnerId() != key.ownerId
                        || !AppUtils.isStalkerPlaylist(current)) {
                    throw new IllegalStateException("Stalker playlist ownership changed before category refresh");
                }
                PlaylistStore catalog = CatalogRegistry.getOrCreate(
                        context,
                        key.playlistId
                );
                if (catalog.ownerId != key.ownerId
                        || catalog.playlistId != key.playlistId) {
                    throw new IllegalStateException("Stalker catalog ownership changed before category refresh");
                }
                // Captured before fetching so the result can be compared afterwards.
                CategorySnapshot beforeRefresh = CategorySnapshot.loadSnapshot(
                        catalog,
                        key.type
                );
                catalog.fetchCategories(key.type);
                if (UpdateSourceTracker.isRestoring()) {
                    throw new RefreshCancelledException();
                }
                // If the store was evicted or replaced during the fetch, the result is stale and
                // is treated as a failure.
                if (CatalogRegistry.find(key.playlistId) != catalog) {
                    throw new IllegalStateException("Stalker catalog changed during category refresh");
                }
                if (catalog.ownerId != key.ownerId
                        || catalog.playlistId != key.playlistId) {
                    throw new IllegalStateException("Stalker catalog ownership changed during category refresh");
                }
                // A fetch that published no category data is an error, not an empty success.
                if (!catalog.getCategoryGroups(key.type).hasData) {
                    throw new IllegalStateException("Stalker category snapshot was not published");
                }
                CategorySnapshot afterRefresh = CategorySnapshot.loadSnapshot(
                        catalog,
                        key.type
                );
                // Snapshot equality covers group fields, group order and the category map, so any
                // difference in these counts as a change.
                boolean changed = !beforeRefresh.equals(afterRefresh);
                // Only a real change invalidates the cached group menu for this type and owner.
                if (changed) {
                    GroupMenuCache.getInstance(context)
                            .invalidateGroups(
                                    1,
                                    key.type,
                                    key.ownerId
                            );
                }
                // Success clears any cooldown and starts a lease, so requests against the same
                // store within REFRESH_THROTTLE_MS return false at once.
                cooldowns.remove(key);
                recent.put(
                        key,
                        new CatalogLease(
                                catalog,
                                System.currentTimeMillis() + REFRESH_THROTTLE_MS
                        )
                );
                return changed;
            } finally {
                DatabaseLocks.releaseReadLock();
            }
        } catch (Throwable thrown) {
            // Checked exceptions, including RefreshCancelledException, reach the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public static void scheduleRefresh(
            Context context,
            CategoryKey key,
            CompletableFuture<Boolean> future,
            int attempt,
            long delayMs
    ) {
        try {
            // Negative delays are clamped to zero before scheduling.
            executor.schedule(
                    new DispatchTask(
                            context,
                            key,
                            future,
                            attempt,
                            27
                    ),
                    Math.max(0, delayMs),
                    TimeUnit.MILLISECONDS
            );
        } catch (RuntimeException dispatchException) {
            // If the executor rejects the task, for example after shutdown, the future is failed
            // and a cooldown is set, so the future does not stay incomplete.
            failRefresh(key, future, dispatchException);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
