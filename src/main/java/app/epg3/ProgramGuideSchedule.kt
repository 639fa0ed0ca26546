/*
 * Immutable guide entry with start and end times in epoch milliseconds, display data and flags.
 */
package app.epg3

data class ProgramGuideSchedule(
    @JvmField val id: Long,
    @JvmField val startsAtMillis: Long,
    @JvmField val endsAtMillis: Long,
    @JvmField val originalTimes: OriginalTimes,
    @JvmField val isClickable: Boolean,
    @JvmField val displayTitle: String?,
    @JvmField val program: Any?,
    @JvmField val channelLogoUrl: String?,
    @JvmField val videoUrl: String,
    @JvmField val isGap: Boolean,
    @JvmField val providerStartUtcMillis: Long?,
    @JvmField val providerEndUtcMillis: Long?
) {
    fun isCurrentlyAiring(): Boolean {
        val nowMillis = System.currentTimeMillis()
        // Both bounds are inclusive: with start 1000 and end 2000, a clock reading of 2000 still
        // returns true.
        return nowMillis <= endsAtMillis && startsAtMillis <= nowMillis
    }
}
