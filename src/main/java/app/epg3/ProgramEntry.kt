package app.epg3

/**
 * One program cell of the guide: the shown window of a program on a channel, with the times the
 * provider gave. Gap entries (isGap) fill stretches without a program.
 */
data class ProgramEntry(
    @JvmField val id: Long,
    @JvmField val startsAtMillis: Long,
    @JvmField val endsAtMillis: Long,
    @JvmField val originalTimes: OriginalTimes,
    @JvmField val isGap: Boolean,
    @JvmField val displayTitle: String?,
    @JvmField val providerStartUtcMillis: Long?,
    @JvmField val providerEndUtcMillis: Long?,
    @JvmField val videoUrl: String,
    @JvmField val dropCoverage: Boolean,
    @JvmField val channelLogoUrl: String?,
    @JvmField val program: SimpleProgram?
)
