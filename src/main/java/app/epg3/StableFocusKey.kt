package app.epg3

/**
 * Stable grid focus key.
 */
data class StableFocusKey(
    val itemType: Int,
    val playlistId: Long,
    val groupId: Long?
)
