// The group menu's lock entry (GroupMenuClickListener, which == copyOption, both kinds), whose recovered bodies cannot compile here: set apart as they are, out of the build.
// GroupMenuListener builds kind 0 (guide) and kind 1 (films) with the entry's index as copyOption, so these bodies are reached; they hand the group's SyncRequest to DialogUtils.onPrepare with a DialogCallback(fragment, 22) / FilmsUiTask(activity, 12), classes and a member that exist nowhere in the tree (no call site shows what those kinds do), so they stay here, kind 0's inside the group-editing check that encloses it in the listener. The listener that stays ignores the entry.
package app.epg3

import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import app.sync.SyncRequest

class GroupMenuClickListenerUnbuiltKinds(
    val owner: Any,
    val entity: GroupEntity,
    val deleteOption: Int,
    val reorderOption: Int,
    val copyOption: Int,
    val resultHandler: SyncRequest,
    val playlistId: Long,
    val kind: Int,
) {
    fun onClick(which: Int) {
        val copy = copyOption
        when (kind) {
            0 -> {
                val fragment = owner as EpgFragment
                if (EpgFragment.isGroupEditingAllowed()) {
                    val group = entity
                    if (which == copy) {
                        val context = fragment.requireActivity()
                        val lifecycleOwner = fragment.viewLifecycleOwner
                        val activePlaylist = fragment.sessionManager.getActiveUserId()
                        val groupId = group.id
                        val groupName = fragment.groupDisplayName(group)
                        val qc = DialogCallback(fragment, 22)
                        val mc = EpgGroupRunnable(fragment, group, 2)
                        // Both the active playlist and this listener's playlistId are passed; they
                        // need not be equal.
                        DialogUtils.onPrepare(
                            context,
                            lifecycleOwner,
                            resultHandler,
                            activePlaylist,
                            playlistId,
                            groupId,
                            groupName,
                            qc,
                            mc,
                        )
                    }
                }
                return
            }

            else -> {
                val activity = owner as FilmsActivity
                val group = entity
                if (which == copy) {
                    val activePlaylist = activity.playlistSession.getActiveUserId()
                    val groupId = group.id
                    val groupName = activity.groupDisplayName(group)
                    val pc = FilmsUiTask(activity, 12)
                    val lifecycleOwner = activity
                    // The activity serves as both the context and the lifecycle owner.
                    val dc = GroupTask(2, playlistId, lifecycleOwner, group)
                    DialogUtils.onPrepare(
                        lifecycleOwner,
                        lifecycleOwner,
                        resultHandler,
                        activePlaylist,
                        playlistId,
                        groupId,
                        groupName,
                        pc,
                        dc,
                    )
                }
                return
            }
        }
    }
}
