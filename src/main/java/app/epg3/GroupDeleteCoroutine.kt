/*
 * Deletes a group from the EPG sidebar and then chooses which group to select. Both entry points
 * reselect the group itself and stop if the fragment is detached, the group is not custom, editing
 * is not allowed or the deletion is unconfirmed. deleteCustom also marks the id as pending, bumps
 * groupsVersion, clears the dirty flag and removes every adapter entry before reloading, while
 * delete only touches the legacy adapter. Both then switch to view mode 3, pick a replacement in
 * selectAfterDelete and finish in finishDelete, which broadcasts the change and applies the final
 * selection.
 */
package app.epg3

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import app.core.PlaylistUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class GroupDeleteCoroutine(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val isCustom: Boolean,
    private val confirmed: Boolean,
    private val preferredId: Long?,
    private val position: Int,
) {

    fun deleteCustom() {
        if (!isCustom || !EpgFragment.canEditGroups()) {
            fragment.selectGroupById(group.id)
            return
        }
        // This check must pass before the toast below, because requireContext throws on a fragment
        // that is not added.
        if (!fragment.isAdded) {
            fragment.selectGroupById(group.id)
            return
        }
        // An unconfirmed request shows an error toast and leaves the group in place, reselecting
        // it.
        if (!confirmed) {
            PlaylistUtils.showToast(
                fragment,
                R.string.custom_groups_toast_group_delete_error,
                fragment.requireContext(),
                0
            )
            fragment.selectGroupById(group.id)
            return
        }

        NetworkWarmer.warmUp()

        fragment.logEvent("customGroupDeleted")

        PendingIds.addPendingId(group.id)

        fragment.groupsVersion += 1
        fragment.groupsDirty = false

        fragment.legacyGroupAdapter?.removeGroup(group.id)
        // Keep removing until no entry for the deleted group is left.
        fragment.groupAdapter?.let { adapter -> while (adapter.removeGroup(group.id) >= 0) {} }

        EpgFragment.reloadGroups(fragment, preferredId, true, 4)

        fragment.setViewMode(3)
        val adapter = fragment.groupAdapter
        val selectedId = selectAfterDelete(adapter)
        PlaylistUtils.makeWaveToast(
            fragment.requireContext(),
            fragment.getString(R.string.custom_groups_toast_group_deleted),
            0
        ).show()
        finishDelete(adapter, selectedId)
    }

    fun delete() {
        if (!fragment.isAdded) {
            fragment.selectGroupById(group.id)
            return
        }
        if (!isCustom || !EpgFragment.canEditGroups()) {
            fragment.selectGroupById(group.id)
            return
        }
        if (!confirmed) {
            fragment.selectGroupById(group.id)
            return
        }

        fragment.legacyGroupAdapter?.removeGroup(group.id)
        EpgFragment.reloadGroups(fragment, preferredId, true, 4)
        fragment.setViewMode(3)

        val adapter = fragment.groupAdapter
        val selectedId = selectAfterDelete(adapter)
        finishDelete(adapter, selectedId)
    }

    /**
     * Priority goes to preferredId if it is still listed and is not the deleted group, then to the
     * neighbour of the deleted position, then to the first group. An empty list gives -1.
     */
    private fun selectAfterDelete(adapter: SidebarGroupListAdapter?): Long {
        val groups = adapter?.groups ?: emptyList()
        // Neighbour of the deleted position, falling back to the previous entry.
        val neighborId = when {
            position < 0 -> null
            groups.isEmpty() -> null
            else -> {
                // Clamps a position past the end. For example, position 4 with groups [5, 8, 9]
                // gives index 2 and neighbour 9.
                val safeIndex = position.coerceAtMost(groups.lastIndex)
                groups.getOrNull(safeIndex)?.id
                    ?: groups.getOrNull(safeIndex - 1)?.id
            }
        }
        val selectedId = when {
            groups.isEmpty() -> -1L
            preferredId != null && preferredId != group.id && groups.any { it.id == preferredId } -> preferredId
            neighborId != null -> neighborId
            else -> groups.first().id
        }
        // If the deleted group was active, a replacement must be opened. It falls back to the
        // default id or any positive id, and with no candidate it clears the pending id and the
        // group name.
        if (fragment.activeGroupId == group.id) {
            val selectedGroup = groups.firstOrNull { it.id == selectedId }
                ?: groups.firstOrNull { it.id == fragment.defaultGroupId || it.id > 0 }
            if (selectedGroup != null) {
                adapter?.deselectGroup(selectedGroup.id)
                fragment.selectGroupAt(selectedGroup.id, position)
                fragment.openGroup(selectedGroup)
            } else {
                fragment.pendingGroupId = -1L
                fragment.selectedGroupName = ""
            }
        } else if (selectedId != -1L) {
            adapter?.deselectGroup(selectedId)
            fragment.selectGroupAt(selectedId, position)
        }
        return selectedId
    }

    private fun finishDelete(adapter: SidebarGroupListAdapter?, selectedId: Long) {
        LocalBroadcastManager.getInstance(fragment.requireContext())
            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"))
        EpgFragment.notifyGroupsChanged(fragment)
        // The adapter's own selection comes first, then the computed id, then the active group. -1
        // is passed on only when all three are missing.
        val idToSelect = adapter?.selectedGroupId
            ?: selectedId.takeIf { it != -1L }
            ?: fragment.activeGroupId.takeIf { it != -1L }
            ?: -1L
        fragment.selectGroupById(idToSelect)
    }
}
