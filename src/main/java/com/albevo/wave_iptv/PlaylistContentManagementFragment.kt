/*
 * Shows storage figures for one playlist and lets the user delete content kinds, clear the cache
 * or start a smart cleanup. onViewCreated binds the layout views and builds the metric cards,
 * content rows and cleanup action in code. It then collects the view model's state flow into
 * renderState, the one place that maps state onto these views, and its event flow into a
 * confirmation dialog. Row taps pass through confirmDelete, which either lifts a row restriction
 * or asks the view model to delete. The dialog's buttons call viewModel.confirmDelete. While
 * navigation is blocked, an overlay covers the screen and back presses are ignored.
 */
package com.albevo.wave_iptv

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wavetvplayer.R
import contentmanagement.ButtonAction
import app.contentmanagement.CleanupStep
import app.contentmanagement.ConfirmationRequest
import app.contentmanagement.DeleteSelection
import app.contentmanagement.PlaylistContentManagementUiState
import app.contentmanagement.RankedItem
import app.contentmanagement.ShowConfirmation
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch
import app.epg3.ContentRowViews
import app.epg3.MetricCardViews
import app.ui.TargetClickDispatcher

class PlaylistContentManagementFragment :
    Fragment(R.layout.fragment_playlist_content_management) {

    /**
     * Scoped to the fragment through ViewModelProvider(this), so it lives across view recreation;
     * it is set in onCreate, which runs before onViewCreated reads it.
     */
    lateinit var viewModel: PlaylistContentManagementViewModel

    internal lateinit var btnChangePlaylist: Button
    private lateinit var targetText: TextView
    private lateinit var metaText: TextView
    private lateinit var dbValueText: TextView
    private lateinit var dbLabelText: TextView
    private lateinit var metricsContainer: LinearLayout
    private lateinit var contentRowsContainer: LinearLayout
    private lateinit var cleanupContainer: LinearLayout
    private lateinit var blockingOverlay: FrameLayout
    private lateinit var overlayTitleText: TextView
    private lateinit var overlayMessageText: TextView
    private lateinit var overallProgress: ProgressBar
    private lateinit var overlayPercentText: TextView
    private lateinit var overlayStepsContainer: LinearLayout
    internal lateinit var cleanupButton: Button
    /**
     * Nullable because MetricCardViews.action is null for a card built without an action;
     * renderState uses a safe call for that reason.
     */
    internal var clearCacheButton: Button? = null

    /**
     * Keyed by the literal strings "cache" and "temp"; renderState reads both keys with !!, so
     * both cards must exist before the first state is rendered.
     */
    internal val metricViews = mutableMapOf<String, MetricCardViews>()
    /**
     * Holds one row per CleanupStep added in onViewCreated; getValue in renderState and
     * confirmDelete throws for a step that has no row here.
     */
    internal val rowViews = mutableMapOf<CleanupStep, ContentRowViews>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[PlaylistContentManagementViewModel::class.java]
    }

    /**
     * Called when this fragment is being view destroyed.
     */
    override fun onDestroyView() {
        (activity as? SettingsActivity)?.setFocusGuard(false)
        super.onDestroyView()
    }

    /**
     * Called immediately after the fragment's view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnChangePlaylist = view.findViewById(R.id.btnContentManagementChangePlaylist)
        targetText = view.findViewById(R.id.tvContentManagementTarget)
        metaText = view.findViewById(R.id.tvContentManagementMeta)
        dbValueText = view.findViewById(R.id.tvContentManagementDbValue)
        dbLabelText = view.findViewById(R.id.tvContentManagementDbLabel)
        metricsContainer = view.findViewById(R.id.layoutContentManagementMetricCards)
        contentRowsContainer = view.findViewById(R.id.layoutContentManagementRows)
        cleanupContainer = view.findViewById(R.id.layoutContentManagementMaintenance)
        blockingOverlay = view.findViewById(R.id.layoutContentManagementBlockingOverlay)
        overlayTitleText = view.findViewById(R.id.tvContentManagementOverlayTitle)
        overlayMessageText = view.findViewById(R.id.tvContentManagementOverlayMessage)
        overallProgress = view.findViewById(R.id.progressContentManagementOverall)
        overlayPercentText = view.findViewById(R.id.tvContentManagementOverlayPercent)
        overlayStepsContainer = view.findViewById(R.id.layoutContentManagementOverlaySteps)

        // The clear-cache button only posts a confirmation request for RankedItem.CLEAR_CACHE to
        // the view model.
        val cacheCard = createMetricCard(
            parent = metricsContainer,
            titleRes = R.string.content_management_cache,
            labelRes = R.string.content_management_measured_size,
            actionRes = R.string.content_management_clear_cache,
            action = { viewModel.postConfirmation(RankedItem.CLEAR_CACHE) }
        )
        clearCacheButton = cacheCard.action
        metricViews["cache"] = cacheCard
        // Passing no action makes createMetricCard hide and disable this card's button and store
        // null as its action.
        metricViews["temp"] = createMetricCard(
            parent = metricsContainer,
            titleRes = R.string.content_management_temp,
            labelRes = R.string.content_management_temp_hint,
            actionRes = null,
            action = null
        )

        // Rows are appended in call order, so these four lines set the on-screen order; each row's
        // tap goes to confirmDelete with that row's own step.
        rowViews[CleanupStep.CHANNELS] = createContentRow(CleanupStep.CHANNELS, contentRowsContainer, R.string.ui_chaines) { confirmDelete(CleanupStep.CHANNELS) }
        rowViews[CleanupStep.MOVIES] = createContentRow(CleanupStep.MOVIES, contentRowsContainer, R.string.ui_movies) { confirmDelete(CleanupStep.MOVIES) }
        rowViews[CleanupStep.SERIES] = createContentRow(CleanupStep.SERIES, contentRowsContainer, R.string.ui_series) { confirmDelete(CleanupStep.SERIES) }
        rowViews[CleanupStep.EPG] = createContentRow(CleanupStep.EPG, contentRowsContainer, R.string.ui_guide_tv) { confirmDelete(CleanupStep.EPG) }

        // Like the cache card, launching cleanup only posts a confirmation request, here for
        // RankedItem.SMART_CLEANUP.
        val cleanupAction = { viewModel.postConfirmation(RankedItem.SMART_CLEANUP) }
        val cleanupView = LayoutInflater.from(requireContext())
            .inflate(R.layout.view_content_management_action_runtime, cleanupContainer, false)
        cleanupView.findViewById<TextView>(R.id.tvRuntimeActionTitle).setText(R.string.content_management_smart_cleanup)
        val launchButton = cleanupView.findViewById<Button>(R.id.btnRuntimeAction)
        launchButton.setText(R.string.content_management_launch)
        launchButton.setOnClickListener { cleanupAction.invoke() }
        cleanupContainer.addView(cleanupView)
        // Set here, before the collectors below start, so the lateinit field is ready when
        // renderState first enables or disables it.
        cleanupButton = launchButton

        // Kind 28 lists the snapshot's playlists in a single-choice dialog; OK measures the picked one.
        btnChangePlaylist.setOnClickListener(TargetClickDispatcher(this, 28))

        val activity = requireActivity()
        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed and a
        // recreated view adds a fresh one.
        activity.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While an operation blocks navigation, the press is consumed and does
                    // nothing.
                    if (viewModel.statusState.value.isNavigationBlocked) {
                        return
                    }
                    // Inside SettingsActivity, back leaves the settings screen instead of going
                    // through the dispatcher.
                    if (activity is SettingsActivity) {
                        activity.exitSettings()
                        return
                    }
                    // Disabling first stops the re-dispatched press from landing in this callback
                    // again; the callback stays disabled for the rest of this view's life.
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                }
            }
        )

        // Both collectors run as child coroutines of the view's lifecycle scope, so they stop on
        // onDestroyView; separate launches are needed because each collect suspends and would keep
        // the other from starting.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.statusState.collect { state ->
                    renderState(state)
                }
            }
            launch {
                // The event flow replays nothing, so a confirmation is not shown again after the
                // view is recreated.
                viewModel.eventChannel.collect { event ->
                    when (event) {
                        is ShowConfirmation -> {
                            // Events other than ShowConfirmation are ignored by this fragment.
                            showDeleteConfirmationDialog(event.request)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Inflates with attachToRoot false, then adds the card itself. The button is shown and wired
     * only when both actionRes and action are non-null. For the temp card, which passes null for
     * both, the button is GONE and disabled, and the returned action is null.
     */
    private fun createMetricCard(
        parent: LinearLayout,
        @StringRes titleRes: Int,
        @StringRes labelRes: Int,
        @StringRes actionRes: Int?,
        action: (() -> Unit)?
    ): MetricCardViews {
        val inflater = LayoutInflater.from(requireContext())
        val card = inflater.inflate(R.layout.view_content_management_metric_runtime, parent, false)
        parent.addView(card)
        val actionButton = card.findViewById<Button>(R.id.btnMetricRuntimeAction)
        // Both must be present; a label without a callback, or the reverse, still hides the
        // button.
        if (actionRes != null && action != null) {
            actionButton.visibility = View.VISIBLE
            actionButton.setText(actionRes)
            actionButton.setOnClickListener { action.invoke() }
        } else {
            actionButton.visibility = View.GONE
            actionButton.isEnabled = false
        }
        return MetricCardViews(
            title = card.findViewById(R.id.tvMetricRuntimeTitle),
            value = card.findViewById(R.id.tvMetricRuntimeValue),
            label = card.findViewById<TextView>(R.id.tvMetricRuntimeLabel).apply { setText(labelRes) },
            action = actionButton.takeIf { actionRes != null && action != null }
        ).apply {
            title.setText(titleRes)
        }
    }

    /**
     * Inflates one row, gives it the row background, appends it to parent and wires its button to
     * the given action. The returned views keep the step so the row can be found again.
     */
    private fun createContentRow(
        step: CleanupStep,
        parent: LinearLayout,
        @StringRes titleRes: Int,
        action: () -> Unit
    ): ContentRowViews {
        val inflater = LayoutInflater.from(requireContext())
        val row = inflater.inflate(R.layout.view_content_management_row_runtime, parent, false)
        row.setBackgroundResource(R.drawable.content_management_row_background)
        parent.addView(row)

        val actionButton = row.findViewById<Button>(R.id.btnRuntimeRowAction)
        actionButton.setOnClickListener { action.invoke() }

        val title = row.findViewById<TextView>(R.id.tvRuntimeRowTitle).apply { setText(titleRes) }

        return ContentRowViews(
            type = step,
            title = title,
            policy = row.findViewById(R.id.tvRuntimeRowPolicy),
            count = row.findViewById(R.id.tvRuntimeRowCount),
            size = row.findViewById(R.id.tvRuntimeRowSize),
            action = actionButton
        )
    }

    /**
     * Fills a row from snapshot figures. For example, count 12345 is shown as 12,345 in a US
     * locale, and sizeBytes goes through Formatter's short file size. removable true gives the
     * delete label, the delete background and the DELETE tag; false gives the re-enable label, the
     * default action background and the REENABLE tag.
     */
    private fun bindRow(row: ContentRowViews, count: Int, sizeBytes: Long, removable: Boolean) {
        row.count.text = NumberFormat.getIntegerInstance().format(count)
        row.size.text = getString(R.string.content_management_estimated_size_format, Formatter.formatShortFileSize(requireContext(), sizeBytes))
        row.policy.text = if (removable) getString(R.string.content_management_policy_allowed) else getString(R.string.content_management_policy_blocked)
        row.action.text = getString(if (removable) R.string.content_management_delete else R.string.content_management_reenable)
        row.action.background = ContextCompat.getDrawable(requireContext(), if (removable) R.drawable.content_management_delete_button_background else R.drawable.action_button_background)
        // The tag tells confirmDelete whether a tap deletes the content or re-enables it.
        row.action.tag = if (removable) ButtonAction.DELETE else ButtonAction.REENABLE
        // This runs after the enable pass in renderState, so renderState applies the loading or
        // blocked state to the row buttons again after binding.
        row.action.isEnabled = true
    }

    /**
     * Rebuilds every bound view from one state object. Buttons are enabled only when the state is
     * neither loading nor navigation-blocked, and later branches may override that first pass.
     */
    private fun renderState(state: PlaylistContentManagementUiState) {
        val snapshot = state.snapshot
        val enabled = !state.isLoading && !state.isNavigationBlocked
        btnChangePlaylist.visibility = if (state.isNavigationBlocked) View.GONE else View.VISIBLE
        cleanupButton.isEnabled = enabled
        clearCacheButton?.isEnabled = enabled
        rowViews.values.forEach { it.action.isEnabled = enabled }

        val blocked = state.isNavigationBlocked
        blockingOverlay.visibility = if (blocked) View.VISIBLE else View.GONE
        // Writes visibility only when it differs from the wanted value; the meta line is hidden
        // while the overlay is up.
        if (metaText.isVisible != !blocked) metaText.isVisible = !blocked

        // Title and message are replaced only when blocked and non-empty, so otherwise the overlay
        // keeps its earlier text.
        if (blocked && !state.operationState?.title.isNullOrEmpty()) {
            overlayTitleText.text = state.operationState?.title
        }
        if (blocked && !state.statusLine.isNullOrEmpty()) {
            overlayMessageText.text = state.statusLine
        }
        // With no operation, the bar spins indeterminately and the percent label is hidden.
        if (state.operationState == null) {
            overallProgress.isIndeterminate = true
            overlayPercentText.visibility = View.GONE
        } else {
            // An operation carries its overall percent, so the bar shows it.
            val progress = state.operationState.overallPercent
            // Setting isIndeterminate to false first makes the progress value visible on the bar.
            overallProgress.isIndeterminate = false
            overallProgress.progress = progress
            overlayPercentText.text = getString(R.string.content_management_progress_percent_format, progress)
            overlayPercentText.visibility = View.VISIBLE
        }

        overlayStepsContainer.isVisible = true

        // Three cases: loading with no snapshot shows loading text; no snapshot and not loading
        // asks the user to choose a playlist; with a snapshot, the playlist name and its last
        // analysis time are shown.
        if (state.isLoading && snapshot == null) {
            btnChangePlaylist.text = getString(R.string.content_management_loading_playlists)
            targetText.text = getString(R.string.content_management_loading_playlists)
            metaText.text = getString(R.string.content_management_loading)
        } else if (snapshot == null) {
            btnChangePlaylist.text = getString(R.string.settings_content_management_choose_playlist)
            targetText.text = getString(R.string.content_management_no_playlist)
            metaText.text = getString(R.string.content_management_no_playlist_message)
        } else {
            btnChangePlaylist.text = snapshot.playlistName
            targetText.text = snapshot.playlistName
            metaText.text = getString(R.string.content_management_last_stat_refresh_format, formatSnapshotTimestamp(snapshot.lastAnalyzedAt))
        }

        // An em dash stands in for the database size until a snapshot exists, and the label
        // switches from planned to measured.
        dbValueText.text = if (snapshot == null) "—" else Formatter.formatShortFileSize(requireContext(), snapshot.databaseBytes)
        dbLabelText.text = if (snapshot == null) getString(R.string.content_management_planned) else getString(R.string.content_management_measured_size)

        val measuredSnapshot = snapshot
        if (measuredSnapshot != null) {
            metricViews["cache"]!!.value.text = Formatter.formatShortFileSize(requireContext(), measuredSnapshot.cacheBytes)
            metricViews["temp"]!!.value.text = getString(R.string.content_management_available)

            // A row can be deleted while the playlist's allowed policy includes its content.
            val policy = measuredSnapshot.allowedPolicy
            // Each row's removable flag comes from the matching flag of the snapshot's allowed
            // policy; for example, includeFilms drives the movies row.
            bindRow(rowViews.getValue(CleanupStep.CHANNELS), measuredSnapshot.channels.count, measuredSnapshot.channels.estimatedBytes, policy.includeChannels)
            bindRow(rowViews.getValue(CleanupStep.MOVIES), measuredSnapshot.movies.count, measuredSnapshot.movies.estimatedBytes, policy.includeFilms)
            bindRow(rowViews.getValue(CleanupStep.SERIES), measuredSnapshot.series.count, measuredSnapshot.series.estimatedBytes, policy.includeSeries)
            bindRow(rowViews.getValue(CleanupStep.EPG), measuredSnapshot.epg.count, measuredSnapshot.epg.estimatedBytes, policy.includeEpg)
            // bindRow has just enabled every row button, so the loading or blocked state is
            // applied again here.
            rowViews.values.forEach { it.action.isEnabled = enabled }
            cleanupButton.isEnabled = enabled
        } else {
            // Without a snapshot, both metric cards show the available text and every row is reset
            // to placeholders.
            metricViews["cache"]!!.value.text = getString(R.string.content_management_available)
            metricViews["temp"]!!.value.text = getString(R.string.content_management_available)
            rowViews.values.forEach { row ->
                row.count.text = "—"
                row.size.text = "—"
                row.policy.text = getString(R.string.content_management_no_db)
                // Row buttons are disabled whatever the enabled flag says; any tag from an earlier
                // bind is left unchanged.
                row.action.isEnabled = false
                row.action.text = getString(R.string.content_management_delete)
            }
            // Smart cleanup also needs a snapshot, so it stays disabled here even when not
            // loading.
            cleanupButton.isEnabled = false
        }
    }

    /**
     * A row tagged REENABLE by bindRow clears that row's restriction in the view model and
     * returns. Any other tag, including none on a row never bound, requests a delete.
     */
    internal fun confirmDelete(step: CleanupStep) {
        val row = rowViews.getValue(step)
        if (row.action.tag == ButtonAction.REENABLE) {
            viewModel.clearRowRestriction(step)
            return
        }
        viewModel.requestDelete(
            when (step) {
                // Each step sets one flag, by position: channels first, then movies, series and
                // EPG.
                CleanupStep.CHANNELS -> DeleteSelection(true, false, false, false)
                CleanupStep.MOVIES -> DeleteSelection(false, true, false, false)
                CleanupStep.SERIES -> DeleteSelection(false, false, true, false)
                CleanupStep.EPG -> DeleteSelection(false, false, false, true)
                // The remaining step covers both movies and series.
                else -> DeleteSelection(false, true, true, false)
            }
        )
    }

    /**
     * Cancel only dismisses. The positive button confirms the request's selection without EPG. The
     * neutral button confirms with deleteEpg true.
     */
    private fun showDeleteConfirmationDialog(request: ConfirmationRequest) {
        android.app.AlertDialog.Builder(requireContext())
            .setTitle(request.title)
            .setMessage(request.message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.content_management_confirm_delete_action) { dialog, _ ->
                dialog.dismiss()
                viewModel.confirmDelete(request.deleteSelection, deleteEpg = false)
            }
            .setNeutralButton(R.string.content_management_confirm_delete_epg_action) { dialog, _ ->
                dialog.dismiss()
                viewModel.confirmDelete(request.deleteSelection, deleteEpg = true)
            }
            .apply {
                // When EPG deletion is not suggested, the neutral button set above is replaced
                // with null text, and AlertDialog does not show a button with no text.
                if (!request.suggestDeleteEpg) {
                    setNeutralButton(null, null)
                }
            }
            .show()
    }

    /**
     * Formats epoch milliseconds as year-month-day with a 24-hour hour and minute, in the device's
     * default locale and time zone.
     */
    private fun formatSnapshotTimestamp(timestampMs: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(Date(timestampMs))
    }
}
