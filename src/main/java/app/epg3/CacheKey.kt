/*
 * Data class whose equality and hashing cover all five fields together.
 */
package app.epg3

import org.threeten.bp.LocalDate


data class CacheKey(
    val playlistId: Long,
    val groupId: Long,
    val date: LocalDate,
    val offsetMinutes: Int,
    val extraEndOfDayHours: Int,
)
