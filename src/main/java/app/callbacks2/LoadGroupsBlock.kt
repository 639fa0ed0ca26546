package app.callbacks2

import android.content.Context
import app.epg3.EpgSnapshotCache
import app.epg3.ProgramGuideSchedule
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * Writes a merged schedule map to the prepared EPG snapshot file that ChannelEpgCacheLoader reads back
 * (the same five key values, in the same order). Nothing is written while isCurrent says the
 * snapshot is stale. The file is written under a ".tmp" name and renamed when complete; the result
 * is true only when the snapshot file is in place.
 */
class LoadGroupsBlock(
    private val channelMap: Map<*, *>,
    private val isCurrent: Function0<*>,
    private val context: Context,
    private val sourceKey: Long,
    private val generation: Long,
    private val requestedDayStart: LocalDate,
    private val dayOffset: Int,
    private val windowSizeDays: Int,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (isCurrent.invoke() != true) return false
        synchronized(EpgSnapshotCache.writeLock) {
            // Checked again under the lock, since a newer snapshot may have replaced this one.
            if (isCurrent.invoke() != true) return false
            val target = EpgSnapshotCache.cacheFileFor(context, sourceKey, generation, requestedDayStart, dayOffset, windowSizeDays)
            val dir = target.parentFile ?: return false
            if (!dir.isDirectory && !dir.mkdirs()) return false
            val temp = File(dir, target.name + ".tmp")
            return try {
                @Suppress("UNCHECKED_CAST")
                val schedules = channelMap as Map<String, List<ProgramGuideSchedule>>
                DataOutputStream(BufferedOutputStream(FileOutputStream(temp))).use { stream ->
                    EpgSnapshotCache.writeSnapshot(stream, sourceKey, generation, requestedDayStart, dayOffset, windowSizeDays, schedules)
                }
                // Old snapshots are pruned while the new file is still the preserved ".tmp".
                EpgSnapshotCache.pruneCacheFiles(dir, temp.name)
                if (temp.renameTo(target)) {
                    true
                } else {
                    temp.delete()
                    false
                }
            } catch (e: IOException) {
                temp.delete()
                false
            }
        }
    }
}
