/*
 * Acts as a BiConsumer for CompletableFuture.whenComplete-style completion, taking a result and a
 * Throwable, with the mode choosing how the captured owner, key and target are cast and used.
 * Modes 0 and 1 merge a successful result into SyncManager caches and bump its change counter.
 * Mode 2 fills a metadata LRU cache and completes a waiting future. Mode 3 drops a finished lookup
 * from its pending store. The remaining modes hand the result and error to a runnable that runs on
 * the UI thread or is posted to a handler.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.fragment.app.Fragment;

import app.sports.CaseDispatchRunnable;
import app.content.ChannelLoader;
import app.content.ProviderMediaInfo;
import app.content.MyWaveLookup;
import app.content.TimedCacheEntry;
import app.dao.SyncManager;
import app.epg3.SerieActionTask;
import app.epg3.SearchResult;
import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import app.privavia.sync.PagedResponse;
import app.content.MetadataLookupCache;
import actions.ErrorNotifier;
import entitlement.TrialManager;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.SerieEntity;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public final class ResultCallback implements BiConsumer {

    /***
     * Класс для обратной связи с результатом выполнения
     */

    public final int mode;
    public final Object owner;
    public final Object key;
    public final Object target;

    /**
     * Stores the three captured values in order. Each mode casts them to its own types.
     */
    public ResultCallback(Object mediaDao, Object entityMapper, Object filmId, int i) {
        this.mode = i;
        this.owner = mediaDao;
        this.key = entityMapper;
        this.target = filmId;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        SyncManager syncManager;
        StreamKey key2;
        StreamKey key;

        switch (this.mode) {
            case 0:
                syncManager = (SyncManager) this.owner;
                key2 = (StreamKey) this.key;

                String[] auth = (String[]) this.target;
                JSONObject json = (JSONObject) obj;

                // Caching happens only when there is no error, the session for the key is still
                // valid and cacheItems returns true. Then the AtomicLong counter is incremented
                // and the owner id is posted through updates. Only the first element of the
                // captured array is used.
                if (((Throwable) obj2) == null && syncManager.isSessionValid(key2) && syncManager.cacheItems(key2, auth[0], json)) {
                    ((AtomicLong) syncManager.featureFlags).incrementAndGet();
                    syncManager.updates.postValue(key2.ownerId);
                }
                break;
            case 1:
                syncManager = (SyncManager) this.owner;
                key = (StreamKey) this.key;
                String apiEndpoint = (String) this.target;

                PagedResponse response = (PagedResponse) obj;
                // An error or a session that is no longer valid drops the page.
                if (((Throwable) obj2) == null && syncManager.isSessionValid(key)) {
                    try {
                        JSONObject json2 = response.json;

                        String nextCursor = response.nextCursor;

                        long nextOffset = response.nextOffset;

                        // The response JSON is copied by going through its string form and then
                        // tagged with the paging fields. The offset is capped at
                        // Integer.MAX_VALUE, so 3000000000 becomes 2147483647. Any exception while
                        // building or storing the page is caught and the page is dropped.
                        JSONObject jsonObject = new JSONObject(json2.toString())
                                .put("_bridge_has_more", response.hasMore)
                                .put("_bridge_next_offset", Math.min(2147483647L, nextOffset));

                        // put returns the page stored before for this endpoint, which is compared
                        // below to detect a change.
                        JSONObject prevJsonObject = (JSONObject) syncManager.pendingFetches.put(apiEndpoint, jsonObject);
                        if (nextCursor != null) {
                            // The next cursor is stored under the endpoint and offset joined by a
                            // colon, such as list:40, and only when a cursor exists.
                            syncManager.listLocks.put(apiEndpoint + ":" + nextOffset, nextCursor);
                        }

                        // Listeners are notified only for a new page or one whose serialized form
                        // differs, so refetching identical data posts no update.
                        if (prevJsonObject == null || !prevJsonObject.toString().equals(jsonObject.toString())) {
                            ((AtomicLong) syncManager.featureFlags).incrementAndGet();
                            syncManager.updates.postValue(key.ownerId);
                        }
                    } catch (Exception exception) {
                    }
                }
                break;
            case 2:
                MetadataLookupCache appStateHolder = (MetadataLookupCache) this.owner;

                String cacheKey = (String) this.key;

                CompletableFuture<ProviderMediaInfo> value = (CompletableFuture<ProviderMediaInfo>) this.target;

                ProviderMediaInfo metadata = (ProviderMediaInfo) obj;

                Throwable exception = (Throwable) obj2;

                // A missing result is replaced by ProviderMediaInfo.fromEntity(null) before caching
                // and completing.
                if (metadata == null) {
                    ProviderMediaInfo fromEntity = ProviderMediaInfo.fromEntity(null);
                    metadata = fromEntity;
                }
                // Under the cache object's lock, the in-flight entry is removed and the result is
                // stored with a flag that is true only when no error occurred. The future is
                // completed after the lock is released.
                synchronized (appStateHolder) {
                    ((HashMap) appStateHolder.quaternary).remove(cacheKey);

                    TimedCacheEntry entry = new TimedCacheEntry(metadata, exception == null);
                    ((LruCache) appStateHolder.tertiary).put(cacheKey, entry);
                }

                ProviderMediaInfo metadata2 = metadata;
                value.complete(metadata2);
                break;
            case 3:
                MyWaveLookup lookup = (MyWaveLookup) this.owner;

                String tag = (String) this.key;

                CompletableFuture<?> completionFuture = (CompletableFuture<?>) this.target;
                ChannelLoader channel = (ChannelLoader) obj;
                Throwable t = (Throwable) obj2;
                synchronized (lookup.visibilityCache) {
                    // Whether the lookup succeeded or failed, the finished future is removed from
                    // visibilityCache while holding that object's lock.
                    lookup.visibilityCache.remove(tag, completionFuture);
                }
                break;
            case 4:
                ActorDetailsActivity activity = (ActorDetailsActivity) this.owner;
                MediaItem2 previousVisibility = (MediaItem2) this.key;
                SearchResult result = (SearchResult) this.target;

                MediaItem2 targetSection = (MediaItem2) obj;
                Throwable error = (Throwable) obj2;

                int i2 = ActorDetailsActivity.defaultSectionIndex;

                // The result and error are forwarded unchanged to the UI thread, together with the
                // previous item and the search result.
                activity.runOnUiThread(new CaseDispatchRunnable(activity, targetSection, previousVisibility, error, result, 3));
                break;
            case 5:
                FilmsActivity activity2 = (FilmsActivity) this.owner;
                String orderId = (String) this.key;
                SerieEntity seriesEntity = (SerieEntity) this.target;
                // The pending id is removed on the calling thread before the UI update is queued,
                // even when an error occurred.
                activity2.pendingEntityIds.remove(orderId);
                activity2.runOnUiThread(new SerieActionTask(activity2, seriesEntity, 3));
                break;
            case 6:
                MyWaveFragment viewHolder = (MyWaveFragment) this.owner;
                MediaItem2 previousSection = (MediaItem2) this.key;
                String section = (String) this.target;

                ChannelLoader groupNode = (ChannelLoader) obj;

                Throwable playlistGroupEntity = (Throwable) obj2;

                // Posted on the fragment's main handler together with the previous section, the
                // section name, the result and the error.
                viewHolder.mainHandler.post(new CaseDispatchRunnable(viewHolder, previousSection, section, groupNode, playlistGroupEntity, 8));
                break;
            case 7:
                Fragment event = (Fragment) this.owner;
                SyncManager dispatchAction = (SyncManager) this.key;
                StreamKey dispatchResult = (StreamKey) this.target;
                Void dispatchId = (Void) obj;
                Throwable group = (Throwable) obj2;
                // Each call creates a Handler on the main looper. The result is Void, so only the
                // error carries information.
                new Handler(Looper.getMainLooper()).post(new ErrorNotifier(event, dispatchAction, dispatchResult, group, 1));
                break;
            default:
                TrialManager callback = (TrialManager) this.owner;
                Object obj3 = this.key;
                ListSession children = (ListSession) this.target;
                LookupResult seriesList = (LookupResult) obj;
                Throwable e = (Throwable) obj2;
                ((Handler) callback.keyProvider).post(new CaseDispatchRunnable(callback, obj3, children, e, seriesList, 17));
                break;
        }
    }
}
