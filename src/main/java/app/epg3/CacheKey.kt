package app.epg3

import app.date.CalendarDate

/**
 * Equality covers every field, so any differing field keys a separate entry.
 */
data class CacheKey(
    val playlistId: Long,
    val groupId: Long,
    val date: CalendarDate,
    val offsetMinutes: Int,
    val extraEndOfDayHours: Int,
)
