/*
 * Merges or replaces a channel-to-schedules map under cacheLock, then writes it to ProgramCache,
 * the hot cache and timestamps. It returns null without writing when the token's snapshot is no
 * longer valid, or when an add would repeat a fresh cached key that is already active.
 */
package app.epg3

import java.util.LinkedHashMap
import org.threeten.bp.LocalDate

fun EpgCache.loadChannelMap(t: CacheWriteToken, cacheKey: String, add: Boolean, channels: Map<String, List<ProgramGuideSchedule>>, dateRange: LocalDate, playlistId: Int, channelId: Int, isFavorite: Boolean): Map<String, List<ProgramGuideSchedule>>? {
    synchronized(cacheLock) {
        if (!isSnapshotValid(t)) return null
        val currentTime = System.currentTimeMillis()
        val cached = hotCache.get(cacheKey)?.takeIf { (currentTime - (timestamps.get(cacheKey) ?: 0L)) < maxAgeFor(dateRange) }
        if (add && cached != null && activeKeys.contains(cacheKey)) return null
        val merged = if (add && cached != null) {
            val result = LinkedHashMap<String, List<ProgramGuideSchedule>>(channels.size + cached.size)
            // cached is put last, so it wins on a shared key: channels {A:x} and cached {A:y} give
            // {A:y}.
            result.putAll(channels); result.putAll(cached)
            result
        } else {
            channels
        }
        ProgramCache.storeEntries(merged, dateRange, playlistId, channelId, t, add)
        hotCache.put(cacheKey, merged)
        timestamps.put(cacheKey, currentTime)
        if (isFavorite) activeKeys.add(cacheKey) else activeKeys.remove(cacheKey)
        return merged
    }
}
