/*
 * Completion callback for a future; the order of the constructor arguments picks the mode. The
 * (future, key) constructor gives mode 0, which copies the result or error into a waiting future
 * and drops the key from XtreamApiClient.pendingRequests. The (key, future) constructor gives mode
 * 1, which only removes the entry from SyncExecutor.pending.
 */
package app.ratings;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import app.privavia.sync.SyncExecutor;

public final class FutureCleanup implements BiConsumer {
    public final int mode;
    public final String key;
    public final CompletableFuture future;

    public FutureCleanup(String key, CompletableFuture future) {
        this.mode = 1;
        this.key = key;
        this.future = future;
    }

    public FutureCleanup(CompletableFuture future, String key) {
        this.mode = 0;
        this.future = future;
        this.key = key;
    }

    @Override
    public final void accept(Object object, Object object2) {
        switch (this.mode) {
            case 0: {
                CompletableFuture future = this.future;
                String key = this.key;
                String responseText = (String) object;
                Throwable th = (Throwable) object2;
                ConcurrentHashMap<String, CompletableFuture> concurrentHashMap = XtreamApiClient.pendingRequests;
                try {
                    if (th != null) {
                        future.completeExceptionally(th);
                    } else {
                        future.complete(responseText);
                    }
                } finally {
                    // The removal sits in finally, so the key is freed even if completing the
                    // future throws and a later request for the same key can start again.
                    concurrentHashMap.remove(key);
                }
            }
            return;
            default: {
                String responseData = this.key;
                CompletableFuture future = this.future;
                Double value = (Double) object;
                Throwable th = (Throwable) object2;
                HashMap<String, CompletableFuture<Void>> hashMap = SyncExecutor.pending;
                synchronized (hashMap) {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // exact future, so a newer future stored under the same key survives. The lock
                    // guards the plain HashMap.
                    hashMap.remove(responseData, future);
                }
            }
        }
    }
}
