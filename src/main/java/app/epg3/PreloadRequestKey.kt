/*
 * Keys a preload by playlist, group and date; data-class equality makes equal triples the same
 * key.
 */
package app.epg3

import org.threeten.bp.LocalDate

internal data class PreloadRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: LocalDate
)
