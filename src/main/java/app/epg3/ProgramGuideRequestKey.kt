package app.epg3

import app.calendar.CalendarDate

/**
 * Two requests are equal only when all four fields, including extraEndOfDayHours, match.
 */
data class ProgramGuideRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: CalendarDate,
    val extraEndOfDayHours: Int
)
