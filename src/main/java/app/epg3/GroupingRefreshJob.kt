/*
 * Applies a finished channel regrouping to the fragment, but only while its view exists and the
 * same playlist is still open. If a sync is running or the catalog store for the playlist has
 * changed, it only sets changed and returns.
 */
package app.epg3

import stalker.CatalogRegistry
import stalker.PlaylistStore
import app.core.AppUtils
import app.util.PlaylistSync
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import java.util.ArrayList
import kotlin.jvm.internal.Ref

private fun EpgFragment.refreshGrouping(playlistId: Long, channelId: Long, store: PlaylistStore, changed: Ref.BooleanRef, previousChannels: ArrayList<ChaineTVEntity>, channels: List<ChaineTVEntity>, grouped: Map<Long, List<ChaineTVEntity>>) {
    if (!isAdded || isDetached || view == null) return
    if (sessionManager.currentPlaylistId() != playlistId) return
    if (PlaylistSync.isRunning() || CatalogRegistry.find(playlistId) != store) {
        changed.element = true
        return
    }
    val isFav = sessionManager.currentChannelId() == channelId
    // If the current channel matches and the channel list has changed, the channels are reloaded;
    // if the list is unchanged, only the group counts are updated.
    if (isFav && previousChannels != channels) {
        reloadChannels(channelId, true) { onChannelsReloaded(channelId) }
    } else if (isFav) {
        groupAdapter?.setCounts(grouped)
    }
    val menuLayout = context?.let { AppUtils.getGroupMenuLayout(it) }
    if ("grouped_by_playlist" == menuLayout) {
        groupMenuGeneration++
        groupMenuDirty = true
        rebuildGroupMenu(false)
    }
}
