package app.epg3

class CacheWarmupTask(
    private val entries: Map<String, List<ProgramGuideSchedule>>,
    private val session: CacheWriteToken
) {
    operator fun invoke() {
        for ((channelKey, schedules) in entries) {
            // Channels with no schedules or no logo URL are skipped.
            val logoUrl = schedules.firstOrNull()?.channelLogoUrl ?: continue
            synchronized(EpgCache.usageLock) {
                // The validity check and the writes share one lock, and existing entries are never
                // overwritten.
                if (EpgCache.isSnapshotValid(session)) {
                    if (EpgCache.snapshotCache.get(channelKey) == null) {
                        EpgCache.snapshotCache.put(channelKey, logoUrl)
                        EpgCache.expiryCache.put(channelKey, System.currentTimeMillis())
                    }
                }
            }
        }
    }
}
