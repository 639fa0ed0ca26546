/*
 * Loads programme guide items for a list of channels on one date and returns them keyed by channel
 * id. usesCachedLoading(requestId) picks the path: when false, an EPGBatchLoader streams batches
 * that are gathered into one map and also forwarded to onBatchLoaded, and the call waits on a
 * deferred that the loader's done callback or a job failure completes. Otherwise cached entries
 * come from EpgMerger, and stored rows are queried only for channels missing from the cache. In
 * both paths, when publishResult is set, publishEpg must return true or the call throws
 * CancellationException.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.model.EpgItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import org.threeten.bp.LocalDate

/**
 * Loads EPG entries for the given channels, keyed by channel id.
 */
suspend fun EpgFragment.loadChannelEpg(
    epgChannels: List<SimpleChannel>,
    requestId: Long,
    epgDate: LocalDate,
    chunkSize: Int,
    maxItems: Int,
    publishResult: Boolean,
    timeOffsetHours: Long,
    loadOptions: EpgLoadOptions,
    skipCache: Boolean,
    onBatchLoaded: (Map<Long, List<EpgItem>>) -> Unit
): Map<Long, List<EpgItem>> = coroutineScope {
    // An empty channel list or a requestId of -1 returns an empty map before any loader or
    // database work.
    if (epgChannels.isEmpty()) return@coroutineScope emptyMap()
    if (requestId == -1L) return@coroutineScope emptyMap()

    if (!usesCachedLoading(requestId)) {
        // Stream batches from the loader and wait until it reports completion
        val t0 = SystemClock.elapsedRealtime()
        val loader = EPGBatchLoader(AppDatabase.getInstance(requireContext()), this, 2)
        // The deferred turns the loader's callback-style completion into a value this suspending
        // call can wait for.
        val resultDeferred = CompletableDeferred<Map<Long, List<EpgItem>>>()
        // LinkedHashMap keeps channel ids in arrival order, and a later batch with the same id
        // overwrites the earlier list through putAll.
        val result = LinkedHashMap<Long, List<EpgItem>>()
        var initialPassCount = 0
        var continuationCount = 0
        var cacheCount = 0
        epgChannels.size
        epgDate.toString()
        val job = loader.loadIncrementally(
            requestId,
            timeOffsetHours,
            epgDate,
            epgChannels,
            epgChannels,
            chunkSize,
            maxItems,
            loadOptions,
            skipCache,
            { batch, fromCache, initialPass ->
                when {
                    // Each batch is counted in exactly one bucket, and the cache check comes
                    // first, so a cached batch of 3 channels adds 3 to cacheCount even if
                    // initialPass is also true.
                    fromCache -> cacheCount += batch.size
                    initialPass -> initialPassCount += batch.size
                    else -> continuationCount += batch.size
                }
                result.putAll(batch)
                onBatchLoaded(batch)
            },
            { resultDeferred.complete(result) }
        )
        // Only a failed or cancelled job completes the deferred exceptionally; a normal finish
        // relies on the done callback.
        job.invokeOnCompletion { cause ->
            if (cause != null) resultDeferred.completeExceptionally(cause)
        }
        try {
            val loaded = resultDeferred.await()
            if (publishResult) {
                if (!EpgFragment.publishEpg(
                        this@loadChannelEpg, requestId, timeOffsetHours, epgDate, loaded, chunkSize, loadOptions, maxItems
                    )
                ) {
                    throw CancellationException()
                }
            }

            epgChannels.size
            loaded.size
            EpgFragment.onEpgLoaded(loaded)
            initialPassCount
            continuationCount
            cacheCount
            SystemClock.elapsedRealtime()
            return@coroutineScope loaded
        } finally {
            // Cancels the loader when the call is left early, for example when await throws or the
            // caller is cancelled.
            if (!job.isCompleted) job.cancel()
        }
    }

    // Serve what the cache already holds, load only the rest
    val cachedEntries = EpgMerger.getCachedEntries(epgChannels.map { it.channelId }, epgDate, chunkSize, maxItems)

    // A channel counts as missing only if its id is absent from the cache map, so a cached empty
    // list still counts as present.
    val missingChannels = epgChannels.filter { it.channelId !in cachedEntries }
    if (missingChannels.isEmpty()) {
        return@coroutineScope cachedEntries
    }

    // Channels with a null localChannelId are not queried, and duplicate ids are queried once.
    val channelIds = missingChannels.mapNotNull { it.localChannelId }.distinct()

    // With no local ids or no stored rows, every missing channel maps to an empty list, so each
    // requested id still gets a key.
    val loadedEntries: Map<Long, List<EpgItem>> = if (channelIds.isEmpty()) {
        missingChannels.associate { it.channelId to emptyList<EpgItem>() }
    } else {
        // runInterruptible lets cancellation interrupt the thread blocked in the query.
        val storedRows = runInterruptible(Dispatchers.IO) {
            queryStoredEpg(requestId, channelIds)
        }
        if (storedRows.isEmpty()) {
            missingChannels.associate { it.channelId to emptyList<EpgItem>() }
        } else {
            val loader = EPGBatchLoader(AppDatabase.getInstance(requireContext()), this, 2)
            withContext(Dispatchers.Default) {
                loader.buildChannelEntries(missingChannels, storedRows, epgDate, maxItems, chunkSize)
            }
        }
    }

    if (!publishResult) {
        // If an id appears in both maps, Map.plus keeps the value from loadedEntries.
        return@coroutineScope cachedEntries + loadedEntries
    }
    if (!EpgFragment.publishEpg(
            this@loadChannelEpg, requestId, timeOffsetHours, epgDate, cachedEntries + loadedEntries, chunkSize, loadOptions, maxItems
        )
    ) {
        throw CancellationException()
    }
    cachedEntries + loadedEntries
}
