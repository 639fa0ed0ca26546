/*
 * Function with two roles chosen by which constructor ran. The WatchlistController constructor
 * sets kind 0: the input MediaRef goes through SyncManager.pushChange, followed by a
 * ResultConsumer. The TraktSyncManager constructor sets kind 1: the input Long, the base timestamp
 * and the content type form a cache key, and one BackgroundTaskRunner load is started per key. The
 * result of that load is then mapped by AsyncResultMapper on SnapshotLoader's executor.
 */
package actions;

import app.content.BackgroundTaskRunner;
import app.dao.MediaRef;
import app.dao.SyncManager;
import app.epg3.AsyncResultMapper;
import app.epg3.WatchlistController;
import app.ui.ContentType;
import app.ui.StreamKey;
import trakt.sync.SnapshotLoader;
import trakt.sync.TraktSyncManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class ResultMapper implements Function {
	 /**
	  * These three fields are typed Object because the two constructors store different types in
	  * them; apply casts them back according to the kind set by the constructor.
	  */
	 public final Object session;
    public final Object repository;
    public final Object source;
    public final long timestamp;
    public final int kind;
	public ResultMapper(WatchlistController controller, SyncManager repository, StreamKey key, long timestamp) {
	   this.kind = 0;
      this.source = controller;
      this.repository = repository;
      this.session = key;
      this.timestamp = timestamp;
	}
	
	 
    public ResultMapper(TraktSyncManager traktSyncManager, long timestamp, ContentType contentType, String label) {
        this.kind = 1;
        this.source = traktSyncManager;
        this.timestamp = timestamp;
        this.repository = contentType;
        this.session = label;
    }
    @Override
	public final Object apply(Object object) {
		switch (this.kind) {
           case 0:
            WatchlistController controller = (WatchlistController) this.source;
            SyncManager repository = (SyncManager) this.repository;
            StreamKey key = (StreamKey) this.session;
            long time = this.timestamp;
            MediaRef ref = (MediaRef) object;
            return repository.pushChange(key, ref, false).thenAccept(new ResultConsumer(controller, time, repository, key, ref));
           default:
        TraktSyncManager syncManager = (TraktSyncManager) this.source;
        long baseValue = this.timestamp;
        ContentType contentType = (ContentType) this.repository;
        String label = (String) this.session;
            // Unboxing means a null input throws NullPointerException before any cache work.
            long longValue = (Long) object;
        // The key joins the base timestamp, the input value and the content type with colons, so
        // every distinct triple gets its own cached load.
        String cacheKey = kotlin.collections.unsigned.CommonHelpers.joinBuilder(baseValue, longValue, ":").append(":").append(contentType).toString();
        ConcurrentHashMap concurrentHM = SnapshotLoader.cache;
        CompletableFuture completableFuture;
            // one shared load per key; later callers reuse the pending future
            synchronized (concurrentHM) {
                completableFuture = (CompletableFuture) concurrentHM.get(cacheKey);
                if (completableFuture == null) {
                    completableFuture = new CompletableFuture<>();
                    concurrentHM.put(cacheKey, completableFuture);
                    // The future is stored before the runner is queued, so callers arriving while
                    // the load runs find and share it; BackgroundTaskRunner receives the future it
                    // must complete.
                    SnapshotLoader.executor.execute(new BackgroundTaskRunner(syncManager, baseValue, contentType, longValue, cacheKey, completableFuture));
                }
            }
            // Each caller gets its own mapping step on SnapshotLoader.executor, even when it
            // reuses a future that has already completed.
            return completableFuture.thenApplyAsync(new AsyncResultMapper(syncManager, baseValue, label, 2), SnapshotLoader.executor);
		}

	}

}
