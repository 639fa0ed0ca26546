/*
 * Runs a cleanup action when a dialog closes, picked by the kind number given with the target.
 * Each kind casts the target to one expected type. It then clears a stored dialog reference, moves
 * focus on a later post, resumes or cancels work, or runs the target's own callback. Kinds 0 to 15
 * are matched one by one and any other value falls to the TrialManager branch, so a target that
 * does not fit its kind throws a ClassCastException on dismiss.
 */
package app.sports

import android.content.DialogInterface
import android.view.View
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import app.epg3.EpgFragmentFunction
import app.epg3.FocusRestoreTask
import app.epg3.M3uPlaylistImportTask
import app.jaldavik.JaldaVik
import app.subtitle.SubtitleAppearanceController
import app.ui2.DialogConfig
import androidx.appcompat.app.AlertDialog
import entitlement.TrialManager
import kotlin.jvm.internal.Ref
import playlistui.PlaylistSettingsPresenter

/** Dialog.OnDismissListener: según kind, limpia o restaura el estado del destino al cerrarse el diálogo. */
class DismissListener(val target: Any, val kind: Int) :
                    DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    when (kind) {
                        0 -> {
                            // Dismisses the dialog held in the shared reference, if there is one,
                            // then nulls it so a later dismiss has nothing left to act on.
                            val ref = target as Ref.ObjectRef<AlertDialog>
                            ref.element?.dismiss(); ref.element = null
                        }
                        1 -> { val c = target as JaldaVik; c.popup = null
                        // Focus goes back to the selector in a later post, and only while the
                        // switcher is still active.
                        if (c.isActive) c.selectorView.post { c.show() } }
                        2 -> (target as FocusRestoreTask).run()
                        3 -> { val config = target as DialogConfig; config.onDismiss?.run() }
                        4 -> (target as ContentMoreInfoActivity).focusRestoreHelper.scheduleFocusCheck()
                        5 -> (target as EpgFragmentFunction).invoke()
                        // Scrolling resumes only while the summary is visible; auto-scroll is
                        // switched off either way.
                        6 -> { val activity = target as FilmDetailsActivity; activity.summaryView?.let { if (it.visibility == View.VISIBLE) it.resumeScroll() }; activity.autoScrollEnabled = false }
                        7 -> (target as FilmsActivity).errorDialog = null
                        8 -> (target as GroupListFragment).focusNextButton()
                        // Counts down the task's EPG latch so code waiting on it can go on once
                        // this dialog has closed.
                        9 -> { val task = target as M3uPlaylistImportTask; task.epgLatch.countDown() }
                        10 -> { val fragment = target as PlaylistGeneralFragment; val selector = fragment.activeProfileSelector
                        // Focusability is checked now, but the selector is read again inside the
                        // posted block, because the field may change before that block runs.
                        if (selector?.isFocusable == true) selector.post { fragment.activeProfileSelector?.requestFocus() } }
                        // The dialog reference is cleared first, then focus returns to the manual
                        // update layout on a later post.
                        11 -> { val presenter = target as PlaylistSettingsPresenter; presenter.dialog = null
                        presenter.manualUpdateLayout.post { presenter.manualUpdateLayout.requestFocus() } }
                        12 -> { val fragment = target as SimklSettingsFragment; fragment.pendingDialog = null
                        fragment.model.reset() }
                        13 -> (target as SubtitleAppearanceController).completeStart()
                        // Clearing currentDialog and cancelling polling together keeps polling
                        // from going on once the dialog is gone.
                        14 -> { val fragment = target as TraktSettingsFragment; fragment.currentDialog = null
                        fragment.viewModel.cancelPolling() }
                        15 -> { val fragment = target as PrivaViaSettingsFragment; fragment.pendingDialog = null
                        fragment.model.cancel() }
                        else -> (target as TrialManager).activeDialog = null
                    }
                }
            }
