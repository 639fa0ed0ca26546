/*
 * Runs one of two deferred actions, chosen by caseId. Case 0 saves the matched event, a copy of
 * the current channel list and the channel as the fragment's pending dialog return state, then
 * closes the event details dialog. Any other case calls the supplied callback if there is one.
 * Without a callback, it narrows the items to playable variants and either opens a single channel
 * fullscreen or shows a quality chooser. The chooser shares a dialog ref and a selection flag with
 * its item click callback, replaces the fragment's active dialog, and releases both on dismiss.
 */
package app.sports

import androidx.appcompat.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.TvMyWaveItem
import app.dispatch.MultiTypeAdapter
import app.core.ChannelBridge
import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

internal class SportsVariantTask(
    val caseId: Int,
    val target: Any?,
    val owner: Any?,
    val state: Any?,
    val extra: Any?,
) : () -> Unit {

    override fun invoke() {
        when (caseId) {
            0 -> {
                val fragment = target as TvMyWaveSportsFragment
                val state1 = owner as Ref.ObjectRef<SportsEventMatchResult>
                val state2 = state as Ref.ObjectRef<List<TvMyWaveItem>>
                val channel = extra as ChannelBridge
                val match = state1.element
                // toList takes a copy, so the saved state is detached from the list the ref holds.
                val channels = state2.element.toList()
                fragment.pendingDialogReturnState = MatchDialogReturnState(SportsEventMatchResult(match.event, channels), channel)
                fragment.eventDialogShowing = false
                fragment.eventDetailsDialog?.dismiss()
            }
            else -> {
                val callback = target as (() -> Unit)?
                val fragment = owner as EpgFragment
                val channel = state as TvMyWaveItem
                val data = extra as List<TvMyWaveItem>
                if (callback != null) {
                    callback()
                } else if (fragment.canPerform("openSportsVariant")) {
                    // Playable variants only, one per playlist/channel pair
                    val channels = data
                        .filter { it.channelId > 0 && !it.liveStreamUrl.isNullOrBlank() }
                        .distinctBy { "${it.playlistId}:${it.channelId}" }
                    when {
                        // With zero or one playable variant no chooser is shown. For example,
                        // items (1,5,url), (1,5,url) and (2,0,url) reduce to a single entry, which
                        // opens directly. With none left, the clicked channel is opened instead.
                        channels.size <= 1 -> {
                            if (fragment.canPerform("openChannelFullscreen")) {
                                fragment.openChannelFullscreen(channels.firstOrNull() ?: channel, true, false)
                            }
                        }
                        // This branch is reached only with two or more variants, and the fragment
                        // must be attached because requireContext throws otherwise; if neither
                        // branch applies, nothing happens.
                        fragment.canPerform("showSportsQualityChooser") && fragment.isAdded -> {
                            val context = DialogUtils.themedContext(0, fragment.requireContext())
                            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_quality_chooser, null, false)
                            dialogView.findViewById<TextView?>(R.id.tvQualityTitle)?.setText(R.string.ui_qualite)
                            dialogView.findViewById<TextView?>(R.id.tvQualitySubtitle)?.setText(R.string.ui_choisir_une_qualite)
                            val rvVariants = dialogView.findViewById<RecyclerView>(R.id.rvQualityVariants)
                            // The click callback (ActionCallback kind 5) reads the dialog from this
                            // ref, which is filled once the dialog is built.
                            val dialogRef = Ref.ObjectRef<AlertDialog>()
                            // The click callback sets this before it dismisses the dialog;
                            // dismissing the dialog clears it.
                            val variantSelected = Ref.BooleanRef()
                            val dialogAdapter = MultiTypeAdapter(context, app.callbacks.ActionCallback(fragment, variantSelected, dialogRef, 5))
                            rvVariants.layoutManager = StickyFocusLinearLayoutManager().apply {
                                setAnchorRatio(0.46f)
                                setEdgeItemCount(1)
                                stickyEnabled = false
                            }
                            rvVariants.adapter = dialogAdapter
                            // The list is filled once and not animated, so item animation and size
                            // changes are turned off.
                            rvVariants.itemAnimator = null
                            rvVariants.setHasFixedSize(true)
                            // Mode 1 of the adapter lists the channel items themselves.
                            (dialogAdapter.objects as ArrayList<Any?>).addAll(channels)
                            dialogAdapter.notifyDataSetChanged()
                            // On a DPAD down press while no row holds focus, the listener moves
                            // focus into the list and consumes the key only if that works. Other
                            // keys, key releases and a detached fragment all pass through.
                            val dialog = DialogUtils.buildAppDialog(
                                AlertDialog.Builder(context, R.style.AlertDialogTheme)
                                    .setView(dialogView)
                                    .setOnKeyListener { _, keyCode, event ->
                                if (!fragment.isAdded || event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                                keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rvVariants.focusedChild == null && rvVariants.requestFocus()
                            }, null)
                            // The ref is set only after the dialog is built, so the click callback
                            // created above finds it empty until this point.
                            dialogRef.element = dialog
                            // On dismiss, the list's adapter and listeners are detached. The
                            // fragment's active-dialog slot is cleared only if it still points at
                            // this dialog, so a newer dialog is left in place.
                            DialogUtils.setDismissCallback(dialog) {
                                rvVariants.clearOnChildAttachStateChangeListeners()
                                rvVariants.adapter = null
                                rvVariants.setOnKeyListener(null)
                                if (fragment.activeDialog === dialog) {
                                    fragment.activeDialog = null
                                }
                                variantSelected.element = false
                            }
                            // Only one dialog is tracked at a time: any earlier dialog is
                            // dismissed before this one takes its place.
                            fragment.activeDialog?.dismiss()
                            fragment.activeDialog = dialog
                            dialog.show()
                            // Focus is requested on a later pass of the UI thread, after the
                            // window is shown. If the list cannot take focus downward, its focused
                            // row, if any, is asked instead.
                            dialog.window?.decorView?.post {
                                if (!fragment.isAdded) return@post
                                if (!rvVariants.requestFocus(View.FOCUS_DOWN)) {
                                    rvVariants.focusedChild?.requestFocus()
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

}
