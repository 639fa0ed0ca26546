/*
 * Cleans up after a dialog is dismissed, running work chosen by type, with target and callback
 * cast to the classes that type expects. Many branches drop a stored dialog reference, but only
 * when it is the same instance as callback. That way a newer dialog that is already stored
 * survives a late dismiss from an older one. Other branches cancel jobs, animations, image loads
 * and observers, hide the keyboard, or post work to run after the dismiss. Types 10, 11 and any
 * other value not matched fall to the sync report branch.
 */
package app.sports

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import kotlin.jvm.internal.Ref
import app.epg3.DeferredFocusRunnable
import app.epg3.EpgAssignmentActionRunner
import app.epg3.EpgFragmentFunction
import app.ui2.BackupSelectionDialog
import app.ui2.ChannelLogoChoiceAdapter
import ui.DialogUtils
import app.dispatch2.SwitchRunnable
import app.callbacks2.DispatchRunnable
import actions.DismissOnStop
import app.playback.FocusRestorer
import app.playback.OptionsCallback
import app.database.dao.MultiCallback
import kotlinx.coroutines.Job
import androidx.appcompat.app.AlertDialog

/**
 * Depending on type, callback is a dialog, listener, view or helper; only types 3 and 9 accept a
 * null callback.
 */
class DismissDispatcher(val target: Any, val callback: Any?, val type: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (type) {
            18 -> {
                if ((target as PrivaViaLibraryDialogFragment).activeDialog === callback as AlertDialog) target.activeDialog = null
            }
            19 -> {
                if ((target as PrivaViaSettingsFragment).activeDialog === callback as AlertDialog) target.activeDialog = null
            }
            16 -> {
                val restorer = target as FocusRestorer
                val listener = callback as OptionsCallback
                // Listeners are removed before the callback is told, so the callback runs with
                // them already detached.
                restorer.removeListeners()
                listener.onDismiss()
            }
            13 -> {
                val fragment = target as MyWaveFragment
                if (fragment.unavailableDialog === callback as Dialog) fragment.unavailableDialog = null
                val pending = fragment.pendingRestore
                if (pending != null) {
                    // pendingRestore is cleared before replaceItem, so a restore is applied at
                    // most once.
                    fragment.pendingRestore = null
                    fragment.replaceItem(pending.oldItem, pending.newItem)
                }
                // The focus runnable is posted to the main handler and is skipped while a
                // resume-watch is pending or the fragment is not added.
                if (!fragment.resumeWatchPending && fragment.isAdded) fragment.mainHandler.post(DeferredFocusRunnable(fragment, null, 0))
            }
            15 -> {
                if ((target as SimklSettingsFragment).dialog === callback as AlertDialog) target.dialog = null
            }
            // Only this dialog leaves the list; any others stay tracked.
            17 -> (target as TraktSettingsFragment).dialogs.remove(callback as AlertDialog)
            14 -> {
                (target as androidx.lifecycle.LifecycleOwner).lifecycle.removeObserver(callback as DismissOnStop)
            }
            2 -> {
                val ref = target as Ref.ObjectRef<Job?>
                val helper = callback as EpgFragmentFunction
                val job = ref.element
                // A null job is skipped, and helper runs whether or not a job existed.
                job?.cancel(null)
                helper.invoke()
            }
            12 -> (target as GroupListFragment).hideKeyboard(callback as TextInputEditText)
            0 -> {
                val helper = target as sportscenter.CalendarControls
                val dialog = callback as AlertDialog
                val current = helper.pickerDialog
                val buttonHelper = helper.button
                // A dismiss from an older dialog changes nothing; focus returns to the date button
                // only when it is shown and attached.
                if (current === dialog) {
                    helper.pickerDialog = null
                    if (buttonHelper.isShown && buttonHelper.isAttachedToWindow) buttonHelper.requestFocus()
                }
            }
            6 -> {
                val filter = target as Ref.BooleanRef
                val editor = callback as NameRulesEditorFragment
                // The flag goes false, and the collect job is cancelled and the field nulled, so
                // no cancelled job is kept.
                filter.element = false
                editor.collectJob?.cancel(null)
                editor.collectJob = null
            }
            4 -> {
                val adapter = target as ChannelLogoChoiceAdapter
                val actionRunner = callback as EpgAssignmentActionRunner
                val crashList = adapter.items
                // Every item must be an ImageView; each goes through glide.clear before the list is
                // cleared and actionRunner runs.
                for (view in crashList) adapter.glide.clear(view as ImageView)
                crashList.clear()
                actionRunner.run()
            }
            5 -> {
                val dialog = target as BackupSelectionDialog
                val listener = callback as MultiCallback
                val fade = dialog.fadeHelper
                // detached plus a new detachCount stop the fade before its animation and attach
                // listener are removed.
                fade.detached = true
                fade.detachCount++
                val fadeView = fade.view
                fadeView.animate().cancel()
                fadeView.removeOnAttachStateChangeListener(fade)
                val keys = dialog.selectedKeys
                // Keys are handed on only when present and non-empty, and they are posted to the
                // main looper, so the listener runs after this dismiss completes.
                if (keys != null && !keys.isEmpty()) Handler(Looper.getMainLooper()).post(DispatchRunnable(listener, dialog.selectedKeys, 17))
            }
            8 -> {
                val fragment = target as ChannelVisibilityListFragment
                // The keyboard is hidden for the field before the channel list reloads.
                fragment.hideKeyboard(callback as TextInputEditText)
                fragment.reloadChannels()
            }
            1 -> {
                val activity = target as SubscriptionActivity
                val dialog = callback as AlertDialog
                if (activity.pairingDialog === dialog) {
                    // The pending pairing journal is dropped together with the dialog, and only if
                    // this dialog is still active.
                    activity.pairingJournal = null
                    activity.pairingDialog = null
                }
            }
            3 -> {
                val targetDialog = target as Dialog
                val listener = callback as DialogInterface.OnDismissListener?
                val helper = DialogUtils.layoutListeners.remove(targetDialog)
                helper?.cancelAnimation()
                DialogUtils.releaseDialog(targetDialog)
                val focusRef = DialogUtils.focusedViews.remove(targetDialog)
                listener?.onDismiss(dialog)
                if (focusRef != null) {
                    val ref = focusRef.viewRef
                    if (ref != null) {
                        val view = ref.get() as View?
                        if (DialogUtils.isFocusableAndVisible(view)) view?.post(SwitchRunnable(focusRef, 11))
                    }
                }
            }
            9 -> {
                val activity = target as ContentMoreInfoActivity
                val imageView = callback as ImageView?
                if (imageView != null) com.bumptech.glide.Glide.with(activity.applicationContext).clear(imageView)
                val helper = activity.focusRestoreHelper
                if (!helper.paused) {
                    // While paused, the helper is left untouched; otherwise attached is true only
                    // when a target is pending.
                    helper.attached = helper.pendingTarget != null
                    helper.scheduleFocusCheck()
                }
            }
            7 -> {
                val activity = target as BaseActivity
                if (activity.exitDialog === callback as AlertDialog) activity.exitDialog = null
            }
            else -> {
                if ((target as PrivaViaSyncReportDialogFragment).activeDialog === callback as AlertDialog) target.activeDialog = null
            }
        }
    }
}
