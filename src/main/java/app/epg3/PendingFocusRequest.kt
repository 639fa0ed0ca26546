/*
 * Holds a queued focus request for a group's channel, with its reason, timing and attempt count.
 */
package app.epg3

data class PendingFocusRequest(
    val groupId: Long,
    val channelId: String?,
    val playlistId: Long,
    val reason: String,
    val groupPlaylistId: Long,
    val requestFocus: Boolean,
    val startedAt: Long,
    val lastAttemptAt: Long,
    val attemptCount: Int
)
