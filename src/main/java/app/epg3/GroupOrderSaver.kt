/*
 * Completes a group reorder on the EPG fragment. If the fragment is detached it only finishes; if
 * the order cannot be edited it leaves reorder mode; if saving failed it leaves reorder mode and
 * shows an error toast. Otherwise it applies the new order, refreshes the group views, restores
 * the selection and announces the change with a local broadcast. Every path ends by calling
 * finishGroupReorder with the same playlist id.
 */
package app.epg3

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import app.core.AppUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class GroupOrderSaver(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val persistedAndSelectedOrder: Boolean,
    private val orderSaved: Boolean,
    private val reorderedGroups: ArrayList<GroupEntity>,
    private val previousSelectedGroupId: Long,
) {
    suspend fun invoke() {
        if (!fragment.isAdded) {
            fragment.finishGroupReorder(playlistId)
            return
        }
        if (!persistedAndSelectedOrder || !EpgFragment.isGroupOrderEditable()) {
            fragment.exitReorderMode(true)
            fragment.finishGroupReorder(playlistId)
            return
        }
        if (!orderSaved) {
            fragment.exitReorderMode(true)
            kotlin.collections.unsigned.CommonHelpers.toastFragmentString(
                fragment,
                R.string.toast_erreur_sauvegarde_ordre,
                fragment.requireContext(),
                0
            )
            fragment.finishGroupReorder(playlistId)
            return
        }
        // Each group's order becomes its list position, so the first group gets 0 and the third
        // gets 2.
        reorderedGroups.forEachIndexed { index, group -> group.order = index }
        val context = fragment.context
        val menuLayout = context?.let { AppUtils.getGroupMenuLayout(it) }
        // With the grouped-by-playlist layout, the groups are marked not loaded and the reload
        // counter is bumped instead of being pushed straight into the adapter; a null context
        // counts as the other layout.
        if (menuLayout == "grouped_by_playlist") {
            fragment.groupsReloadCounter += 1
            fragment.groupsLoaded = false
        } else {
            fragment.groupsAdapter?.setGroups(reorderedGroups)
            EpgFragment.reloadGroups(fragment, playlistId, true, 4)
        }
        fragment.exitReorderMode(false)
        val selectedId = previousSelectedGroupId
        if (playlistId > 0) {
            // -1 means no group was selected, so the playlist is deselected and opened whole; for
            // playlist ids of zero or less, nothing is reselected.
            if (selectedId != -1L) {
                fragment.playlistGroupsAdapter?.selectGroup(selectedId, playlistId)
                fragment.openGroup(selectedId, playlistId, null, 0)
            } else {
                fragment.playlistGroupsAdapter?.deselectGroup(playlistId)
                fragment.openPlaylist(playlistId, null)
            }
        }
        fragment.updateGroupsView(1)
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"))
        EpgFragment.onGroupOrderChanged(fragment)
        fragment.let { it.finishGroupReorder(playlistId) }
    }
}
