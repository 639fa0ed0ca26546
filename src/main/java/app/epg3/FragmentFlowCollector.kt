/*
 * Collects three unrelated flows through one FlowCollector class, and kind picks the handler for
 * each. Kind 0 renders a PlaylistContentManagementUiState onto a
 * PlaylistContentManagementFragment. Kind 1 turns one-shot content-management events into
 * confirmation dialogs or toasts. Any other kind passes an SMB browser state to
 * RecordingSmbDialogFragment.render. value and target are cast without checks for each kind, so
 * whoever creates the collector must pair kind with the matching flow and fragment, or emit throws
 * ClassCastException.
 */
package app.epg3

import android.text.format.Formatter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.callbacks2.DialogClickListener
import app.core.PlaylistUtils
import app.theme2.ThemeHelper
import ui.DialogUtils
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.SettingsActivity
import app.contentmanagement.CleanupStep
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementEvent
import app.contentmanagement.PlaylistContentManagementUiState
import app.contentmanagement.ShowConfirmation
import app.contentmanagement.ShowMessage
import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only 0 and 1 are matched explicitly; every other kind falls through to the SMB dialog branch.
 */
class FragmentFlowCollector(private val target: Fragment, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
                0 -> {
                    val state = value as PlaylistContentManagementUiState
                    val fragment = target as PlaylistContentManagementFragment
                    val stepViews = fragment.rowViews
                    val storageMetricViews = fragment.metricViews
                    // When snapshot is null, the text and metric views keep what an earlier
                    // emission wrote. The buttons and the overlay are still updated from blocked
                    // and operation.
                    val snapshot = state.snapshot
                    val blocked = state.isNavigationBlocked
                    val operation = state.operationState

                    if (snapshot != null) {
                        fragment.tvTarget.text = fragment.getString(R.string.content_management_target_playlist_format, snapshot.playlistName)
                        fragment.tvMeta.text = snapshot.activeUserName.ifBlank { fragment.getString(R.string.content_management_unknown_profile) }
                        fragment.tvDbValue.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.databaseBytes)
                        fragment.tvDbLabel.text = fragment.getString(R.string.content_management_db_hint)

                        // getValue throws NoSuchElementException if metricViews lacks the "cache"
                        // or "temp" key; the same holds for stepViews and each CleanupStep below.
                        storageMetricViews.getValue("cache").valueView.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.cacheBytes)
                        storageMetricViews.getValue("cache").labelView.text = fragment.getString(R.string.content_management_measured_size)
                        storageMetricViews.getValue("temp").valueView.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.tempBytes)
                        storageMetricViews.getValue("temp").labelView.text = fragment.getString(R.string.content_management_temp_hint)

                        val permissions = snapshot.allowedPolicy
                        // Each cleanup row gets its category's item count, its estimated size and
                        // the policy flag that says whether that category may be included.
                        fragment.bindRowViews(stepViews.getValue(CleanupStep.CHANNELS), snapshot.channels.count, snapshot.channels.estimatedBytes, permissions.includeChannels)
                        fragment.bindRowViews(stepViews.getValue(CleanupStep.MOVIES), snapshot.movies.count, snapshot.movies.estimatedBytes, permissions.includeFilms)
                        fragment.bindRowViews(stepViews.getValue(CleanupStep.SERIES), snapshot.series.count, snapshot.series.estimatedBytes, permissions.includeSeries)
                        fragment.bindRowViews(stepViews.getValue(CleanupStep.EPG), snapshot.epg.count, snapshot.epg.estimatedBytes, permissions.includeEpg)
                    }

                    // While navigation is blocked, every button that could start another operation
                    // is disabled.
                    fragment.btnChangePlaylist.isEnabled = !blocked
                    fragment.clearCacheButton?.isEnabled = !blocked
                    fragment.cleanupButton?.isEnabled = !blocked
                    // This step can only turn an action off. When not blocked, an action keeps its
                    // current state, so an action disabled during a blocked state comes back only
                    // if other code, such as bindRowViews, re-enables it.
                    stepViews.values.forEach { row ->
                        row.action.isEnabled = !blocked && row.action.isEnabled
                    }

                    // Visibility, focusability and clickability follow operation together, so the
                    // overlay covers the screen and takes input only while an operation runs.
                    fragment.overlay.isVisible = operation != null
                    fragment.overlay.isFocusable = operation != null
                    fragment.overlay.isClickable = operation != null
                    if (operation != null) {
                        val overall = operation.overallPercent
                        fragment.overlayTitle.text = operation.title
                        fragment.overlayMessage.text = operation.message
                        fragment.overlayProgress.progress = overall
                        fragment.overlayPercent.text = fragment.getString(R.string.content_management_percent_format, overall)

                        // The step lines are rebuilt from scratch on each emission; appending
                        // without clearing would duplicate them on every progress update.
                        fragment.overlaySteps.removeAllViews()
                        operation.steps.forEach { step ->
                            val line = TextView(fragment.requireContext()).apply {
                                text = fragment.getString(
                                    R.string.content_management_step_progress_format,
                                    step.label,
                                    step.percent
                                )
                                setTextColor(
                                    ThemeHelper.resolveColorResource(
                                        R.color.text_primary,
                                        fragment.requireContext()
                                    )
                                )
                                textSize = 12f
                                // Finished steps are drawn fully opaque and unfinished ones are
                                // dimmed to 0.82.
                                alpha = if (step.done) 1f else 0.82f
                                // 6dp of bottom spacing converted with the screen density: at
                                // density 2.0 this is 12px.
                                setPadding(0, 0, 0, (6 * fragment.resources.displayMetrics.density).toInt())
                            }
                            fragment.overlaySteps.addView(line)
                        }
                        // Focus moves onto the overlay so D-pad input stays off the controls
                        // behind it while they are blocked.
                        fragment.overlay.requestFocus()
                    } else {
                        // Without an operation, any old step lines are cleared so they cannot
                        // reappear with the next overlay.
                        fragment.overlaySteps.removeAllViews()
                    }

                    (fragment.activity as? SettingsActivity)?.setFocusGuard(blocked)
                    Unit
                }
                1 -> {
                    // ShowConfirmation opens a dialog and ShowMessage only shows a toast; no other
                    // event types are handled.
                    val event = value as PlaylistContentManagementEvent
                    val fragment = target as PlaylistContentManagementFragment
                    when (event) {
                    is ShowConfirmation -> {
                        val confirmationRequest = event.request

                        // deleteSelection is checked before maintenanceAction. If both are null,
                        // no dialog is shown.
                        if (confirmationRequest.deleteSelection != null) {
                            val context = fragment.requireContext()
                            // Stays null unless the request suggests deleting EPG data; in that
                            // case the click listener receives null.
                            var epgCheck: CheckBox? = null

                            val confirmContent = LinearLayout(context).apply {
                                id = R.id.dialogSurface
                                orientation = LinearLayout.VERTICAL
                                // The same padding value is used on all four sides.
                                val p = resources.getDimensionPixelSize(R.dimen.player_dialog_content_padding)
                                setPadding(p, p, p, p)

                                addView(TextView(context).apply {
                                    text = confirmationRequest.message
                                    setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, context))
                                    textSize = 13f
                                })

                                if (confirmationRequest.suggestDeleteEpg) {
                                    epgCheck = CheckBox(context).apply {
                                        DialogUtils.styleChoiceText(this)
                                        text = fragment.getString(R.string.content_management_delete_epg_too)
                                        // Checked by default, so EPG data is deleted along with
                                        // the selection unless the user unticks the box.
                                        isChecked = true
                                        setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, context))
                                        setPadding(0, (12 * fragment.resources.displayMetrics.density).toInt(), 0, 0)
                                    }
                                    addView(epgCheck)
                                }
                            }
                            var builder = DialogUtils.createBuilder(context)
                                .setTitle(confirmationRequest.title)
                                .setView(confirmContent)
                            // The listener gets the CheckBox itself, not its state at build time,
                            // so it can see a choice the user makes before confirming.
                            builder.setPositiveButton(fragment.getString(R.string.content_management_confirm_action), DialogClickListener(fragment, confirmationRequest, epgCheck, 7))
                            builder.setNegativeButton(fragment.getString(R.string.ui_annuler), null)
                            var dialog = builder.create()
                            // Dialog setup runs before show(), for both dialog kinds.
                            DialogUtils.setupDialog(dialog, null)
                            dialog.show()
                        } else if (confirmationRequest.maintenanceAction != null) {
                            var builder = DialogUtils.createBuilder(fragment.requireContext())
                                .setTitle(confirmationRequest.title)
                            builder.setMessage(confirmationRequest.message)
                            // The maintenance dialog is a plain message with no checkbox; the
                            // action goes straight to the click listener.
                            builder.setPositiveButton(fragment.getString(R.string.content_management_confirm_action), androidx.media3.ui.MultiDialogClickListener(fragment, confirmationRequest.maintenanceAction!!, 26))
                            builder.setNegativeButton(fragment.getString(R.string.ui_annuler), null)
                            var dialog = builder.create()
                            DialogUtils.setupDialog(dialog, null)
                            dialog.show()
                        }
                    }

                    is ShowMessage ->
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), event.message, 0).show()
                    }
                    Unit
                }
                else -> {
                    // The SMB branch does no work of its own; render receives the whole state each
                    // time.
                    val state = value as RecordingSmbBrowserViewModel.State
                    val dialog = target as RecordingSmbDialogFragment
                    dialog.render(state)
                    Unit
                }
            }
        }
}
