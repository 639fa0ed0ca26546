/*
 * Handles the rename dialog's click for two screens chosen by kind: 0 for an EpgFragment with the
 * dialog in a Ref.ObjectRef, any other value for a FilmsActivity with the dialog itself. Both
 * paths dismiss at once when logged out, keep the dialog open with a toast for an empty or
 * unchanged name, and otherwise attempt the rename and dismiss. The rename only starts when userId
 * and the session's active user ID both differ from -1.
 */
package app.epg3

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class RenameClickListener(
    private val host: Any?,
    private val dialogHolder: Any?,
    private val renameInput: EditText?,
    private val oldName: String?,
    private val userId: Long,
    private val kind: Int,
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val fragment = host as EpgFragment
                // dismiss is called on element, so the holder must already contain the dialog when
                // a click arrives.
                val dialogRef = dialogHolder as Ref.ObjectRef<AlertDialog>
                if (!EpgFragment.isLoggedIn()) {
                    // Logged out: the dialog closes with no toast and no rename.
                    dialogRef.element.dismiss()
                } else {
                    // A null input gives an empty name; trimming means "  Foo " is compared with
                    // oldName as "Foo".
                    val newName = renameInput?.text?.toString()?.trim().orEmpty()
                    if (newName.isBlank()) {
                        kotlin.collections.unsigned.CommonHelpers.toastFragmentString(
                            fragment,
                            R.string.toast_le_nom_ne_peut,
                            fragment.requireContext(),
                            0,
                        )
                    } else if (newName == oldName) {
                        kotlin.collections.unsigned.CommonHelpers.toastFragmentString(
                            fragment,
                            R.string.toast_le_nouveau_nom_est_identique_a_lancien,
                            fragment.requireContext(),
                            0,
                        )
                    } else {
                        // Login and isAdded are checked again here; if any check fails the rename
                        // is skipped but the dialog still closes.
                        if (fragment.isAdded && userId != -1L && EpgFragment.isLoggedIn()) {
                            val activeUserId = fragment.sessionManager.activeUserId
                            if (activeUserId != -1L) {
                                // The guide's own rename (as DialogActionClickListener kind 0): the
                                // progress is shown and the adapter held for 900 ms, then the group is
                                // renamed on the IO dispatcher.
                                fragment.showProgress()
                                fragment.playlistGroupAdapter?.holdUntil(900L)
                                // The launch is not awaited, so the dialog is dismissed before the
                                // rename finishes.
                                kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment).launch(Dispatchers.IO) {
                                    fragment.renameGroup(userId, newName)
                                }
                            }
                        }
                        dialogRef.element.dismiss()
                    }
                }
            }
            else -> {
                val activity = host as FilmsActivity
                val dialog = dialogHolder as AlertDialog
                if (!activity.isLoggedIn()) {
                    dialog.dismiss()
                } else {
                    // A null input or null text gives "", which the isEmpty branch rejects with
                    // the same toast as the guide path.
                    val newName = if (renameInput != null && renameInput.text != null) {
                        kotlin.collections.unsigned.CommonHelpers.trimmedText(renameInput)
                    } else {
                        ""
                    }
                    when {
                        newName.isEmpty() -> kotlin.collections.unsigned.CommonHelpers.toastString(
                            activity,
                            R.string.toast_le_nom_ne_peut,
                            activity,
                            0,
                        )
                        newName == oldName -> kotlin.collections.unsigned.CommonHelpers.toastString(
                            activity,
                            R.string.toast_le_nouveau_nom_est_identique_a_lancien,
                            activity,
                            0,
                        )
                        else -> {
                            // This null check is what lets the !! below read activeUserId.
                            if (userId != -1L && activity.playlistSession != null && activity.isLoggedIn()) {
                                val activeUserId = activity.playlistSession!!.activeUserId
                                if (activeUserId != -1L) {
                                    // The adapter is held for 900 ms, then the screen's own rename runs
                                    // (as DialogActionClickListener kind 1).
                                    activity.filmsAdapter?.suspendUntil(900L)
                                    // Called directly from onClick with no coroutine launch,
                                    // unlike the guide path.
                                    activity.renameGroup(userId, newName)
                                }
                            }
                            // Runs whether or not the rename was attempted.
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }
}
