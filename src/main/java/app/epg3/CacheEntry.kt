/*
 * Holds one cache record: schedules kept only through a WeakReference, so the garbage collector
 * may reclaim them, plus the write token, storage time and weight.
 */
package app.epg3

import java.lang.ref.WeakReference

// ════════════════════════════════════════════════════════════════════════
//  Data model
// ════════════════════════════════════════════════════════════════════════

data class CacheEntry(
    @JvmField val schedules:  WeakReference<List<ProgramGuideSchedule>>,
    @JvmField val token:     CacheWriteToken,
    @JvmField val storedAt:  Long,
    @JvmField val weight:    Int
) {
    override fun toString(): String =
        "Entry(schedules=$schedules, token=$token, storedAt=$storedAt, weight=$weight)"
}
