package app.epg3

import android.widget.Toast
import app.groups.ParentalFilter
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.a_2

/**
 * Each instance runs one step chosen by stateIndex, and every step uses the same playlistId.
 */
class EpgRefreshTask5(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val playlistId: Long,
) {

    // The state dispatch method.
    suspend fun run(): Any? {
        // Indices 0 to 7 each map to one step. Any other index, including a negative one, rebuilds
        // the group list.
        when (stateIndex) {
            0 ->
                {
                    return ensureSession()
                }
            1 ->
                {
                    val db = fragment.database
                    return db.groupDao().getAllGroups(playlistId)
                }
            2 ->
                {
                    val db = fragment.database
                    val currentUser = fragment.bitrateSample
                    return ParentalFilter.create(db, playlistId, currentUser, false, false)
                }
            3 ->
                {
                    val db = fragment.database
                    return db.playlistDao().getPlaylistInfo(playlistId)
                }
            4 ->
                {
                    return epgUrl()
                }
            5 ->
                {
                    fragment.sidebarAdapter?.deselectGroup(playlistId)
                    return Unit
                }
            6 ->
                {
                    val db = fragment.database
                    return db.playlistDao().findByKey(playlistId)
                }
            7 ->
                {
                    return refreshEpg()
                }
            else -> return rebuildGroupList()
        }
    }

    private fun ensureSession() {
        // The toast appears only when playlistId equals invalidSessionId. Otherwise this step does
        // nothing and run returns Unit.
        if (playlistId == fragment.invalidSessionId) {
            a_2.v(fragment, R.string.toast_erreur_de_session_utilisateur, fragment.requireContext(), Toast.LENGTH_SHORT)
        }
    }

    private fun epgUrl(): String? {
        // Any exception from the lookup returns null instead of propagating.
        return try {
            fragment.database.playlistDao().findByKey(playlistId)?.epgUrl
        } catch (e: Exception) {
            null
        }
    }

    private fun refreshEpg() {
        // Only the session's active playlist is refreshed.
        if (fragment.sessionManager.activePlaylistId == playlistId) {
            fragment.refreshEpg()
        }
    }

    private fun rebuildGroupList() {
        // This is captured once, and the saved selection and the list are later compared against
        // this value.
        val selectedGroupAtStart = fragment.selectedGroupId
        // Stop if the fragment is not attached, because requireContext below would throw.
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }

        val adapter = fragment.sidebarAdapter ?: return

        val baseList = adapter.groups
        var finalList = baseList.toList()
        var targetPlaylist = playlistId

        // A failure here is swallowed. The adapter is then built from the list as it stood,
        // without the virtual group.
        try {
            val stateInfo = fragment.lastGroupSelection()
            // The saved selection's playlist is used only if it still refers to the group selected
            // at start.
            targetPlaylist = if (stateInfo != null && stateInfo.groupId == selectedGroupAtStart) {
                stateInfo.playlistId.toLong()
            } else {
                playlistId
            }

            if (fragment.isVirtualGroupSelected(null) || EpgFragment.isVirtualGroupEnabled(targetPlaylist, fragment)) {
                // The virtual group is prepended only when the selected group is not already
                // listed.
                if (finalList.none { it.id == selectedGroupAtStart }) {
                    finalList = listOf(fragment.buildVirtualGroup(targetPlaylist)) + finalList
                }
            }
        } catch (ignored: Exception) {
        }

        fragment.paneAdapter = GroupListAdapter2(
            fragment.requireContext(),
            fragment,
            finalList.toList(),
            EpgGroupAction(fragment, 8),
            EpgFragmentAction(fragment, 10),
            EpgGroupAction(fragment, 9),
            EpgGroupAction(fragment, 10),
            1280,
        )

        fragment.paneRecyclerView?.adapter = fragment.paneAdapter
        fragment.showLoading(false)

        val selectGroup = fragment.preferSavedGroup || fragment.shouldRestoreGroup()
        val selectedId = fragment.findInitialGroupId(finalList, selectGroup)

        // A value of -1 means no initial group was found, so the selection is cleared.
        if (selectedId != -1L) {
            fragment.paneAdapter?.deselectGroup(selectedId)
        } else {
            fragment.paneAdapter?.setSelection(null, null)
        }

        finalList.size
        if (fragment.scrollToTopPending) {
            fragment.scrollGroupsTo(0)
        }
    }
}
