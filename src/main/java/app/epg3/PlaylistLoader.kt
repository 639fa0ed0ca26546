/*
 * Finds the playlist to show for a channel and hands the results to EpgSyncLambda on the main
 * thread. It first searches the channel's own playlists by id, then looks the id up in the
 * database.
 */
package app.epg3

import android.widget.Button
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistLoader(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val playlistId: Long,
    private val mode: Int,
    private val showDetails: Boolean,
    private val button: Button
) {
    suspend fun run(scope: CoroutineScope) {
        val favorites = fragment.getPlaylistsForChannel(channelId)
        var target = favorites.firstOrNull { it.playlistId == playlistId }
        // The database is queried only when the id is not -1. A failed lookup leaves target null.
        if (target == null && playlistId != -1L) {
            target = runCatching {
                fragment.database.playlistDao().findByKey(playlistId)
            }.getOrNull()
        }
        withContext(
            Dispatchers.Main,
            EpgSyncLambda(fragment, mode, favorites, showDetails, target, button)
        )
    }
}
