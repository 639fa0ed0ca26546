package app.epg3

/**
 * Data-class equality makes requests with the same playlist, group and date compare equal.
 */
internal data class PreloadRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: CalendarDate
)
