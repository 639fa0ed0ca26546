/*
 * Value key for cached EPG data, scoped to user, playlist, channel and tvg id, with data-class
 * equality and hashing.
 */
package app.epg3

data class EpgCacheKey(
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val tvgId: String?
) {
    /**
     * The printed form starts with "Key" rather than the class name.
     */
    override fun toString(): String =
        "Key(userId=$userId, playlistId=$playlistId, channelId=$channelId, tvgId=$tvgId)"
}
