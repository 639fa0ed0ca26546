package app.epg3

/**
 * Carries a group id, a playlist id and a channel id together as one value.
 */
data class IntegratedMenuGuideReturn(
    val groupId: Long,
    val playlistId: Long,
    val channelId: String
)
