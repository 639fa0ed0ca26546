package app.epg3

import java.lang.ref.WeakReference

// ════════════════════════════════════════════════════════════════════════
//  Data model
// ════════════════════════════════════════════════════════════════════════

data class CacheEntry(
    val schedules:  WeakReference<List<Programme>>,
    val token:     CacheWriteToken,
    val storedAt:  Long,
    val weight:    Int
) {
    /**
     * This prints the WeakReference object itself, not the schedule list it refers to.
     */
    override fun toString(): String =
        "Entry(schedules=$schedules, token=$token, storedAt=$storedAt, weight=$weight)"
}
