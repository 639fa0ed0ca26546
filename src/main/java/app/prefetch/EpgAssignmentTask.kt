package app.prefetch

import app.epg3.EpgCache
import app.epg3.EpgChannelEntries
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches again the cached EPG windows of the channels whose EPG ids were assigned: every cache
 * key held for playlist [playlistId] whose channel is one of the entries' ids is fetched and cached
 * anew, so the guide shows the programmes of the new assignment.
 */
class EpgAssignmentTask(private val playlistId: Long, private val epgInfo: EpgChannelEntries) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The keys are copied first: fetchAndCache changes the cache's key sets while it runs.
        val keys = EpgCache.timestamps.keys.mapNotNull { EpgCache.parseCacheKey(it) }
            // parseCacheKey builds CacheKey(channelId, playlistId, date, fromHours, toHours).
            .filter { it.component2() == playlistId && epgInfo.entries.containsKey(it.component1()) }
            .distinct()
        for (key in keys) {
            EpgCache.fetchAndCache(key.component1(), key.component2(), key.date, key.component4(), key.component5())
        }
    }
}
