/*
 * Forwards a channel id and time window to fetchPrograms, moving the id first; a null result
 * passes through unchanged.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgFragment.loadEpg(
                                         startMillis: Long,
                                         endMillis: Long,
                                         selectedTvgIdChaine:Int
): List<ProgramGuideSchedule>? {
    return fetchPrograms(selectedTvgIdChaine,startMillis,endMillis)
}
