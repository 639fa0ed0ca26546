/*
 * Fans out one coroutine per source and collects their Update messages on a shared channel,
 * keeping only the latest items for each source index.
 */
package app.sports

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// Runs all sources concurrently and passes each non-empty partial merge to the combiner until every source has finished.
class ParallelFetchLambda(
    private val sources: List<Function2<Any?, Any?, Any?>>,
    private val combiner: (suspend (List<Any?>) -> Any?)?,
) : suspend (CoroutineScope) -> List<Any?> {
    override suspend fun invoke(scope: CoroutineScope): List<Any?> {
        val updates = Channel<Update>(Channel.BUFFERED)
        val results = ArrayList<List<Any?>>(sources.size)
        for (ignored in sources) {
            results.add(emptyList<Any?>())
        }
        sources.forEachIndexed { index, source ->
            scope.launch(block = SafeLoadLambda(source, updates, index, null))
        }
        try {
            var remaining = sources.size
            while (remaining > 0) {
                // Waits for one update, then drains any already queued, so a burst of updates
                // triggers a single merge.
                var update: Update? = updates.receive()
                while (update != null) {
                    results[update.source] = update.items
                    if (update.complete) {
                        remaining -= 1
                    }
                    update = updates.tryReceive().getOrNull()
                }
                val merged = results.flatten()
                // No combiner call follows the last completion; the final flattened list is
                // returned instead.
                if (remaining > 0 && merged.isNotEmpty()) {
                    combiner?.invoke(merged)
                }
            }
            return results.flatten()
        } finally {
            // Runs even on cancellation or a combiner exception.
            updates.close()
        }
    }
}
