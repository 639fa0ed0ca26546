/*
 * Reacts to a group list update by choosing between a full guide reload, a cleared selection with
 * a fresh group load, or nothing; every path requires restored to be true.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

class EpgGroupsUpdateCallback(private val restored: Boolean, private val fragment: EpgFragment, private val groupId: Long, private val forceReload: Boolean, private val changed: Boolean) : (List<*>, List<*>) -> Unit {

    override fun invoke(oldList: List<*>, newList: List<*>) {
        if (restored) {
            // A pending reload takes priority and ends the callback before any other check.
            if (fragment.hasPendingReload) {
                fragment.handlePendingReload()
                return
            }
            val savedId = fragment.selectedGroupId
            // Example: groupId 5 and savedId 7 give true; groupId 5 and savedId 5, or either value
            // 0, give false.
            val valid = (groupId > 0L) && (savedId > 0L) && (savedId != groupId)
            val forceReloadCheck = forceReload && changed && (fragment.selectedGroupId == groupId)
            if (valid || forceReloadCheck || fragment.needsGroupReload(fragment.selectedGroupId)) {
                fragment.resetGuide()
                // 0 and 1 are the first two view modes; others do nothing here
                when (fragment.viewMode.ordinal) {
                    0 -> fragment.reloadAll(fragment.displayDate)
                    1 -> fragment.reloadGroup(fragment.selectedGroupId, -1L, fragment.displayDate)
                }
            } else if (newList.isEmpty()) {
                // The value -1 is passed to selectGroup before playlistId is reassigned to the
                // active playlist.
                var playlistId = -1L
                fragment.selectGroup(playlistId)
                fragment.selectedGroupName = ""
                fragment.isGroupSelected = false
                playlistId = fragment.sessionManager.getActivePlaylistId()
                if (fragment.canLoadPlaylist(playlistId)) {
                    fragment.setUiState(LoadingState)
                    fragment.loadGroups(playlistId, emptyList())
                } else {
                    fragment.setUiState(ErrorState(fragment.getString(R.string.error_aucun_groupe_live_visible)))
                }
            }
        }
    }
}
