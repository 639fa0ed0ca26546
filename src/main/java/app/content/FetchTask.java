/*
 * Runs one catalog search for a single media item, stores the result in the repository's
 * resultCache and completes completionFuture with the item merged with that result. Cancellation
 * checks surround the search, so a CancellationException cancels completionFuture without caching,
 * and any other throwable completes it exceptionally. The per-thread lookupFlag is reset at the
 * start of every run and removed at the end.
 */
package app.content;

import app.dispatch2.SwitchRunnable;
import app.ui.MediaItem2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

/**
 * Выполняет поиск по каталогу для одного элемента, кэширует результат и завершает
 * {@code completionFuture} объединённым элементом.
 */
public final class FetchTask implements Runnable {

    public final MyWaveLookup repository;
    public final MediaItem2 request;
    public final long playlistId;
    public final long userId;
    public final int settingsHash;
    public final CompletableFuture resultFuture;
    public final String cacheKey;
    public final CompletableFuture completionFuture;

    public FetchTask(MyWaveLookup repository, MediaItem2 request, long playlistId, long userId, int settingsHash,
              CompletableFuture resultFuture, String cacheKey, CompletableFuture completionFuture) {
        this.repository = repository;
        this.request = request;
        this.playlistId = playlistId;
        this.userId = userId;
        this.settingsHash = settingsHash;
        this.resultFuture = resultFuture;
        this.cacheKey = cacheKey;
        this.completionFuture = completionFuture;
    }

    @Override
    public void run() {
        // The thread flag is reset before the lookup; if it is set afterwards, the result is not cached.
        repository.lookupFlag.set(false);
        try {
            MyWaveLookup.throwIfCancelled();
            LookupOutcome result = repository.searchCatalog(
                request.type,
                request.tmdbId,
                request.title,
                request.releaseDate,
                playlistId,
                userId,
                settingsHash,
                new SwitchRunnable(resultFuture, 17)
            );
            // Checked again after the search, so a cancellation that arrived during it skips both
            // the cache write and the merge.
            MyWaveLookup.throwIfCancelled();
            if (!Boolean.TRUE.equals(repository.lookupFlag.get())) {
                repository.resultCache.put(cacheKey, new CachedValue(result, System.currentTimeMillis()));
            }
            completionFuture.complete(MyWaveLookup.mergeWithLookup(request, result));
        } catch (CancellationException cancellation) {
            completionFuture.cancel(true);
        } catch (Throwable error) {
            completionFuture.completeExceptionally(error);
        } finally {
            // Removing the flag in finally leaves no value behind on a reused thread, whether the
            // run succeeded, was cancelled or failed.
            repository.lookupFlag.remove();
        }
    }
}
