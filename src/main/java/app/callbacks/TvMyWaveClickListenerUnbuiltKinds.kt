// Kinds of TvMyWaveClickListener whose recovered bodies cannot compile here (they read members another version of TvMyWaveFragment has); set apart as they are, out of the build.
// TvMyWaveFragment builds kind 2 (playlistQuickSwitchButton) and kind 3 (the sports tab), so these kinds are reached; kind 2's body reads canSwitchPlaylist, resetPlaylistState, switchPlaylist, requestCounter, needsReload, pendingSection, pendingGroup, sectionCache, groupCache and a CustomGroupItem runnable, kind 3's a reloadContent(force, clear), that the tree's TvMyWaveFragment doesn't have, so they stay here.
package app.callbacks

import android.view.View
import app.sync3.GroupSyncScheduler
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class TvMyWaveClickListenerUnbuiltKinds(private val fragment: TvMyWaveFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            2 -> {
                if (!fragment.canSwitchPlaylist()) return
                // Playlists with id -1 are never offered as switch targets.
                val candidates = fragment.playlists.filter { it.playlistId != -1L }
                if (candidates.isEmpty()) {
                    fragment.resetPlaylistState()
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                // With one candidate it switches directly, without enqueuing a sync or posting a
                // task.
                if (candidates.size == 1) {
                    val target = candidates.first().playlistId
                    fragment.switchPlaylist(target)
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                // A pending id comes first, so repeated presses step on from the last chosen
                // playlist rather than the still-active one.
                val currentId = fragment.selectedPlaylistId.takeIf { it != -1L }
                    ?: fragment.sessionManager.getActivePlaylistId()
                val currentIndex = candidates.indexOfFirst { it.playlistId == currentId }
                // Cycles with wraparound: with 3 candidates, index 2 moves to 0. An unknown
                // current id starts at the first.
                val nextPlaylist = if (currentIndex >= 0) {
                    candidates[(currentIndex + 1) % candidates.size]
                } else {
                    candidates[0]
                }
                val userId = fragment.sessionManager.getActiveUserId()
                // Without an active user it stops before any state is changed.
                if (userId == -1L) {
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                fragment.requestCounter++
                val requestId = ++fragment.sessionRequestCounter
                fragment.needsReload = true
                fragment.pendingSection = null
                fragment.pendingGroup = null
                // Pending state and caches are cleared before switchPlaylist, so they hold nothing
                // from the previous playlist.
                fragment.sectionCache.clear()
                fragment.groupCache.clear()
                fragment.selectedPlaylistId = nextPlaylist.playlistId
                fragment.switchPlaylist(nextPlaylist.playlistId)
                fragment.playlistQuickSwitchButton.requestFocus()
                GroupSyncScheduler.enqueueSync(fragment.requireContext().applicationContext, userId, nextPlaylist.playlistId)
                fragment.mainHandler.post(
                    CustomGroupItem(
                        fragment,
                        requestId,
                        userId,
                        nextPlaylist,
                        0,
                    )
                )
            }
            3 -> fragment.reloadContent(force = true, clear = true)
        }
    }
}
