// Kinds of ChannelEpgCacheLoader that nothing in this tree builds and that cannot compile here (the list form: no caller builds it, loadCachedEpg has no caller; ProgramInfo exists nowhere, its snapshot helpers take SimpleChannel); set apart as they are, out of the build.
package app.epg3

import android.content.Context
import android.os.SystemClock
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * target holds the channel list; the millisecond bounds, filter day, index and mode choose the
 * snapshot file and are passed again when reading it.
 */
class ChannelEpgCacheLoaderUnbuiltKinds(
    private val target: Any,
    private val context: Context,
    private val fromMillis: Long,
    private val toMillis: Long,
    private val filter: LocalDate,
    private val index: Int,
    private val mode: Int
) {
    /**
     * Builds the list form, storing the channels as target.
     */
    constructor(
        channels: List<ChaineTVEntity>,
        context: Context,
        fromMillis: Long,
        toMillis: Long,
        filter: LocalDate,
        index: Int,
        mode: Int
    ) : this(
        target = channels,
        context = context,
        fromMillis = fromMillis,
        toMillis = toMillis,
        filter = filter,
        index = index,
        mode = mode
    )

    /**
     * Returns the cached programs per channel, or null for no channels, a missing or empty file,
     * an unreadable snapshot or an empty result.
     */
    suspend fun CoroutineScope.loadCachedEpg(): Map<ChaineTVEntity, List<ProgramInfo>>? {
        @Suppress("UNCHECKED_CAST")
        val current = target as List<ChaineTVEntity>
        if (current.isEmpty()) {
            return null
        }
        SystemClock.elapsedRealtime()
        // Every file check, read and delete happens under EpgSnapshotCache.writeLock, so no other
        // holder of that lock replaces or deletes the file in between.
        synchronized(EpgSnapshotCache.writeLock) {
            val cacheFile = EpgSnapshotCache.cacheFileFor(
                context,
                fromMillis,
                toMillis,
                filter,
                index,
                mode
            )
            if (!cacheFile.exists() || cacheFile.length() <= 0L) {
                return null
            }
            val snapshot = try {
                // Besides the window values and channels, the full map of the invalidation
                // preferences is passed as planningContextVersion.
                EpgSnapshotCache.readSnapshot(
                    file = cacheFile,
                    sourceKey = fromMillis,
                    generation = toMillis,
                    requestedDayStart = filter,
                    dayOffset = index,
                    windowSizeDays = mode,
                    channels = current,
                    planningContextVersion = context.getSharedPreferences(
                        "epg_prepared_channel_invalidations",
                        Context.MODE_PRIVATE
                    ).all
                )
            } catch (_: Exception) {
                filter.toString()
                null
            }
            // An unreadable snapshot file is dropped so it gets rebuilt
            if (snapshot == null) {
                // A failed delete is swallowed by runCatching; the call still returns null.
                runCatching { cacheFile.delete() }
                return null
            }
            try {
                // A key clash does not reject the snapshot; it is returned either way.
                if (!EpgSnapshotCache.noChannelKeysClash(snapshot, current)) {
                    current.size
                    snapshot.size
                    SystemClock.elapsedRealtime()
                }
                current.size
                snapshot.size
                val iterator = snapshot.values.iterator()
                while (iterator.hasNext()) {
                    iterator.next().size
                }
                cacheFile.length()
                SystemClock.elapsedRealtime()
                // An empty snapshot is reported as null, the same as having no cache.
                return if (snapshot.isNotEmpty()) snapshot else null
            } catch (_: Exception) {
                filter.toString()
                runCatching { cacheFile.delete() }
                return null
            }
        }
    }
}
