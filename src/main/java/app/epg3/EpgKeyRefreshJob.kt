package app.epg3

import kotlinx.coroutines.CoroutineScope

/**
 * The background refresh of one cache key that getCachedEpg starts after it served the entry: the
 * key's window is fetched and cached again. Skipped while refreshingKeys already holds the key;
 * fetchAndCache removes the key from refreshingKeys when it is done (the finally block here also
 * does, should the fetch fail).
 */
class EpgAssignmentJob(private val refreshKey: String, private val playlistId: Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val key = EpgCache.parseCacheKey(refreshKey) ?: return
        if (!EpgCache.refreshingKeys.add(refreshKey)) return
        try {
            // parseCacheKey builds CacheKey(channelId, playlistId, date, fromHours, toHours).
            EpgCache.fetchAndCache(key.component1(), playlistId, key.date, key.component4(), key.component5())
        } finally {
            EpgCache.refreshingKeys.remove(refreshKey)
        }
    }
}
