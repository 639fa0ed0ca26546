// Kinds of TaskSupplier that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.content;

import android.util.LruCache;
import app.dao.MediaRef;
import app.ui.CacheEntry;
import app.ui.ContentInfoSupplier;
import app.ui.ContentType;
import app.ui.MediaItem2;
import app.ui.StatusCallback;
import cache.AdapterHolder;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import android.os.Parcelable;
import app.core.AppUtils;
import app.jalmevan.ResultMapper;
import app.ratings.XtreamApiClient;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Runs one task chosen by kind. Kinds 0 and 3 each return a CompletableFuture built from first and
 * second, and any other kind returns null.
 */
public final class TaskSupplierUnbuiltKinds implements Supplier {
    private final Object first;
    private final Object second;
    private final int kind;

    public TaskSupplierUnbuiltKinds(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            // kind 0 returns a future of ProviderMediaInfo. The network is used only when the cached
            // value matches but lacks primary or secondary.
            case 0: {
                MetadataLookupCache holder = (MetadataLookupCache) this.first;
                ContentMatch match = (ContentMatch) this.second;
                AppDatabase database = (AppDatabase) holder.database;
                // readCached picks the film or the series row according to match.movie.
                Parcelable cached = holder.readCached(match);
                long playlistId = match.providerId;
                // A stored row that does not match yields fromEntity(null) at once, with no
                // network request.
                if (!match.matches(cached)) {
                    return CompletableFuture.completedFuture(ProviderMediaInfo.fromEntity(null));
                }
                ProviderMediaInfo metadata = ProviderMediaInfo.fromEntity(cached);
                // Each check from here on returns the cached metadata unchanged when a request
                // cannot be made.
                if (metadata.primary != null && metadata.secondary != null) {
                    return CompletableFuture.completedFuture(metadata);
                }
                PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
                // A missing playlist or a blank username or password means the server cannot be
                // asked.
                if (!java.util.Objects.nonNull(playlist) || !AppUtils.isNotBlank(playlist.getUsername())
                        || !AppUtils.isNotBlank(playlist.getPassword())) {
                    return CompletableFuture.completedFuture(metadata);
                }
                String serverUrl = playlist.getServerUrl();
                try {
                    // The preferred URL replaces the playlist's own only when it is not blank.
                    String resolvedUrl = new PlaylistServerUrls(database).getPreferredUrl(playlistId);
                    if (AppUtils.isNotBlank(resolvedUrl)) {
                        serverUrl = resolvedUrl;
                    }
                } catch (RuntimeException e) {
                    // keep the playlist's own server URL
                }
                if (!AppUtils.isNotBlank(serverUrl)) {
                    return CompletableFuture.completedFuture(metadata);
                }
                XtreamApiClient client = new XtreamApiClient(serverUrl, playlist.getUsername(), playlist.getPassword());
                try {
                    CompletableFuture request;
                    // match.number is sent as the series id or the VOD id, depending on
                    // match.movie.
                    if (!match.movie) {
                        request = client.getSeriesInfo(match.number);
                    } else {
                        request = client.getVodInfo(match.number);
                    }
                    // InfoMapper maps the response on the holder's executor, starting from the
                    // cached metadata. whenComplete hands the client to CallbackDispatcher, and
                    // any failure goes to a ResultMapper built from that same cached metadata.
                    return request.thenApplyAsync(new InfoMapper(holder, match, metadata, 0), (Executor) holder.executor)
                            .whenComplete(new CallbackDispatcher(client, 0)).exceptionally(new ResultMapper(metadata, 1));
                } catch (RuntimeException e) {
                    // the request could not be started, fall back to what is cached
                    client.reset();
                    return CompletableFuture.completedFuture(metadata);
                }
            }
            case 3: {
                MyWaveFragment fragment = (MyWaveFragment) this.first;
                MediaItem2 item = (MediaItem2) this.second;
                MyWaveViewModel viewModel = fragment.viewModel;
                MediaRef ref;
                // Only sourceMode 4 looks up a cached reference. In every other mode localKey
                // stays null, so a movie with id 123 gets the key "MOVIE:123:null".
                if (viewModel.sourceMode == 4) {
                    ref = viewModel.getCachedEntry(item);
                } else {
                    ref = null;
                }
                MyWaveRepository repository = viewModel.repository;
                ContentType type = item.type;
                String id = item.tmdbId;
                String localKey = null;
                if (ref != null) {
                    localKey = ref.localKey;
                }
                AdapterHolder infoCache = repository.infoCache;
                CompletableFuture future;
                // Holding the lock makes the cache check, the pending lookup and the insert one
                // step, so callers with the same key share one future.
                synchronized (infoCache) {
                    String key = type.name() + ":" + id + ":" + localKey;
                    CacheEntry entry = (CacheEntry) ((LruCache) infoCache.cache).get(key);
                    // An entry is used only while its expiresAt is later than now. An expired
                    // entry is treated like a missing one.
                    if (entry != null && entry.expiresAt > System.currentTimeMillis()) {
                        future = CompletableFuture.completedFuture(entry.value);
                    } else {
                        // share a request that is already running for the same key
                        future = (CompletableFuture) ((HashMap) infoCache.pending).get(key);
                        if (future == null) {
                            // The future is put in pending before whenComplete is attached. A
                            // callback that fires at once, still inside the lock, therefore
                            // already finds its key there.
                            future = CompletableFuture.supplyAsync(new ContentInfoSupplier(localKey, id, type, 0),
                                    (Executor) infoCache.executor);
                            ((HashMap) infoCache.pending).put(key, future);
                            future.whenComplete(new StatusCallback(infoCache, key, 0));
                        }
                    }
                }
                return future;
            }
        }
        // Reached for any kind other than 0 and 3.
        return null;
    }
}
