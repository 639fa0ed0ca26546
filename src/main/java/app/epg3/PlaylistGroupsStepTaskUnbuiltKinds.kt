// Kinds of PlaylistGroupsStepTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment

/**
 * Runs one step chosen by stateIndex. Step 3 reads the playlist info from the database, step 5
 * calls deselectGroup on the sidebar adapter with the playlist id, and any other index rebuilds
 * the group pane.
 */
class PlaylistGroupsStepTaskUnbuiltKinds(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val playlistId: Long,
) {

    /**
     * The result is the DAO result for step 3 and Unit for the other steps, since rebuildGroupList
     * returns Unit as well.
     */
    suspend fun run(): Any? {
        when (stateIndex) {
            3 ->
                {
                    val db = fragment.database
                    return db.playlistDao().getPlaylistInfo(playlistId)
                }
            5 ->
                {
                    fragment.sidebarAdapter?.deselectGroup(playlistId)
                    return Unit
                }
            else -> return rebuildGroupList()
        }
    }

    private fun rebuildGroupList() {
        // The selected group is captured before anything else. Both the saved-selection match and
        // the virtual-group test then use the selection as it was when the rebuild began.
        val selectedGroupAtStart = fragment.selectedGroupId
        // A fragment that is not added or is detached gets nothing built. The same holds when
        // there is no sidebar adapter.
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }

        val adapter = fragment.sidebarAdapter ?: return

        val baseList = adapter.groups
        // toList copies the adapter's groups, so prepending a virtual group below leaves
        // adapter.groups unchanged.
        var finalList = baseList.toList()
        var targetPlaylist = playlistId

        // Any exception in this block is swallowed. The pane is then built from finalList as it
        // stood at that point.
        try {
            val stateInfo = fragment.lastGroupSelection()
            // The saved selection's playlist is used only when the saved group is the group
            // selected at start. For example, a saved group 12 with group 12 selected uses the
            // saved playlist, while a selection of 15 falls back to playlistId.
            targetPlaylist = if (stateInfo != null && stateInfo.groupId == selectedGroupAtStart) {
                stateInfo.playlistId.toLong()
            } else {
                playlistId
            }

            // The virtual group is put first only when it is selected or enabled for the target
            // playlist, and only when no group in the list already has the selected id, so it is
            // never added twice.
            if (fragment.isVirtualGroupSelected(null) || EpgFragment.isVirtualGroupEnabled(targetPlaylist, fragment)) {
                if (finalList.none { it.id == selectedGroupAtStart }) {
                    finalList = listOf(fragment.buildVirtualGroup(targetPlaylist)) + finalList
                }
            }
        } catch (ignored: Exception) {
        }

        // Each rebuild replaces the pane adapter with a new one built on another copy of the list.
        fragment.paneAdapter = SidebarGroupListAdapter(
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

        // findInitialGroupId gives -1 when no group is picked, and then the selection is cleared
        // with setSelection(null, null).
        val selectGroup = fragment.preferSavedGroup || fragment.shouldRestoreGroup()
        val selectedId = fragment.findInitialGroupId(finalList, selectGroup)

        if (selectedId != -1L) {
            fragment.paneAdapter?.deselectGroup(selectedId)
        } else {
            fragment.paneAdapter?.setSelection(null, null)
        }

        finalList.size
        // The group list is scrolled back to the first row only when a scroll to the top is
        // pending.
        if (fragment.scrollToTopPending) {
            fragment.scrollGroupsTo(0)
        }
    }
}
