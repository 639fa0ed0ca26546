/*
 * Data-class key: two entries match when id, playlist and type match.
 */
package app.content

data class CustomGroupEntryKey(
    val contentId: Long,
    val playlistId: Long,
    val contentType: String
)
