package app.epg3

/** Helpers for the per-channel schedule lists that ChannelEpgRepository.filterAndSortEntries filters and sorts. */
object ProgramUtils {
    /**
     * One entry per programme: entries repeated under the same id and start (a cached list merged
     * with a fresh fetch) collapse to the first; the order is kept.
     */
    fun groupPrograms(programs: List<ProgramGuideSchedule>): List<ProgramGuideSchedule> =
        programs.distinctBy { it.id to ChannelEpgRepository.getStartTime(it) }
}

/** True when the entry spans a non-empty time window: its end lies after its start. */
val ProgramGuideSchedule.isWithinWindow: Boolean
    get() = ChannelEpgRepository.getEndTime(this) > ChannelEpgRepository.getStartTime(this)
