/*
 * Bundles one guide update's channels, schedule lists keyed by string, its date and a ChannelInfo
 * request key.
 */
package app.epg3

import org.threeten.bp.LocalDate


data class DeferredProgramGuideUpdate(
    val channels: List<ProgramGuideChannel?>,
    val schedules: Map<String, List<ProgramGuideSchedule?>?>,
    val date: LocalDate,
    val requestKey: ChannelInfo
)
