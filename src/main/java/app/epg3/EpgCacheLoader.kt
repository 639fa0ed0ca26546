/*
 * Merges a freshly loaded batch of schedule lists into EpgCache's in-memory snapshot for one key,
 * all under the shared cacheLock. load first checks the CacheWriteToken and keeps the existing
 * snapshot only while it is younger than EpgCache.maxAgeFor(ttl). It lays the new entries over
 * that snapshot and hands the new entries to storeEntries. It then writes the merged map and the
 * current time back to hotCache and timestamps. The companion's loadChannels only forwards to the
 * fragment's loadEpgRows.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import app.playback.PlaybackParams
import app.epg3.EpgCache.activeKeys
import app.epg3.EpgCache.cacheLock
import app.epg3.EpgCache.hotCache
import app.epg3.EpgCache.isSnapshotValid
import app.epg3.EpgCache.timestamps
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.LocalDate

internal class EpgCacheLoader(
    source: CacheWriteToken,
    key: String,
    entries: Map<String, List<ProgramGuideSchedule>>,
    ttl: LocalDate,
    tzOffsetMinutes: Int,
    days: Int,
) {

    private val source: CacheWriteToken = source
    private val key: String = key
    private val entries: Map<String, List<ProgramGuideSchedule>> = entries
    private val ttl: LocalDate = ttl
    private val tzOffsetMinutes: Int = tzOffsetMinutes
    private val days: Int = days

    fun load(): Map<String, List<ProgramGuideSchedule>>? {
        synchronized(cacheLock) {
            // Returns null and writes nothing when isSnapshotValid rejects the token.
            if (!isSnapshotValid(source)) return null
            val now: Long = System.currentTimeMillis()
            val existing: Map<String, List<ProgramGuideSchedule>>? = hotCache[key]
            // The cached snapshot is only merged while it is still within its lifetime
            val existingSnapshot: Map<String, List<ProgramGuideSchedule>>? =
                if (existing != null) {
                    // A key with no recorded time counts as updated at 0, so its age is the full
                    // epoch time and the snapshot is dropped unless maxAgeFor allows more than
                    // that.
                    val lastUpdate: Long = timestamps[key] ?: 0L
                    val expired: Boolean = now - lastUpdate >= EpgCache.maxAgeFor(ttl)
                    val fresh: Map<String, List<ProgramGuideSchedule>> = existing
                    if (expired) null else fresh
                } else {
                    null
                }

            // New entries are put last, so they win on shared keys while cached keys keep their
            // earlier position; for example, cached {a, b} plus new {b, c} gives {a, b from the
            // new batch, c}.
            val merged: LinkedHashMap<String, List<ProgramGuideSchedule>> =
                LinkedHashMap(
                    (existingSnapshot?.size ?: 0) + entries.size
                )
            if (existingSnapshot != null) merged.putAll(existingSnapshot)
            merged.putAll(entries)

            val protectedKey: ConcurrentHashMap.KeySetView<String, Boolean> = activeKeys
            // The membership is read before storeEntries so the branch below can undo any change
            // that call makes to this key in activeKeys.
            val wasProtected: Boolean = protectedKey.contains(key)
            // Only the new batch is stored, not the merged map.
            storeEntries(entries, ttl, tzOffsetMinutes, days, source, fromSync = false)

            hotCache[key] = merged
            timestamps[key] = now
            // Restore the key's protected state as it was before storing
            if (wasProtected) {
                protectedKey.add(key)
            } else {
                protectedKey.remove(key)
            }
            return merged
        }
    }

    companion object {
        suspend fun loadChannels(
            fragment: EpgFragment,
            query: EpgQuery,
            params: PlaybackParams,
            channels: List<ChaineTVEntity>,
            position: Int,
        ): List<ChaineTVEntity> = fragment.loadEpgRows(
            query,
            params,
            channels,
            position,
        )
    }
}
