/*
 * Copies one logo URL per channel, taken from its first schedule, into the shared in-memory
 * snapshot cache and records the write time in the expiry cache.
 */
package app.epg3

class CacheWarmupTask(
    private val entries: Map<String, List<ProgramGuideSchedule>>,
    private val session: CacheWriteToken
) {
    operator fun invoke() {
        for ((channelKey, schedules) in entries) {
            val logoUrl = schedules.firstOrNull()?.channelLogoUrl ?: continue
            synchronized(EpgCache.snapshotLock) {
                // Checked under the lock, so a session invalidated meanwhile writes nothing, and
                // existing entries are never overwritten.
                if (EpgCache.isSnapshotValid(session)) {
                    if (EpgCache.memorySnapshotCache.get(channelKey) == null) {
                        EpgCache.memorySnapshotCache.put(channelKey, logoUrl)
                        EpgCache.expiryCache.put(channelKey, System.currentTimeMillis())
                    }
                }
            }
        }
    }
}
