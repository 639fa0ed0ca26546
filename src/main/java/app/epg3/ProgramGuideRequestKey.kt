/*
 * Request key whose data-class equality and hash cover playlist, group, date and extra end-of-day
 * hours.
 */
package app.epg3

import org.threeten.bp.LocalDate


data class ProgramGuideRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: LocalDate,
    val extraEndOfDayHours: Int
)
