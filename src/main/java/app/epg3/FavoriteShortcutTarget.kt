/*
 * Holds what a favorite-channel shortcut needs: the playback request, plus the user, playlist,
 * channel id and channel name it belongs to.
 */
package app.epg3

import app.playback.PlaybackParams

data class FavoriteShortcutTarget(
    val request: PlaybackParams,
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelName: String
) {
    override fun toString(): String =
        "IntegratedFavoriteShortcutTarget(request=" + request + ", userId=" + userId + ", playlistId=" + playlistId +
            ", channelId=" + channelId + ", channelName=" + channelName + ")"
}
