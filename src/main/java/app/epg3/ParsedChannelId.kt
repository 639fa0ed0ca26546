/*
 * Holds a playlist id and a local id, either possibly null.
 */
package app.epg3

data class ParsedChannelId(
    val playlistId: Long?,
    val localId: Int?
)
