/*
 * Builds and shows a popup list of actions for an EPG channel or program, anchored to a view in
 * the EPG screen. run() loads the option data off the main thread through the fragment. It
 * discards the result if the fragment's activeRequestId no longer matches this job's requestId, or
 * if the fragment has detached. It then derives flags such as live, future, preview, existing
 * recording, hidden and reorderable, which decide which actions are visible. Visible actions
 * become adapter rows plus an id-to-action map for clicks, shown in a RecyclerView inside a
 * PopupWindow that is measured and clamped to the screen; the fragment's popupWindow,
 * lastFocusedView and pending request are shared state released on dismiss or failure.
 */
package app.epg3

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.FontApplier
import app.callbacks2.EpgTask
import app.recording.RecordingUtils
import app.ui.FocusRunnable
import app.ui.adapter.MixedRowAdapter
import app.ui2.EpgOptionsActionItem
import app.ui2.ScrollAffordance
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads data and builds the tooltip.
 */
internal class EpgOptionsJob(
    private val fragment: EpgFragment,
    private val requestId: Long,
    private val userId: Long,
    private val program: ProgramGuideSchedule?,
    private val channelId: String?,
    private val anchorView: View,
    private val playlistId: Long,
    private val epgChannelId: Long,
    private val sourceId: Int?,
    private val recordings: ArrayList<RecordingEntity>
) {
    /**
     * Only the load runs on Dispatchers.IO; withContext resumes on the caller's dispatcher, so
     * every view step after it needs this to be launched from a coroutine on the main thread.
     */
    suspend fun run() {
                // Collects each RecyclerView that gets a ScrollAffordance attached, so the catch
                // block and the dismiss listener can detach them again.
                val allRecyclerViews = mutableListOf<RecyclerView>()
                try {
                    val data = withContext(Dispatchers.IO) {
                        fragment.loadEpgOptions(
                            playlistId = playlistId,
                            epgChannelId = epgChannelId,
                            tvgId = sourceId,
                            channelId = channelId,
                            program = program,
                            userId = userId,
                            activeRecordings = recordings
                        )
                    }

                    // A mismatched id means the fragment's activeRequestId now names a different
                    // request, so this job returns without touching the popup or the pending
                    // request.
                    if (fragment.activeRequestId != requestId) return
                    // Checked before any requireContext or getString call, which would throw on a
                    // detached fragment; the request is released here because no dismiss listener
                    // will ever run for it.
                    if (!fragment.isAdded || fragment.context == null) {
                        fragment.clearPendingRequest(requestId)
                        return
                    }

                    val actualChannel = data.channel
                    val actualPlaylistId = data.actionPlaylistId
                    val prefetchedRecordings = data.activeRecordings
                    val mutationContext = data.mutationContext
                    // Uses the channel's playlistId unless the channel is null, its playlistId is
                    // null, or it equals -1. For example, playlistId 7 gives 7, while -1 falls
                    // back to userId.
                    val recordingUserId = actualChannel?.playlistId?.takeIf { it != -1L } ?: userId
                    // One timestamp is shared by every time-based check below, so live, future,
                    // preview and range results all agree on the same instant.
                    val popupNow = System.currentTimeMillis()
                    val epgChannelKey = fragment.resolveChannelKey(actualChannel)
                    // With no program there is nothing to display; GRID mode asks the fragment for
                    // its grid form of the program at popupNow, and any other mode uses the
                    // program as given.
                    val scheduleForDisplay = if (program == null) {
                        null
                    } else if (fragment.viewMode == ViewMode.GRID) {
                        fragment.gridSchedule(program, popupNow)
                    } else {
                        program
                    }
                    // Strictly after popupNow, and false when program is null; this alone gates
                    // the reminder action.
                    val isFutureProgram = program?.let { it.startsAtMillis > popupNow } ?: false
                    val isLiveProgram = EpgFragment.isCurrentProgram(fragment, scheduleForDisplay, popupNow)
                    // A preview is only looked up for non-live programs that canShowPreview
                    // accepts. The lookup goes by channel when the channel has a non-blank key,
                    // and by the displayed schedule otherwise.
                    val previewSchedule = if (!isLiveProgram && fragment.canShowPreview(program, popupNow)) {
                        if (actualChannel != null && !fragment.resolveChannelKey(actualChannel).isNullOrBlank()) {
                            fragment.findScheduleForChannel(actualChannel)
                        } else {
                            scheduleForDisplay?.let { fragment.findScheduleForProgram(it) }
                        }
                    } else {
                        null
                    }
                    // Only feeds the record action's visibility, together with recordThisEnabled.
                    val showSwitchAndPreview = isLiveProgram || previewSchedule != null
                    val programTimeRange = scheduleForDisplay?.let { fragment.timeRangeOf(it, popupNow) }
                    val programRange = scheduleForDisplay?.let { EpgFragment.progressRangeOf(it, popupNow) }
                    val programBounds = scheduleForDisplay?.let { fragment.boundsOf(it, popupNow) }
                    val programStartsAt = scheduleForDisplay?.startsAtMillis
                    val programOriginalTimes = scheduleForDisplay?.originalTimes
                    val programEndsAt = scheduleForDisplay?.endsAtMillis
                    val programBufferStartsAt = programBounds?.first
                    val programBufferEndsAt = programBounds?.second
                    // A non-null mutationContext is what enables the rename and hide/show actions.
                    val canProgramsHover = mutationContext != null
                    // Items whose hidden flag is null count as visible; only an explicit true is
                    // excluded. Three items with hidden values true, null and false give 2.
                    val visibleItemCount = mutationContext?.items?.count { it.entity.hidden != true } ?: 0
                    // Reordering needs at least two visible items, EPG view mode and an unlocked
                    // channel order; with a visibleItemCount of 1 it stays false.
                    val canModifyPlaylist = canProgramsHover && visibleItemCount > 1 &&
                        fragment.viewMode == ViewMode.EPG && !fragment.channelOrderLocked
                    // Prefers the mutation target's hidden flag. The channel's own flag is used
                    // only when that chain yields null, and a null channel counts as not hidden.
                    val channelHidden = mutationContext?.targetItem?.entity?.hidden ?: (actualChannel?.hidden == true)

                    // Falls back in order through the program title, the channel's display name,
                    // the anchor's channel_name TextView text and a formatted string built from
                    // channelId, so the title is never left null.
                    val epgContentTitle = program?.displayTitle
                        ?: actualChannel?.displayName
                        ?: anchorView.findViewById<TextView>(R.id.channel_name)?.text
                        ?: fragment.getString(R.string.epg_channel_with_id, channelId)

                    // When true, the record action is hidden unless a recording already exists,
                    // and the manual EPG and open-with actions are hidden too.
                    val recordThisEnabled = fragment.isGroupLoaded(actualPlaylistId)
                    // First asks findRecording with the displayed schedule, or the raw program. If
                    // that gives null and a non-live program has a preview, it takes the first
                    // prefetched recording with an active status that matches the user, playlist
                    // and channel.
                    val primaryRecording = (scheduleForDisplay ?: program)?.let {
                        fragment.findRecording(it, null, recordingUserId, actualPlaylistId, data.actualChannelId, prefetchedRecordings)
                    } ?: if (!isLiveProgram && previewSchedule != null) {
                        prefetchedRecordings.firstOrNull { recording ->
                            RecordingUtils.isActiveStatus(recording.status) &&
                                recording.userId == recordingUserId &&
                                recording.playlistId == actualPlaylistId &&
                                recording.channelId == data.actualChannelId
                        }
                    } else {
                        null
                    }
                    val canToggleProgramReminder = isFutureProgram && program != null

                    // Inflated with a null parent, because the PopupWindow created below supplies
                    // the width.
                    val tooltipView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.epg_options_tooltip, null)
                    FontApplier.applyFontToView(AppUtils.getTextFontId(tooltipView.context), tooltipView)
                    val tvContentTitle = tooltipView.findViewById<TextView>(R.id.tvContentTitle)
                    val rvEpgOptions = tooltipView.findViewById<RecyclerView>(R.id.rvEpgOptions)

                    tvContentTitle.text = epgContentTitle
                    // Selection lets the title scroll when the layout gives it marquee
                    // ellipsizing.
                    tvContentTitle.isSelected = true

                    val epgFavorited = data.isFavorite
                    // List order fixes the row order shown, while stableId is the key that routes
                    // a click back to its action. The ids must stay unique, because associateBy
                    // keeps only the last action for a duplicate id.
                    val epgOptionActions = listOf(
                        // Favorite toggle
                        EpgChannelOptionAction(
                            stableId = 1L,
                            iconResId = if (epgFavorited) R.drawable.ic_star_filled else R.drawable.ic_star_empty,
                            iconTintResId = if (epgFavorited) R.color.premium_gold else R.color.colorAccent,
                            label = if (epgFavorited) fragment.getString(R.string.epg_remove_channel_from_favorites) else fragment.getString(R.string.epg_add_channel_to_favorites),
                            isVisible = true,
                            onClick = EpgSelectCallback(fragment, recordingUserId, data, 4)
                        ),
                        // Program reminder toggle
                        EpgChannelOptionAction(
                            stableId = 2L,
                            iconResId = R.drawable.ic_time,
                            iconTintResId = R.color.warning_color,
                            label = fragment.getString(R.string.ui_definir_un_rappel),
                            isVisible = canToggleProgramReminder,
                            onClick = EpgSelectCallback(program, fragment, recordingUserId, 5)
                        ),
                        // Record toggle
                        EpgChannelOptionAction(
                            stableId = 3L,
                            iconResId = if (primaryRecording != null) R.drawable.ic_stop else R.drawable.ic_player_record_outline,
                            iconTintResId = if (primaryRecording != null) R.color.colorError else android.R.color.white,
                            label = fragment.getString(if (primaryRecording != null) R.string.tv_my_wave_action_stop_recording else R.string.tooltip_record_program),
                            isVisible = primaryRecording != null || (showSwitchAndPreview && !recordThisEnabled),
                            onClick = RecordingStartAction(fragment, primaryRecording, scheduleForDisplay, previewSchedule, actualChannel, data, epgChannelKey, isLiveProgram)
                        ),
                        // History deletion
                        EpgChannelOptionAction(
                            stableId = 4L,
                            iconResId = R.drawable.ic_history,
                            iconTintResId = R.color.warning_color,
                            label = fragment.getString(R.string.ui_supprimer_de_lhistorique),
                            isVisible = data.isInHistory,
                            onClick = EpgTask(fragment, recordingUserId, data, channelId)
                        ),
                        // Custom group assignment
                        EpgChannelOptionAction(
                            stableId = 5L,
                            iconResId = R.drawable.ic_add,
                            iconTintResId = R.color.custom_group_success_green,
                            label = fragment.getString(R.string.custom_groups_add_to_group),
                            isVisible = data.availableCustomGroups.isNotEmpty(),
                            onClick = OptionsPopupAction(fragment, anchorView, data, recordingUserId, 1)
                        ),
                        // Remove from custom groups
                        EpgChannelOptionAction(
                            stableId = 12L,
                            iconResId = R.drawable.ic_delete,
                            iconTintResId = R.color.colorError,
                            label = fragment.getString(R.string.custom_groups_remove_from_group),
                            isVisible = data.containingCustomGroups.isNotEmpty(),
                            onClick = CustomGroupRemovalAction(fragment, anchorView, data, 1)
                        ),
                        // Rename item
                        EpgChannelOptionAction(
                            stableId = 6L,
                            iconResId = R.drawable.ic_edit_pencil,
                            iconTintResId = R.color.colorAccent,
                            label = fragment.getString(R.string.btn_renommer),
                            isVisible = canProgramsHover,
                            onClick = EpgDialogAction(fragment, anchorView, channelId, program, actualChannel, epgContentTitle, 0)
                        ),
                        // Hide / show channel
                        EpgChannelOptionAction(
                            stableId = 7L,
                            iconResId = R.drawable.ic_visibility,
                            iconTintResId = if (channelHidden) R.color.custom_group_success_green else R.color.colorError,
                            label = if (channelHidden) fragment.getString(R.string.tooltip_show_channel) else fragment.getString(R.string.tooltip_hide_channel),
                            isVisible = canProgramsHover,
                            onClick = ChannelMenuAction(fragment, channelId, program, 0)
                        ),
                        // Channel ordering
                        EpgChannelOptionAction(
                            stableId = 8L,
                            iconResId = R.drawable.ic_sort,
                            iconTintResId = R.color.colorAccent,
                            label = fragment.getString(R.string.channel_order_action),
                            isVisible = canModifyPlaylist,
                            onClick = ChannelMenuAction(fragment, channelId, program, 1)
                        ),
                        // Show details
                        EpgChannelOptionAction(
                            stableId = 9L,
                            iconResId = R.drawable.ic_info_outline,
                            iconTintResId = R.color.colorAccent,
                            label = fragment.getString(R.string.ui_afficher_les_details),
                            isVisible = program != null,
                            onClick = DetailsAction(fragment, program)
                        ),
                        // Manual EPG assignment
                        EpgChannelOptionAction(
                            stableId = 10L,
                            iconResId = R.drawable.ic_epg,
                            iconTintResId = R.color.colorAccent,
                            label = fragment.getString(R.string.tooltip_manual_epg_assignment),
                            isVisible = !recordThisEnabled,
                            onClick = EpgTooltipAction(fragment, recordingUserId, data, anchorView, program, channelId)
                        ),
                        // Open in external app
                        EpgChannelOptionAction(
                            stableId = 11L,
                            iconResId = R.drawable.ic_link_outline,
                            iconTintResId = R.color.colorAccent,
                            label = fragment.getString(R.string.chooser_title_open_with),
                            isVisible = !recordThisEnabled,
                            onClick = EpgFocusAction(fragment, program, epgChannelKey, data, actualChannel, recordingUserId, anchorView, channelId)
                        )
                    )
                    // Rows carry only the display fields; click behaviour is reached through the
                    // map built next, keyed by the same stableId.
                    val actionItems = epgOptionActions
                        .filter { it.isVisible }
                        .map { action ->
                            EpgOptionsActionItem(
                                stableId = action.stableId,
                                iconResId = action.iconResId,
                                iconTintResId = action.iconTintResId,
                                label = action.label
                            )
                        }
                    // Filtered with the same predicate as actionItems, so every row has exactly
                    // one matching map entry.
                    val visibleEpgOptionActionsById = epgOptionActions
                        .filter { it.isVisible }
                        .associateBy(EpgChannelOptionAction::stableId)
                    // Fails fast if the fragment is no longer attached
                    fragment.requireContext()
                    // Vertical list with the anchor ratio set to 0.5 and focus wrapping turned
                    // off.
                    val tooltipLayoutManager = StickyFocusLinearLayoutManager().apply {
                        setOrientation(RecyclerView.VERTICAL)
                        setAnchorRatio(0.5f)
                        focusWrapEnabled = false
                    }
                    rvEpgOptions.layoutManager = tooltipLayoutManager

                    rvEpgOptions.itemAnimator = null
                    // Receives the visible row count before the adapter is attached.
                    fragment.updateOptionsCount(rvEpgOptions, actionItems.size)
                    // The list and the LinkedHashMap are fresh copies held by the adapter, and the
                    // LinkedHashMap keeps the visible actions in list order.
                    rvEpgOptions.adapter = MixedRowAdapter(ArrayList(actionItems), MapInvokeFunction(LinkedHashMap(visibleEpgOptionActionsById), 2))
                    ScrollAffordance.attach(rvEpgOptions)
                    // Registered only after attach succeeds, so cleanup never detaches an
                    // affordance that was not attached.
                    allRecyclerViews.add(rvEpgOptions)

                    val tooltipWidth = fragment.resources.getDimensionPixelSize(R.dimen.epg_options_popup_width)
                    // The fourth argument makes the popup focusable, so key and D-pad input reach
                    // its list; the window is stored on the fragment, where the dismiss listener
                    // and other code can reach it.
                    fragment.popupWindow = PopupWindow(tooltipView, tooltipWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                        setAnimationStyle(android.R.style.Animation_Dialog)
                    }

                    fragment.popupWindow?.isOutsideTouchable = true
                    tooltipView.elevation = 24f

                    // On dismiss the listener gets the list, the tracked recyclers, the fragment
                    // and this requestId to clean up that request.
                    fragment.popupWindow?.setOnDismissListener(
                        EpgOptionsPopupDismissListener(rvEpgOptions, allRecyclerViews, fragment, requestId)
                    )

                    // The view is not laid out yet, so it is measured at the exact popup width
                    // with unbounded height to find the height needed for placement.
                    tooltipView.measure(
                        View.MeasureSpec.makeMeasureSpec(tooltipWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val tooltipHeight = tooltipView.measuredHeight

                    val location = IntArray(2)
                    anchorView.getLocationOnScreen(location)
                    val anchorXPosition = location[0]
                    val anchorYPosition = location[1]

                    val anchorWidth = anchorView.width
                    val anchorHeight = anchorView.height
                    // Centres the popup horizontally on the anchor. An anchor at x 400 with width
                    // 200 and a tooltip width of 300 gives 400 + 100 - 150 = 350.
                    var tooltipX = anchorXPosition + anchorWidth / 2 - tooltipWidth / 2

                    // GRID mode centres the popup vertically on the anchor cell; other modes place
                    // its bottom edge at the anchor's top.
                    val tooltipY: Int = if (fragment.viewMode == ViewMode.GRID) {
                        anchorYPosition + (anchorHeight / 2) - (tooltipHeight / 2)
                    } else {
                        anchorYPosition - tooltipHeight
                    }

                    val screenWidth = fragment.resources.displayMetrics.widthPixels
                    val screenHeight = fragment.resources.displayMetrics.heightPixels

                    // Adjust horizontal position if off-screen
                    if (tooltipX < 0) {
                        tooltipX = 0
                    }
                    if (tooltipX + tooltipWidth > screenWidth) {
                        tooltipX = screenWidth - tooltipWidth
                    }

                    // Adjust vertical position if off-screen
                    var finalTooltipY = if (tooltipY < 0) anchorYPosition + anchorHeight else tooltipY
                    // If the bottom then overflows, it goes above the anchor, and if that is
                    // negative it pins to the screen bottom but not above 0. In GRID mode an
                    // anchor at y 1000 with height 80, a 300 px tooltip and a 1080 px screen give
                    // 890; that overflows to 1190, so the popup moves to 700.
                    if (finalTooltipY + tooltipHeight > screenHeight) {
                        val topPosition = anchorYPosition - tooltipHeight
                        finalTooltipY = if (topPosition >= 0) topPosition else maxOf(0, screenHeight - tooltipHeight)
                    }

                    // NO_GRAVITY makes x and y absolute screen coordinates, matching
                    // getLocationOnScreen.
                    fragment.popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, tooltipX, finalTooltipY)
                    // Posted so focus is requested only after the popup's list has been attached
                    // and laid out.
                    rvEpgOptions.post(FocusRunnable(rvEpgOptions, 3))

            }
                catch (e: Exception) {
                    // It undoes the affordance and releases the request. On cancellation it then
                    // rethrows; otherwise it also restores the previous focus.
                    allRecyclerViews.forEach { ScrollAffordance.detach(it) }
                    // The list is cleared after detaching, so later cleanup through the dismiss
                    // listener's shared reference finds nothing left to detach.
                    allRecyclerViews.clear()
                    // Cancellation still releases the request but rethrows at once, so coroutine
                    // cancellation propagates and focus restore and the toast are skipped.
                    if (e is CancellationException) { fragment.clearPendingRequest(requestId); throw e }
                    fragment.lastFocusedView?.requestFocus()
                    fragment.lastFocusedView = null
                    fragment.clearPendingRequest(requestId)
                    // The toast needs an attached fragment with a context, so a failure after
                    // detachment stays silent.
                    if (fragment.isAdded && fragment.context != null)
                        CommonHelpers.toast(fragment, R.string.error_tooltip_options, 0)
            }
    }
}
