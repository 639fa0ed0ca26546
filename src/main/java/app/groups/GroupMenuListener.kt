/*
 * Shows the group context menu when a result arrives, either over the EPG fragment (type 0) or
 * over the films screen (any other type). The call is dropped if the activity is finishing or the
 * lifecycle is not resumed. A SyncRequest is then built from the edit flag, the result and the
 * lock state. Each branch checks that the playlist and session ids captured in the action are
 * still current. It then counts the groups in the visible adapter to decide whether a reorder
 * entry appears, and builds a list whose optional entries shift the indices handed to
 * GroupMenuClickListener. A dismiss listener is attached and the host is notified before the
 * dialog is shown.
 */
package app.groups

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.epg3.GroupDismissListener
import app.epg3.GroupReloadDismissListener
import app.epg3.GroupMenuClickListener
import app.epg3.FilmsGroupActionTask
import app.epg3.LockFragmentCallback
import app.sync.SyncRequest
import account.ResultListener
import app.http.BitrateSample

class GroupMenuListener(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val action: LockFragmentCallback,
    private val isEditable: Boolean,
    private val groupPolicy: BitrateSample,
    private val userId: Long,
    private val playlistId: Long
) : ResultListener {

    override fun onResult(isActive: Boolean) {
        // States are ordered DESTROYED < INITIALIZED < CREATED < STARTED < RESUMED, so any state
        // short of RESUMED returns here. For example, a STARTED but paused screen shows no menu.
        if (activity.isFinishing || (lifecycleOwner.lifecycle as LifecycleRegistry).currentState.compareTo(
                Lifecycle.State.RESUMED) < 0
        ) {
            return
        }

        // Built once before branching so both hosts use the same request for the sync label and
        // the click listener. The third argument is groupPolicy's lock state for this user and
        // playlist.
        val syncRequest = SyncRequest(
            isEditable,
            isActive,
            groupPolicy.isGroupLocked(userId, playlistId)
        )

        // Type 0 is the guide. Any other type casts the host to FilmsActivity, so a mismatched
        // host throws ClassCastException.
        when (action.type) {
            0 -> { // EPG
                val epgFragment = action.host as EpgFragment
                // The playlist id is checked against groupMenuRequests and the session id against
                // the session manager below.
                val actionPlaylistId = action.playlistId
                val sessionId = action.sessionId
                val groupEntity = action.group as GroupEntity
                // The menu opens only if the request and session ids captured with the action are
                // still current. Otherwise it returns silently.
                if (epgFragment.groupMenuRequests.isCurrent(actionPlaylistId)) {
                    val sessionManager = epgFragment.sessionManager
                    // Beyond the id checks, the fragment must still be added and the group menu
                    // must be enabled.
                    if (sessionManager.currentSessionId() == sessionId && epgFragment.isAdded && EpgFragment.isGroupMenuEnabled()) {
                        // A pgid of -1 disables the playlist filter, so every positive-id group in
                        // the adapter counts toward the reorder check.
                        val pgid = epgFragment.groupPlaylistId(groupEntity)
                        var hasMultipleGroups = false
                        val gAdapter = epgFragment.currentGroupAdapter
                        // Reordering is offered only for a group with a positive id when at least
                        // two positive-id groups share its playlist, and the loop stops at the
                        // second match. Example: adapter ids [-1, 5, 7] with pgid -1 give count 2
                        // and hasMultipleGroups true. A group with id 0 or less never gets the
                        // entry.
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
                        // Each optional index is read from items.size before its entry is added,
                        // so it matches the final position or is -1 when absent. Example: a custom
                        // group with siblings gets delete 2, order 3, sync 4. A non-custom group
                        // without siblings gets delete -1, order -1, sync 2.
                        val deleteIndex = if (groupEntity.isCustom) items.size else -1
                        if (groupEntity.isCustom) {
                            items.add(epgFragment.getString(R.string.custom_groups_action_delete))
                        }
                        val orderIndex = if (hasMultipleGroups) items.size else -1
                        if (hasMultipleGroups) {
                            items.add(epgFragment.getString(R.string.group_order_title))
                        }
                        val syncIndex = items.size
                        items.add(syncRequest.label(epgFragment.requireActivity()))
                        // The builder uses a themed wrapper of the fragment's context. The
                        // negative button has a null listener, so it only closes the dialog.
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
                        // The dismiss listener is registered before show, so it covers every way
                        // the dialog closes.
                        DialogUtils.onDismiss(
                            dialog,
                            GroupDismissListener(
                                epgFragment,
                                groupEntity,
                                2
                            )
                        )
                        // The host is notified just before show, while the checks above still
                        // hold.
                        epgFragment.onGroupMenuShown()
                        dialog.show()
                        return
                    }
                    // Reached when the session changed, the fragment is detached or the menu is
                    // disabled.
                    return
                }
                // Reached when the captured playlist id is no longer current.
                return
            }

            else -> {
                val filmsActivity = action.host as FilmsActivity
                val actionPlaylistId = action.playlistId
                // In this branch the action's sessionId is held as groupId and compared with the
                // current session.
                val groupId = action.sessionId
                val groupEntity2 = action.group as GroupEntity
                // The playlist must still be current on the activity's clock and the session must
                // match, or nothing is shown.
                if (filmsActivity.clock.isCurrent(actionPlaylistId) && filmsActivity.sessionManager.currentSessionId() == groupId) {
                    // A locked group menu does not open; an unlock request carrying the menu title
                    // and a FilmsGroupActionTask is made instead, and this call ends.
                    if (!filmsActivity.isGroupMenuUnlocked()) {
                        filmsActivity.requestUnlock(
                            filmsActivity.getString(R.string.menu_gestion_des_groupes),
                            FilmsGroupActionTask(filmsActivity, groupEntity2, 10),
                            null
                        )
                        return
                    }
                    val groupPlaylistId = filmsActivity.groupPlaylistId(groupEntity2)
                    var deleteIndex2: Int
                    var hasMultipleGroups2: Boolean = false
                    val gAdapter2 = filmsActivity.filmsAdapter
                    // Same counting rule as the guide branch, but over displayItems and skipping
                    // null entries.
                    if (groupEntity2.getId() > 0 && gAdapter2 != null) {
                        var count2 = 0
                        for (item2 in gAdapter2.displayItems) {
                            if (item2 != null && item2.getId() > 0 &&
                                (groupPlaylistId == -1L || item2.getPlaylistId() == groupPlaylistId)
                            ) {
                                count2++
                                if (count2 > 1) {
                                    hasMultipleGroups2 = true
                                    break
                                }
                            }
                        }
                    }
                    val items2: MutableList<CharSequence> = ArrayList<CharSequence>()
                    items2.add(filmsActivity.getString(R.string.btn_renommer))
                    items2.add(
                        filmsActivity.getString(R.string.prefs_epg_action_buttons_mode_hidden)
                    )
                    // Indices follow the same shifting scheme as the guide branch, so
                    // GroupMenuClickListener sees matching positions.
                    deleteIndex2 = if (groupEntity2.isCustom()) items2.size else -1
                    if (groupEntity2.isCustom()) {
                        items2.add(filmsActivity.getString(R.string.custom_groups_action_delete))
                    }
                    val orderIndex2: Int = if (hasMultipleGroups2) items2.size else -1
                    if (hasMultipleGroups2) {
                        items2.add(filmsActivity.getString(R.string.group_order_title))
                    }
                    val syncIndex2 = items2.size
                    items2.add(syncRequest.label(filmsActivity))
                    // Unlike the guide branch, the builder takes the activity itself as its
                    // context.
                    val dialog2 = DialogUtils.create(
                        AlertDialog.Builder(filmsActivity, R.style.AlertDialogTheme)
                            .setTitle(filmsActivity.groupTitle(groupEntity2))
                            .setItems(
                                items2.toTypedArray(),
                                GroupMenuClickListener(
                                    filmsActivity,
                                    groupEntity2,
                                    deleteIndex2,
                                    orderIndex2,
                                    syncIndex2,
                                    syncRequest,
                                    groupPlaylistId,
                                    1
                                )
                            )
                            .setNegativeButton(R.string.text_annuler, null),
                        null
                    )
                    // The films screen attaches GroupReloadDismissListener rather than
                    // GroupDismissListener.
                    DialogUtils.onDismiss(
                        dialog2,
                        GroupReloadDismissListener(
                            filmsActivity,
                            groupEntity2,
                            2
                        )
                    )
                    // As in the guide branch, the host is notified right before the dialog
                    // appears.
                    filmsActivity.onGroupMenuShown()
                    dialog2.show()
                    return
                }
                return
            }
        }
    }
}
