package app.epg3

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import app.callbacks.SportsEpgLoader
import app.expand.LongPressScroller
import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import app.sync.SyncRequest
import coroutines.CoroutineLauncher

/**
 * Handles a choice in a group's context menu, where kind 0 means the owner is an EpgFragment and
 * any other kind means a FilmsActivity. Indexes 0 and 1 are fixed choices, while the delete,
 * reorder and copy indexes come from the constructor. Rename, index 1, delete and reorder form one
 * exclusive chain. Copy is tested on its own, so an index matching both copy and another choice
 * runs both. For the guide, each action rechecks EpgFragment.isGroupEditingAllowed and works on
 * fragment state. For films, each action is passed to an activity method. Copy goes through
 * DialogUtils.onPrepare with the SyncRequest, the playlistId and callbacks specific to the owner.
 */
class GroupMenuClickListener(
    val owner: Any,
    val entity: GroupEntity,
    val deleteOption: Int,
    val reorderOption: Int,
    val copyOption: Int,
    val resultHandler: SyncRequest,
    val playlistId: Long,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val copy = copyOption
        val reorder = reorderOption
        val delete = deleteOption
        when (kind) {
            0 -> {
                val fragment = owner as EpgFragment
                // When editing is not allowed, nothing in the guide branch runs, copy included.
                if (EpgFragment.isGroupEditingAllowed()) {
                    val group = entity
                    if (which == 0) {
                        // isAdded is checked first because requireContext below throws when the
                        // fragment is not attached.
                        if (fragment.isAdded && EpgFragment.isGroupEditingAllowed()) {
                            val themedContext = DialogUtils.themedContext(0, fragment.requireContext())
                            val view = LayoutInflater.from(themedContext).inflate(R.layout.dialog_group_rename_input, null)
                            // The lookup is nullable, so if the view lacks this id the hint, text
                            // and selection calls are skipped.
                            val text: EditText? = view.findViewById(R.id.dialogRenameEditText)
                            val currentName = fragment.groupDisplayName(group)
                            text?.setHint(fragment.getString(R.string.custom_groups_dialog_name_hint))
                            text?.setText(currentName)
                            // Puts the cursor after the last character; for example, a 6-character
                            // name sets the selection to index 6.
                            text?.setSelection(currentName.length)
                            // The positive button has no listener of its own. The show listener
                            // (DialogControlsWiringListener mode 3) reaches the dialog through this ref,
                            // which must be filled before show(), and wires the button to
                            // DialogActionClickListener type 0 (the rename).
                            val dialogRef = Ref.ObjectRef<AlertDialog>()
                            val renameDialog = DialogUtils.create(
                                AlertDialog.Builder(themedContext, R.style.AlertDialogTheme)
                                    .setTitle(fragment.getString(R.string.dialog_renommer_le_groupe)).setView(view)
                                    .setNegativeButton(R.string.text_annuler, null)
                                    .setPositiveButton(R.string.btn_renommer, null),
                                app.sports.DialogControlsWiringListener(fragment, dialogRef, text, currentName, group, 3),
                            )
                            dialogRef.element = renameDialog
                            // The rename dialog gets GroupDismissListener mode 0 as its dismiss
                            // callback, while the delete dialog uses mode 1.
                            DialogUtils.setDismissCallback(renameDialog, GroupDismissListener(fragment, group, 0))
                            // Both dialogs in this listener call this hook before show().
                            fragment.beforeDialogShown()
                            dialogRef.element.show()
                        }
                    } else if (which == 1) {
                        // Only groups with a positive id take this action; ids of 0 or below are
                        // ignored.
                        if (fragment.isAdded && group.id > 0L && EpgFragment.isGroupEditingAllowed()) {
                            val activePlaylist = fragment.sessionManager.getActiveUserId()
                            // If the active id is -1, no progress is shown and no loader starts.
                            if (activePlaylist != -1L) {
                                fragment.showProgress()
                                // The selected id and the group's row are read here and handed to
                                // the loader. With no current adapter, the selection is null and
                                // the position is -1.
                                val guideAdapter = fragment.currentGroupAdapter
                                val selectedGroupId = guideAdapter?.selectedGroupId
                                val position = guideAdapter?.indexOfGroup(group.id) ?: -1
                                val scope = kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment)
                                // Runs SportsEpgLoader on Dispatchers.IO inside the scope taken
                                // from the fragment.
                                CoroutineLauncher.launch(
                                    scope,
                                    Dispatchers.IO,
                                    SportsEpgLoader(
                                        fragment,
                                        activePlaylist,
                                        group,
                                        selectedGroupId,
                                        position,
                                    ),
                                    2,
                                )
                            }
                        }
                    } else if (which == delete) {
                        // Deletion also needs the group to be custom, on top of the positive id
                        // and the editing check.
                        if (fragment.isAdded && group.isCustom && group.id > 0L && EpgFragment.isGroupEditingAllowed()) {
                            val themedContext = DialogUtils.themedContext(0, fragment.requireContext())
                            // Confirmation goes to MultiDialogClickListener mode 16 on the
                            // positive button; no show listener is passed here, unlike rename.
                            val deleteDialog: Dialog = DialogUtils.create(
                                AlertDialog.Builder(themedContext, R.style.AlertDialogTheme)
                                    .setTitle(R.string.custom_groups_action_delete)
                                    .setMessage(R.string.custom_groups_dialog_delete_confirm)
                                    .setNegativeButton(R.string.text_annuler, null)
                                    .setPositiveButton(
                                        R.string.dialog_action_delete,
                                        androidx.media3.ui.MultiDialogClickListener(fragment, group, 16),
                                    ),
                                null,
                            )
                            DialogUtils.setDismissCallback(deleteDialog, GroupDismissListener(fragment, group, 1))
                            fragment.beforeDialogShown()
                            deleteDialog.show()
                        }
                    } else if (which == reorder) {
                        if (EpgFragment.isGroupEditingAllowed()) {
                            val adapter = fragment.currentGroupAdapter
                            if (adapter != null) {
                                val recyclerView = fragment.currentGroupRecyclerView
                                if (recyclerView != null && group.id > 0L) {
                                    // A value of -1 lets groups from every playlist count as
                                    // movable; any other value limits the count to that playlist.
                                    val groupPlaylistId = fragment.groupPlaylistId(group)
                                    // Reordering only makes sense with at least two movable groups
                                    val movable = adapter.groups.count {
                                        // For example, with playlist 5 and groups (id 3, playlist
                                        // 5), (id 0, playlist 5) and (id 8, playlist 7), only the
                                        // first counts, so movable is 1 and reorder mode is not
                                        // entered.
                                        it.id > 0L && (groupPlaylistId == -1L || it.playlistId == groupPlaylistId)
                                    }
                                    if (movable > 1) {
                                        // The snapshot is a copy of the current order, stored with
                                        // the moved group's id and playlist as the fragment's
                                        // reorder state before the flag is set.
                                        fragment.reorderSnapshot = adapter.groups.toList()
                                        fragment.reorderGroupId = group.id
                                        fragment.reorderPlaylistId = groupPlaylistId
                                        fragment.isReorderMode = true
                                        // The previous scroller is detached before a new
                                        // LongPressScroller replaces it, so the old one does not
                                        // stay attached.
                                        fragment.reorderScroller?.detach()
                                        fragment.reorderScroller = LongPressScroller(recyclerView)
                                        val id = group.id
                                        // With a known playlist, both the selection and the
                                        // focused row index are looked up within that playlist;
                                        // otherwise they come from the adapter's full list.
                                        if (groupPlaylistId != -1L) {
                                            adapter.selectGroup(groupPlaylistId, id)
                                            fragment.focusGroupRow(recyclerView, adapter.indexOfGroupInPlaylist(groupPlaylistId, group.id))
                                        } else {
                                            adapter.setSelection(null, id)
                                            fragment.focusGroupRow(recyclerView, adapter.indexOfGroup(group.id))
                                        }
                                        // A help toast about the reorder shortcuts is shown when
                                        // reorder mode starts.
                                        kotlin.collections.unsigned.CommonHelpers.toastFragmentString(
                                            fragment,
                                            R.string.help_reorder_boundary_shortcuts,
                                            fragment.requireContext(),
                                            0,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // This check sits outside the else-if chain, so copy also runs when its index
                    // equals 0, 1, delete or reorder.
                    if (which == copy) {
                        val context = fragment.requireActivity()
                        val lifecycleOwner = fragment.viewLifecycleOwner
                        val activePlaylist = fragment.sessionManager.getActiveUserId()
                        val groupId = group.id
                        val groupName = fragment.groupDisplayName(group)
                        // For the guide, onPrepare gets DialogCallback mode 22 and
                        // EpgGroupRunnable mode 2 as its two callbacks.
                        val qc = DialogCallback(fragment, 22)
                        val mc = EpgGroupRunnable(fragment, group, 2)
                        // Sends both the session's active id and the constructor's playlistId,
                        // together with the group id and display name.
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
                // The films branch has no editing-permission or attachment check of its own; each
                // choice is handled by an activity method.
                val activity = owner as FilmsActivity
                val group = entity
                if (which == 0) {
                    activity.showRenameGroupDialog(group)
                } else if (which == 1) {
                    activity.toggleGroupVisibility(group)
                } else if (which == delete) {
                    activity.showDeleteGroupDialog(group)
                } else if (which == reorder) {
                    activity.reorderGroup(group)
                }
                // As in the guide branch, copy is tested separately from the chain above.
                if (which == copy) {
                    val activePlaylist = activity.playlistSession.getActiveUserId()
                    val groupId = group.id
                    val groupName = activity.groupDisplayName(group)
                    // FilmsUiTask mode 12 and GroupTask mode 2 take the place of the guide's two
                    // callbacks.
                    val pc = FilmsUiTask(activity, 12)
                    // The activity serves as both the context and the lifecycle owner passed to
                    // onPrepare.
                    val lifecycleOwner = activity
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
