/*
 * Runs one of five numbered cleanup routines, or a fallback for any other kind, when a dialog is
 * dismissed. The three untyped slots mean different things for each kind, and onDismiss casts them
 * back on every call. A caller must pair each kind with objects of the matching types, or the
 * casts throw ClassCastException only at dismiss time. The routines clear dialog-tracking fields
 * and detach adapters, observers and pending handler messages, and some post follow-up view
 * actions.
 */
package app.callbacks2

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import kotlin.jvm.internal.Ref
import app.core.PlaylistCloner
import app.callbacks.ViewActionRunnable
import entitlement.TrialManager
import actions.DismissOnStop
import app.diagnostics2.DiagnosticStateObserver

class DismissHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : DialogInterface.OnDismissListener {

    // The flag is accepted for callers but not used.
    constructor(
        list: RecyclerView,
        fragment: EpgFragment,
        dialogRef: Ref.ObjectRef<*>,
        flag: Ref.BooleanRef
    ) : this(list, fragment, dialogRef, 2)

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                val activity = first as SubscriptionActivity
                val dlg = second as androidx.appcompat.app.AlertDialog
                val obs = third as PlaylistCloner
                // This is an identity check: the fields are cleared only while they still point at
                // this dialog, so dismissing an older dialog after a newer one was shown leaves
                // the newer one tracked.
                if (activity.activeDialog === dlg) {
                    activity.activeDialog = null
                    activity.pendingPurchase = null
                }
                // Skipped during a configuration change, so a rotation does not release the
                // pending item; a null viewModel also skips the release.
                if (!activity.isChangingConfigurations) activity.viewModel?.let { it.premiumRepository.releasePending(obs) }
            }
            1 -> {
                val anchor = first as View
                val field = second as TextInputEditText
                val imm = third as InputMethodManager
                // The keyboard is hidden right away, while the anchor action is posted and runs on
                // a later main-thread pass.
                EpgFragment.hideKeyboard(field, imm)
                anchor.post(ViewActionRunnable(anchor, 9))
            }
            2 -> {
                val dlg_rv = first as RecyclerView
                val fragment = second as EpgFragment
                val dialog_ref = third as Ref.ObjectRef<*>
                // Detaches the adapter so the list no longer binds items once the dialog is gone.
                dlg_rv.adapter = null
                // A null element means the dialog reference was never assigned and is reported
                // like an unset lateinit property; otherwise the fragment's field is cleared only
                // if it still holds this exact dialog.
                if (fragment.activeDialog === ((dialog_ref.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")) as AlertDialog)) fragment.activeDialog = null
            }
            3 -> {
                val handler = first as Handler
                val viewModel = second as UpdateReportViewModel
                val observer = third as DiagnosticStateObserver
                // A null token removes every pending callback and message on this handler, not
                // just those queued for this dialog.
                handler.removeCallbacksAndMessages(null)
                viewModel.requestLiveData.removeObserver(observer)
            }
            4 -> {
                val dismissListener = first as DialogInterface.OnDismissListener?
                val pulseTarget = second as View?
                val wasShowing = third as Array<Dialog?>
                // The wrapped listener runs first, then the pulse is posted only if the view is
                // still attached, and the shared one-element holder is reset last so it no longer
                // refers to a dialog.
                dismissListener?.onDismiss(dialog)
                if (pulseTarget != null && pulseTarget.isAttachedToWindow) pulseTarget.post(ViewActionRunnable(pulseTarget, 12))
                wasShowing[0] = null
            }
            else -> {
                // Any kind outside 0 to 4 lands here, so an unexpected value is treated as
                // trial-manager cleanup.
                val manager = first as TrialManager
                val lifecycle = second as androidx.lifecycle.Lifecycle
                val syncObserver = third as DismissOnStop
                manager.activeDialog = null
                lifecycle.removeObserver(syncObserver)
            }
        }
    }
}
