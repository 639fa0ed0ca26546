/*
 * Turns a click on a rename or edit dialog's button, or on a program guide cell, into one action
 * chosen by the integer type code. The five constructor arguments are kept as untyped fields and
 * cast back inside onClick, so each slot's meaning depends on the type. Type 2, for example, keeps
 * the edit text in group and the dialog in source. The rename branches check the trimmed text
 * first; an empty name or an unchanged name shows a toast and leaves the dialog open.
 */
package app.epg3

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.lifecycle.lifecycleScope

import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R



import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.core.PlaylistUtils
import java.util.UUID
import jsonutil.JsonUtils
import org.json.JSONObject


class DialogActionClickListener private constructor(
    @JvmField val type: Int,
    @JvmField val instance: Any?,
    @JvmField val group: Any?,
    @JvmField val source: Any?,
    @JvmField val label: Any?,
    @JvmField val payload: Any?
) : View.OnClickListener {

    /**
     * Builds the FilmsActivity rename listener (type 1), placing the dialog in the group slot and
     * the edit text in the source slot.
     */
    constructor(
        context: FilmsActivity?,
        editText: EditText?,
        oldName: String?,
        role: GroupEntity?,
        dialog: AlertDialog?
    ) : this(1, context, dialog, editText, oldName, role)

    /**
     * Generic form used for types 0, 2 and 3; the caller must pass objects matching the casts of
     * the chosen branch, or onClick throws a ClassCastException.
     */
    constructor(
        instance: Any?,
        group: Any?,
        source: Any?,
        label: String?,
        payload: Any?,
        type: Int
    ) : this(type, instance, group, source, label, payload)

    /**
     * Builds the list editor listener (type 4); a null JSONObject means a new list is being
     * created.
     */
    constructor(
        source: EditText?,
        instance: PrivaViaLibraryDialogFragment?,
        group: JSONObject?,
        label: CheckBox?,
        payload: androidx.appcompat.app.AlertDialog?
    ) : this(4, instance, group, source, label, payload)

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val fragment = instance as EpgFragment
                val dialogRef = group as Ref.ObjectRef<*>
                val editText = source as EditText?
                val oriName = label as String?
                val role = payload as GroupEntity
                // When editing is not allowed, the click only closes the dialog and leaves the
                // name unchanged.
                if (!EpgFragment.isEditingAllowed()) {
                    // The dialog is a lateinit value captured by the caller.
                    val dialog = dialogRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                    (dialog as AlertDialog).dismiss()
                } else {
                    // A missing edit text or null text is treated as an empty name, so it ends in
                    // the empty-name toast.
                    val newName = editText?.text?.toString()?.trim() ?: ""
                    if (newName.isBlank()) {
                        kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, R.string.toast_le_nom_ne_peut,
                            fragment.requireContext(), 0)
                    } else if (newName == oriName) {
                        kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment,
                            R.string.toast_le_nouveau_nom_est_identique_a_lancien, fragment.requireContext(), 0)
                    } else {
                        val groupId = role.id
                        // These conditions are checked again here, so a detached fragment, an id
                        // of zero or less, or a revoked permission skips the rename. The dialog is
                        // still dismissed in that case.
                        if (fragment.isAdded && groupId > 0L && EpgFragment.isEditingAllowed()) {
                            fragment.showProgress()
                            val lifecycleScope = fragment.viewLifecycleOwner.lifecycleScope
                            // The rename runs on the IO dispatcher inside the view lifecycle
                            // scope, so it is cancelled if the fragment's view is destroyed first.
                            lifecycleScope.launch(Dispatchers.IO) {
                                fragment.renameGroup(groupId, newName)
                            }
                        }
                        val dialog = dialogRef.element
                            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                        (dialog as AlertDialog).dismiss()
                    }
                }
            }
            1 -> {
                val activity = instance as FilmsActivity
                val editText = source as EditText?
                val oriName = label as String?
                val role = payload as GroupEntity
                val dialog = group as AlertDialog
                var newName = ""
                // Without an edit text or text, newName stays empty and the empty-name toast is
                // shown.
                if (editText != null && editText.text != null) {
                    newName = kotlin.collections.unsigned.CommonHelpers.trimmedText(editText)
                }
                if (newName.isEmpty()) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_le_nom_ne_peut, activity, 0)
                } else if (newName == oriName) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(activity, R.string.toast_le_nouveau_nom_est_identique_a_lancien,
                        activity, 0)
                } else {
                    // The rename is called directly on the click thread, and the dialog is
                    // dismissed only after it returns.
                    activity.renameGroup(role.id, newName)
                    dialog.dismiss()
                }
            }
            2 -> {
                val fragment = instance as GroupListFragment
                val editText = group as TextInputEditText?
                val dialog = source as androidx.appcompat.app.AlertDialog
                val oriName = label as String?
                val role = payload as GroupItem
                // With no edit text there is nothing to read, so the dialog closes without any
                // change.
                if (editText == null) {
                    dialog.dismiss()
                    return
                }
                var trimmed = ""
                if (editText.text != null) {
                    // The predicate trims spaces and every control character up to U+0020 from
                    // both ends.
                    trimmed = editText.text.toString().trim { it <= ' ' }
                }
                if (trimmed.isEmpty()) {
                    PlaylistUtils.makeWaveToast(fragment.context, fragment.getString(R.string.toast_le_nom_ne_peut), 0).show()
                    // Returning here keeps the dialog open so the user can correct the name.
                    return
                }
                if (trimmed == oriName) {
                    PlaylistUtils.makeWaveToast(fragment.context,
                        fragment.getString(R.string.toast_le_nouveau_nom_est_identique_a_lancien), 0).show()
                    return
                }
                var newName: String? = trimmed
                // A built-in group given its original name back gets a null name, which makes
                // resetName true; custom groups always keep the trimmed text.
                if (!role.isCustom && !GroupListFragment.namesDiffer(role.originalName, trimmed)) {
                    // For example, a built-in group originally named "News" that gets " News "
                    // back is trimmed to "News". If namesDiffer reports no difference, newName is
                    // set to null.
                    newName = null
                }
                val id = role.id
                val isCustom = role.isCustom
                // A built-in group without an accepted name goes back to its original name.
                val resetName = !isCustom && newName == null
                // The database write is queued only when access is granted. The keyboard is hidden
                // and the dialog dismissed either way.
                if (fragment.isAccessGranted()) {
                    val playlistId = fragment.persist_playlistId
                    val userId = fragment.persist_userId
                    // The task gets copies of the ids and flags read here, so later changes to
                    // role do not affect it.
                    fragment.dbWriteExecutor.execute(GroupRenameTask(fragment, id, isCustom, newName, playlistId, userId, resetName))
                }
                fragment.hideKeyboard(editText)
                dialog.dismiss()
            }
            3 -> {
                val listener = instance as KeyEventHandler
                val holder = group as ProgramGuideViewHolder
                val adapter = source as ProgramGuide
                val channelId = label as String?
                var program = payload as ProgramGuideSchedule
                // A position of -1 means the holder is not bound to an adapter position. In that
                // case, or with a null channel id, the schedule given at construction is used.
                val position = holder.bindingAdapterPosition
                if (position != -1 && channelId != null) {
                    program = adapter.getProgramOrPlaceholder(position, channelId)
                }
                val fragment = listener as ProgramGuideFragment<*>
                // The chosen schedule is stored in the shared static before onScheduleClicked
                // runs, so it is already set during that call.
                GuideScheduleUtils.pendingSchedule = program
                fragment.onScheduleClicked(program)
            }
            4 -> {
                val editText = source as EditText
                val fragment = instance as PrivaViaLibraryDialogFragment
                val json = group as JSONObject?
                val checkBox = label as CheckBox
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val text = editText.text.toString().trim()
                // An empty name, or an inactive session on the next line, returns silently and
                // leaves the dialog open.
                if (text.isEmpty()) return
                if (!fragment.model.isSessionActive()) return
                val listId = if (json != null) JsonUtils.listId(json) else null
                val model = fragment.model
                // An existing list keys its request by its id; a new list gets a fresh random
                // UUID, so every click on a new list makes a distinct key.
                val requestKey = androidx.media3.exoplayer.hls.InflateAndConcat.withPrefix(listId ?: UUID.randomUUID(), "list_edit_")
                // A new list is created, an existing one is updated.
                val method = if (listId == null) "POST" else "PUT"
                val path = if (listId == null) "/lists/user/add" else "/lists/$listId"
                val body = JSONObject().put("name", text).put("private", checkBox.isChecked)
                model.updateList(requestKey, method, path, body) {
                    fragment.onListSaved(listId)
                }
                // The dialog closes right after the request is sent; onListSaved runs once the
                // write has succeeded, with a null listId for a newly created list.
                dialog.dismiss()
            }
            else -> Unit
        }
    }
}
