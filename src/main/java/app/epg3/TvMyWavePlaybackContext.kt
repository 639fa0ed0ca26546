/*
 * Holds user, playlist and group ids, an optional group name and an optional channel id to focus.
 */
package app.epg3

data class TvMyWavePlaybackContext(
        val userId: Long,
        val channelPlaylistId: Long,
        val groupPlaylistId: Long,
        val groupId: Long,
        val groupName: String?,
        val isCustomGroupContext: Boolean,
        val focusChannelId: String?,
)
