package app.epg3

import android.content.Context
import org.threeten.bp.LocalDate

fun deleteEpgCacheFile(context: Context, playlistId: Long, userId: Long, date: LocalDate, startDay: Int, endDay: Int): Boolean =
    synchronized(EpgSnapshotCache.writeLock) {
        val file = EpgSnapshotCache.cacheFileFor(context, playlistId, userId, date, startDay, endDay)
        val absolutePath = file.absolutePath
        // Stamp the path with a new generation before the file is deleted.
        val stamp = MaxLongMerger(EpgSnapshotCache.requestCounter.incrementAndGet(), 0)
        // The new stamp is the largest the counter has issued, so it replaces any earlier stamp
        // for this path.
        EpgSnapshotCache.activeFiles.compute(absolutePath) { key, old -> stamp.invoke(key, old) as Long }
        file.delete()
    }
