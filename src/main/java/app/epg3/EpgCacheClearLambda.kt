/*
 * Runs as a suspend block that empties the shared EpgCache state: the hot, timestamp and key maps
 * under cacheLock, then the snapshot and expiry caches under snapshotLock, then the remaining key
 * sets, and optionally a disk step on the IO dispatcher.
 */
package app.epg3

import app.recording.RestoreRecordingsTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgCacheClearLambda(private val clearDisk: Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The request is counted before any work, and the finally block calls onRequestFinished,
        // so the count is released even if a clear throws.
        EpgCache.activeRequests.incrementAndGet()
        EpgCache.globalVersion.incrementAndGet()
        try {
            synchronized(EpgCache.cacheLock) {
                EpgCache.hotCache.evictAll()
                EpgCache.timestamps.clear()
                EpgCache.activeKeys.clear()
            }
            synchronized(EpgCache.snapshotLock) {
                EpgCache.memorySnapshotCache.evictAll()
                EpgCache.expiryCache.evictAll()
            }
            EpgCache.clearAll()
            EpgCache.stateSubjects.clear()
            EpgCache.refreshingKeys.clear()
            EpgCache.pendingKeys.clear()
            EpgCache.queuedKeys.clear()
            // The disk step is skipped silently when clearDisk is false or appContext is null.
            if (clearDisk) {
                val context = EpgCache.appContext
                if (context != null) {
                    withContext(Dispatchers.IO) { RestoreRecordingsTask(3, context).run() }
                }
            }
        } finally {
            EpgCache.onRequestFinished()
        }
    }
}
