package app.epg3

import android.content.Context
import app.playback.PlaybackParams
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

private suspend fun EpgFragment.removeFavorite(playlistId: Long, channelRef: PlaybackParams, scope: FavoritesPanelScope, cachedChannels: ArrayList<EpgItem>, pageIndex: Int, channelLabel: String, favTypeId: Long, channel: ChaineTVEntity, context: Context, channelKey: String) {
    // Deletion runs on the IO dispatcher.
    val deleted = withContext(Dispatchers.IO) { deleteFavorite(scope, favTypeId, channel, context) }
    // If playback moved elsewhere during the delete, only the panel is refreshed; no toast,
    // fallback switch or state revert happens.
    if (!isFavoritesEpochCurrent(playlistId, channelRef)) {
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

/**
 * The coroutine block that the favourite delete action (PopupOptionClickListener action 0) hands
 * to CoroutineLauncher.launch: it runs [removeFavorite] with the values captured at the tap. The
 * first value is the favourites epoch taken at the tap, which the removal checks before it touches
 * the screen. The last constructor argument is the unused completion slot of that call shape.
 */
class FavoriteRemovalJob(
    private val fragment: EpgFragment,
    private val epoch: Long,
    private val channelRef: PlaybackParams,
    private val scope: FavoritesPanelScope,
    private val cachedChannels: List<EpgItem>,
    private val pageIndex: Int,
    private val channelLabel: String,
    private val favTypeId: Long,
    private val channel: ChaineTVEntity,
    private val context: Context,
    private val channelKey: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : Function2<Any?, Any?, Any?> {
    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        val block: suspend () -> Unit = {
            fragment.removeFavorite(epoch, channelRef, scope, ArrayList(cachedChannels), pageIndex, channelLabel, favTypeId, channel, context, channelKey)
        }
        @Suppress("UNCHECKED_CAST")
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }
}
