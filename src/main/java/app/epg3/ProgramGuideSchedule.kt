package app.epg3

data class ProgramGuideSchedule(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: Any?,
    val channelLogoUrl: String?,
    val videoUrl: String,
    val isGap: Boolean,
    val providerStartUtcMillis: Long?,
    val providerEndUtcMillis: Long?
) {
    /**
     * Both bounds are inclusive, so a schedule counts as airing at exactly its start and end
     * millisecond.
     */
    fun isCurrentlyAiring(): Boolean {
        val nowMillis = System.currentTimeMillis()
        return nowMillis <= endsAtMillis && startsAtMillis <= nowMillis
    }
}
