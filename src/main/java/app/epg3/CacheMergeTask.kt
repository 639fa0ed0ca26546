package app.epg3

import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * refreshIfStale's merge: the given items are merged with the fresh entry held under [cacheKey]
 * (loadChannelMap in adding mode) and stored again; the key keeps its place in activeKeys. Returns
 * the merged map, or null when the snapshot is stale or the held entry is fresh and active.
 */
class CacheMergeTask(
    private val snapshot: CacheWriteToken,
    private val cacheKey: String,
    private val cachedItems: Map<String, List<ProgramGuideSchedule>>,
    private val date: LocalDate,
    private val fromHours: Int,
    private val toHours: Int,
) : suspend (CoroutineScope) -> Map<String, List<ProgramGuideSchedule>>? {

    override suspend fun invoke(scope: CoroutineScope): Map<String, List<ProgramGuideSchedule>>? =
        EpgCache.loadChannelMap(snapshot, cacheKey, true, cachedItems, date, fromHours, toHours, EpgCache.activeKeys.contains(cacheKey))
}
