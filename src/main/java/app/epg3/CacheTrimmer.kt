package app.epg3

/**
 * Drops up to a quarter of the hot EPG cache entries (unparseable keys, entries
 * past their TTL, or entries for past dates whose group is not pending) and
 * clears their per-key state. Always resets the prefetch flag when done.
 */
internal object CacheTrimmer {

    fun trim() {
        try {
            val keysToRemove = ArrayList<String>()

            val nowMs = System.currentTimeMillis()
            val today = org.threeten.bp.LocalDate.now()

            // Pick and evict candidates while holding the cache lock.
            synchronized(EpgCache.cacheLock) {

                val snapshot = EpgCache.hotCache.snapshot()
                val keys = snapshot.keys.toList()
                // Drops a quarter of the keys, at least one: 10 keys give 2, 3 keys give 1.
                val toDrop = (keys.size / 4).coerceAtLeast(1)

                for (k in keys) {
                    // A key with no recorded access counts as accessed at time 0, so it ages out.
                    val lastAccess = EpgCache.timestamps[k] ?: 0L
                    val parsed = EpgCache.parseCacheKey(k)
                    // Keys that cannot be parsed are always dropped.
                    if (parsed == null) {
                        keysToRemove += k
                    } else {
                        val aged = (nowMs - lastAccess) > EpgCache.maxAgeFor(parsed.date)
                        val past = parsed.date.isBefore(today) && !EpgCache.pendingKeys.contains(k)
                        if (aged || past) keysToRemove += k
                    }
                    // Scanning stops once the quota is reached, so later candidates stay until the
                    // next trim.
                    if (keysToRemove.size >= toDrop) break
                }
                for (k in keysToRemove) {
                    EpgCache.hotCache.remove(k)
                    EpgCache.timestamps.remove(k)
                    EpgCache.activeKeys.remove(k)
                }
            }

            // Returning here still runs the finally block that resets the prefetch flag.
            if (keysToRemove.isEmpty()) return

            // Clear per-key state outside the lock.
            for (k in keysToRemove) {
                EpgCache.stateSubjects.remove(k)
                EpgCache.refreshingKeys.remove(k)
            }
        } finally {
            EpgCache.prefetchStarted.set(false)
        }
    }
}
