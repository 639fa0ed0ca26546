/*
 * Handles every button of the group management screen through one onClick that branches on the
 * actionId fixed at construction. Each branch reads or changes state kept on the activity, such as
 * the selected-only flag, the group filter and the search view, then hands the work to activity
 * methods. The two filter branches change that state first, then refresh the selection bar and
 * rerun the search with the current query so the list matches. Group creation opens a dialog whose
 * chosen type and scope go to CustomGroupDialogCallback.
 */
package app.callbacks2

import androidx.lifecycle.lifecycleScope
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import app.content.StandardGroup
import app.core.PlaylistUtils
import ui.DialogUtils
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

// actionId selects which button of the group management screen this listener serves.
internal class GroupActionClickListener(
    private val activity: CustomGroupManagementActivity,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            // A click does nothing while the select-all-filtered button is disabled; the same
            // guard is used for the filter buttons below.
            0 -> if (activity.selectAllFilteredButton.isEnabled) {
                activity.onSelectAllFiltered()
            }
            1 -> {
                val userId = activity.sessionManager.getActiveUserId()
                val playlistId = activity.sessionManager.getActivePlaylistId()
                // The value -1 means no active user or playlist, and both must be set, otherwise
                // only a toast is shown.
                if (userId != -1L && playlistId != -1L) {
                    val currentType = activity.currentType
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_custom_group_editor, null)
                    val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
                    val typeSection = dialogView.findViewById<View>(R.id.layoutDialogTypeSection)
                    val typeGroup = dialogView.findViewById<RadioGroup>(R.id.rgDialogGroupType)
                    val scopeSection = dialogView.findViewById<View>(R.id.layoutDialogScopeSection)
                    val scopeGroup = dialogView.findViewById<RadioGroup>(R.id.rgDialogScope)
                    // The name field is hidden, so this dialog only asks for a group type and a
                    // scope.
                    inputLayout.visibility = View.GONE
                    typeSection.visibility = View.VISIBLE
                    scopeSection.visibility = View.VISIBLE
                    // For example, currentType "SERIE" preselects the series button, while any
                    // value other than "LIVE" or "SERIE" preselects movies.
                    val defaultTypeId = when (currentType) {
                        "LIVE" -> R.id.rbDialogTypeLive
                        "SERIE" -> R.id.rbDialogTypeSeries
                        else -> R.id.rbDialogTypeMovies
                    }
                    typeGroup.check(defaultTypeId)
                    scopeGroup.check(R.id.rbDialogScopeAll)

                    val builder = DialogUtils.createBuilder(activity)
                    builder.setTitle(R.string.custom_groups_button_create)
                    // Neither button gets a listener here; the radio groups, current type and ids
                    // are handed to CustomGroupDialogCallback through showDialog instead.
                    val dialogBuilder = builder.setView(dialogView)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.custom_groups_tutorial_next, null)
                    CustomGroupManagementActivity.showDialog(
                        dialogBuilder,
                        CustomGroupDialogCallback(activity, typeGroup, currentType, scopeGroup, userId, playlistId)
                    ).show()
                } else {
                    PlaylistUtils.makeToast(activity, R.string.toast_playlist_not_selected, Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val selected = activity.findSelectedGroup()
                if (selected != null) {
                    val userId = activity.sessionManager.getActiveUserId()
                    val playlistId = activity.sessionManager.getActivePlaylistId()
                    // The group's own type is used when present; a null type falls back to the
                    // screen's current type.
                    activity.showRenameDialog(userId, playlistId, selected.group.type ?: activity.currentType, selected)
                } else {
                    // With nothing selected, a toast asks to select a group of the current type.
                    activity.showSelectGroupToast(activity.currentType)
                }
            }
            3 -> {
                val selected = activity.findSelectedGroup()
                if (selected != null) {
                    activity.confirmDeleteGroup(selected)
                } else {
                    // With nothing selected, a toast asks to select a group of the current type.
                    activity.showSelectGroupToast(activity.currentType)
                }
            }
            4 -> {
                activity.showPaletteDialog()
            }
            5 -> if (activity.filterSelectedButton.isEnabled) {
                // Turning selected-only on clears the search text and any group filter; turning it
                // off leaves both as they are.
                activity.showSelectedOnly = !activity.showSelectedOnly
                if (activity.showSelectedOnly) {
                    // Passing false sets the text without submitting it, so the search is started
                    // explicitly below instead.
                    activity.searchView.setQuery("", false)
                    activity.searchView.clearFocus()
                    if (activity.filterGroupId != null) {
                        activity.filterGroupId = null
                        activity.filterGroupName = null
                    }
                }
                activity.refreshSelectionBar()
                // After the clear above, this query is empty whenever selected-only was just
                // turned on.
                val currentQuery = activity.searchView.query?.toString().orEmpty()
                activity.search(currentQuery, false)
            }
            6 -> if (activity.groupFilterButton.isEnabled) {
                @Suppress("UNCHECKED_CAST")
                val groups = activity.filterGroupsByType[activity.currentType] as List<StandardGroup>? ?: emptyList<StandardGroup>()
                if (groups.isEmpty()) {
                    PlaylistUtils.makeToast(activity, R.string.custom_groups_filter_no_groups, Toast.LENGTH_SHORT).show()
                    return
                }
                // Labels and ids are parallel lists, and index 0 is the clear entry with a null
                // id.
                val labels = ArrayList<CharSequence>()
                val ids = ArrayList<Long?>()
                labels.add(activity.getString(R.string.custom_groups_filter_clear))
                ids.add(null)
                groups.forEach { group ->
                    val playlist = group.playlistName?.takeIf { it.isNotBlank() }
                        ?: activity.getString(R.string.custom_groups_playlist_filter_unknown)
                    val label = when {
                        // A negative count uses the format without a count. For example, count -1
                        // shows only the name and playlist, while count 0 still shows 0.
                        group.count < 0 -> activity.getString(R.string.custom_groups_filter_group_option_remote_format, group.name, playlist)
                        else -> activity.getString(R.string.custom_groups_filter_group_option_format, group.name, playlist, group.count)
                    }
                    labels.add(label)
                    ids.add(group.id)
                }
                // With no filter set, indexOf(null) finds index 0, the clear entry. An id missing
                // from the list gives -1, so no item is preselected.
                val selectedIndex = ids.indexOf(activity.filterGroupId)
                val builder = DialogUtils.createBuilder(activity)
                builder.setTitle(R.string.custom_groups_filter_dialog_title)
                builder.setSingleChoiceItems(labels.toTypedArray<CharSequence>(), selectedIndex) { dialog, which ->
                    dialog.dismiss()
                    val newFilterId = ids.getOrNull(which)
                    // Picking the entry that is already active only closes the dialog, without
                    // refreshing or searching.
                    if (activity.filterGroupId != newFilterId) {
                        activity.filterGroupId = newFilterId
                        activity.refreshSelectionBar()
                        val query = activity.searchView.query?.toString().orEmpty()
                        activity.search(query, false)
                    }
                }
                val cancelBuilder = builder.setNegativeButton(android.R.string.cancel, null)
                CustomGroupManagementActivity.showDialog(cancelBuilder, null).show()
            }
            7 -> {
                val userId = activity.sessionManager.getActiveUserId()
                // Only the user id is checked here, not the playlist id.
                if (userId == -1L) {
                    PlaylistUtils.makeToast(activity, R.string.toast_aucune_session_utilisateur_playlist_active, Toast.LENGTH_SHORT).show()
                } else {
                    // GroupManagementCoroutine kind 1 is started in the activity's lifecycleScope.
                    coroutines.CoroutineLauncher.launch(
                        activity.lifecycleScope,
                        null,
                        { GroupManagementCoroutine(1, activity, userId).invoke() },
                        3
                    )
                }
            }
            8 -> {
                // Actions 8, 9 and 10 toggle the LIVE, VOD and SERIE sections.
                activity.toggleSection("LIVE")
            }
            9 -> {
                activity.toggleSection("VOD")
            }
            10 -> {
                activity.toggleSection("SERIE")
            }
            else -> {
                // Any other action id shows the keyboard for the clicked view.
                activity.showKeyboard(v)
            }
        }
    }
}
