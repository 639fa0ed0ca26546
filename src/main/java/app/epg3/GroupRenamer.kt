/*
 * Applies the outcome of a group rename to the fragment. A detached fragment, a failed permission
 * check or an unsuccessful rename each stop early. On success the new custom name goes into both
 * group adapters, the row and lists are refreshed, a toast is shown and a local broadcast is sent.
 * Every path ends with clearRenamePending(groupId), so pending state never outlives this call.
 */
package app.epg3

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.PlaylistUtils.makeWaveToast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers

/**
 * Tâche de renommage de groupe : applique le nouveau
 * nom aux deux adaptateurs, recharge l'UI et nettoie l'état pending.
 */
internal class GroupRenamer(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val checkPermission: Boolean,
    private val success: Boolean,
    private val newName: String
) {
    suspend fun run() {
        // requireContext is used further down and throws when the fragment is detached, so only
        // the pending state is cleared here.
        if (!fragment.isAdded) {
            fragment.clearRenamePending(groupId)
            return
        }
        // Both the caller's flag and the static permission check must allow the rename.
        if (!checkPermission || !EpgFragment.hasRenamePermission()) {
            fragment.clearRenamePending(groupId)
            return
        }
        if (!success) {
            // The failure is reported with a string resource before the pending state is cleared.
            CommonHelpers.toastFragmentString(fragment, R.string.error_erreur_lors_du_renommage, fragment.requireContext(), 0)
            fragment.clearRenamePending(groupId)
            return
        }

        val newName = newName
        val adapter = fragment.groupAdapter
        if (adapter != null) {
            val index = adapter.indexOfGroup(groupId)
            val group = adapter.getGroup(index)
            // The name is set and the row notified only when getGroup returns a group for the
            // looked-up index.
            if (group != null) {
                group.customName = newName
                adapter.notifyItemChanged(index)
            }
        }

        EpgFragment.updateGroupRow(fragment, groupId, true, 4)

        val channelAdapter = fragment.channelGroupAdapter
        if (channelAdapter != null) {
            val index = channelAdapter.indexOfGroup(groupId)
            val group = channelAdapter.getGroup(index)
            if (group != null) {
                group.customName = newName
                channelAdapter.notifyItemChanged(index)
            }
        }

        fragment.updateGroupState(1)
        // The displayed current name changes only when the renamed group is the rename target.
        if (fragment.renameTargetId == groupId) {
            fragment.currentGroupName = newName
        }
        fragment.refreshGroupList(groupId, null)
        makeWaveToast(
            fragment.requireContext(),
            fragment.getString(R.string.ui_groupe_renomm_avec_succs),
            0
        ).show()
        LocalBroadcastManager
            .getInstance(fragment.requireContext())
            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
        fragment.reloadGroupsUi()
        // Cleared last, after every UI update has been issued.
        fragment.clearRenamePending(groupId)
    }
}
