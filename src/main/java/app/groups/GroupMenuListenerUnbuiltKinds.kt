// The group menu's parts (GroupMenuListener) whose recovered code cannot compile here: set apart as it is, out of the build.
// ParentalLockCallback builds GroupMenuListener for the guide's and the films screen's group-menu requests (LockFragmentCallback type 0 / other), so onResult is reached. The guide branch (type 0) opens only when EpgFragment.isGroupMenuEnabled(), a static check the tree's EpgFragment doesn't have and that the tree shows nowhere (the films twin is FilmsActivity.isGroupMenuUnlocked, an instance flag set by its PIN unlock; the guide has no unlock state), so it stays here with its check. Both branches list the lock entry under SyncRequest.label(context), which SyncRequest doesn't have (no lock / unlock entry label among the resources), and whose click (GroupMenuClickListener) is set apart too, so the films branch's label line stays here as well.
package app.groups

import android.app.AlertDialog
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.epg3.GroupDismissListener
import app.epg3.GroupMenuClickListener
import app.epg3.LockFragmentCallback
import app.sync.SyncRequest

class GroupMenuListenerUnbuiltKinds(
    private val action: LockFragmentCallback,
) {
    fun onResult(syncRequest: SyncRequest) {
        when (action.type) {
            0 -> { // EPG
                val epgFragment = action.host as EpgFragment
                val actionPlaylistId = action.playlistId
                val sessionId = action.sessionId
                val groupEntity = action.group as GroupEntity
                // The menu opens only if the request and session ids captured with the action are
                // still current. Otherwise it returns silently.
                if (epgFragment.groupMenuRequests.isCurrent(actionPlaylistId)) {
                    val sessionManager = epgFragment.sessionManager
                    if (sessionManager.currentSessionId() == sessionId && epgFragment.isAdded && EpgFragment.isGroupMenuEnabled()) {
                        val pgid = epgFragment.groupPlaylistId(groupEntity)
                        var hasMultipleGroups = false
                        val gAdapter = epgFragment.groupAdapter
                        // The order entry needs at least two groups with positive ids in this
                        // group's playlist. A pgid of -1 counts groups from any playlist. Counting
                        // stops at two, and a group with a non-positive id never gets the entry.
                        if (groupEntity.id > 0 && gAdapter != null) {
                            var count = 0
                            for (item in gAdapter.groups) {
                                if (item.id > 0 && (pgid == -1L || item.playlistId == pgid)) {
                                    count++
                                    if (count > 1) {
                                        hasMultipleGroups = true
                                        break
                                    }
                                }
                            }
                        }
                        val items: MutableList<CharSequence> = ArrayList<CharSequence>()
                        items.add(epgFragment.getString(R.string.btn_renommer))
                        items.add(
                            epgFragment.getString(R.string.prefs_epg_action_buttons_mode_hidden)
                        )
                        // Each index is taken before its optional add, so the click listener can
                        // map tapped positions back to actions. -1 marks an entry that is absent.
                        // Positions 0 and 1 are fixed. For a custom group with siblings, delete is
                        // 2, order is 3 and sync is 4. For a lone non-custom group, sync is 2.
                        val deleteIndex = if (groupEntity.isCustom) items.size else -1
                        if (groupEntity.isCustom) {
                            items.add(epgFragment.getString(R.string.custom_groups_action_delete))
                        }
                        val orderIndex = if (hasMultipleGroups) items.size else -1
                        if (hasMultipleGroups) {
                            items.add(epgFragment.getString(R.string.group_order_title))
                        }
                        // The sync entry is always added last, so its index equals the list size
                        // before the add.
                        val syncIndex = items.size
                        items.add(syncRequest.label(epgFragment.requireActivity()))
                        // The trailing listener argument is 0 here and 1 in the films branch.
                        val dialog = DialogUtils.create(
                            AlertDialog.Builder(
                                DialogUtils.themedContext(0, epgFragment.requireContext()),
                                R.style.AlertDialogTheme
                            )
                                .setTitle(epgFragment.groupTitle(groupEntity))
                                .setItems(
                                    items.toTypedArray<CharSequence?>(),
                                    GroupMenuClickListener(
                                        epgFragment,
                                        groupEntity,
                                        deleteIndex,
                                        orderIndex,
                                        syncIndex,
                                        syncRequest,
                                        pgid,
                                        0
                                    )
                                )
                                .setNegativeButton(R.string.text_annuler, null),
                            null
                        )
                        DialogUtils.onDismiss(
                            dialog,
                            GroupDismissListener(
                                epgFragment,
                                groupEntity,
                                2
                            )
                        )
                        epgFragment.onGroupMenuShown()
                        dialog.show()
                        return
                    }
                    return
                }
                return
            }

            else -> {}
        }
    }

    fun filmsLockEntry(filmsActivity: FilmsActivity, items2: MutableList<CharSequence>, syncRequest: SyncRequest) {
                    items2.add(syncRequest.label(filmsActivity))
    }
}
