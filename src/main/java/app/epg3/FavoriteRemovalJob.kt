package app.epg3

import android.content.Context
import app.playback.PlaybackParams
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList

private suspend fun EpgFragment.removeFavorite(playlistId: Long, channelRef: PlaybackParams, scope: FavoritesPanelScope, cachedChannels: ArrayList<EpgItem>, pageIndex: Int, channelLabel: String, favTypeId: Long, channel: ChaineTVEntity, context: Context, channelKey: String) {
    // Deletion runs on the IO dispatcher.
    val deleted = withContext(Dispatchers.IO) { deleteFavorite(scope, favTypeId, channel, context) }
    // If playback moved elsewhere during the delete, only the panel is refreshed; no toast,
    // fallback switch or state revert happens.
    if (!isCurrentPlayback(playlistId, channelRef)) {
        if (!EpgFragment.isReleased()) refreshFavoritesPanel(scope)
        return
    }
    if (deleted) {
        favoriteChannels = favoriteChannels.filter { EpgFragment.favoriteKeyOf(it) != channelKey }
        if (isPlaying(channelRef)) {
            val fallback = when {
                // With no cached channels the switch gets a null target.
                cachedChannels.isEmpty() -> null
                else -> {
                    // A positive actualChannelId wins; otherwise the ID is parsed from the
                    // channelId string.
                    val channelId = channelRef.actualChannelId.takeIf { it > 0 } ?: EpgFragment.parseChannelId(channelRef.channelId)
                    val itemPlaylistId = channelRef.playlistId.takeIf { it != -1L } ?: EpgFragment.parsePlaylistId(channelRef.channelId)
                    // Match by channel ID (and playlist ID when known), else take the channel at the current page index
                    cachedChannels.firstOrNull { item ->
                         item.channel.id == channelId && (itemPlaylistId == null || itemPlaylistId == -1L || item.channel.sourceId == itemPlaylistId)
                    }?.channel 
                    ?: cachedChannels.getOrNull(pageIndex.coerceIn(0, cachedChannels.lastIndex))?.channel
                }
            }
            EpgFragment.switchToChannel(this, scope, fallback, cachedChannels)
        }
        showToast(R.string.item_removed_from_favorites, channelLabel)
        refreshFavoritesUi()
        // A failing reload is ignored; the removal already succeeded.
        runCatching { reloadFavorites(true) }
    } else {
        showToast(R.string.toast_error_removing_favorite, null)
        revertFavoriteState(channelRef)
    }
}
