/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. The constructor
 * stores three untyped values plus an integer, and onClick casts the three values back to whatever
 * types the branch chosen by kind expects, so owner, payload and extra mean something different in
 * every branch. A listener built with values that do not match its kind fails with a
 * ClassCastException only when clicked. Branches variously write SharedPreferences, open or
 * dismiss dialogs, toggle view state and post follow-up work, and any kind without its own branch
 * falls through to the subtitle option handler at the end.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import androidx.leanback.app.p_2
import androidx.media3.exoplayer.hls.InflateAndConcat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.TvMyWaveItem
import app.callbacks2.DialogDismissListener
import app.callbacks2.DismissDialogClickListener
import app.callbacks2.DismissHandler
import app.callbacks2.ShowHandler
import app.content.ItemDetails
import app.content.TaskSupplier
import app.core.ChannelBridge
import app.core.ChannelState
import app.core.PlayerSelectionListener
import app.core.PlayerSettings
import app.database.dao.MultiCallback
import app.diagnostics2.DiagnosticStateObserver
import app.diagnostics2.FilterClickListener
import app.diagnostics2.ReportItemLists
import app.diagnostics2.ReportListUpdater
import app.diagnostics2.TextRedactor
import androidx.appcompat.app.AlertDialog
import app.epg3.CallbackDispatcher
import app.playback.PlayerHolder
import app.playback.MultiTileController
import app.epg3.EpgFragmentCallbacks
import app.epg3.ClickHandler
import app.epg3.DeferredTask
import app.epg3.EpgCatalogViewHolder
import app.epg3.FilmsActivityHandler
import app.epg3.GlobalSearchCallback
import app.epg3.FilmsGroupListAdapter
import app.epg3.ItemMarker
import app.epg3.AssignmentCatalogUiTask
import app.epg3.SearchResultAdapter
import app.epg3.SearchResultViewHolder
import app.epg3.FilterOption
import app.epg3.ProgramFilterListener
import app.expand.SearchFocusRestorer
import app.sports.CountryFilterDialogs
import app.sports.CountryListAdapter
import app.sports.PlaylistBlock
import app.sports.SportsBrowseCallback
import app.sports.SportsEventMatchGroup
import app.sports.SportsGroupAdapter
import app.sports.SportsPlaylistViewHolder
import app.sports.SportsUiState
import app.jalmevan.CheckedChangeHandler
import app.subtitle.ChoiceOption
import app.subtitle.SubtitleAppearanceController
import app.subtitle.SubtitleAppearanceHelper
import app.subtitle.SubtitleOptionRow
import app.tasks.DispatchTask
import app.timeshift.TimeshiftPrefs
import app.ui2.DialogConfig
import ui.DialogUtils
import common.DialogShowListener
import app.ui2.MultiTypeAdapter
import com.google.android.recaptcha.internal.MiscUtils
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UpdateReportContentEntity
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.updatereport.UpdateReportFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import app.sports.SportsEventMatchResult

/**
 * Shared click listener for many screens; [kind] selects which handler runs.
 */
class ClickDispatcher(
    @JvmField val owner: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    /**
     * Builds a kind-1 listener. The Button goes into payload and the DialogInterface into extra,
     * which is the order the kind-1 branch casts them back in.
     */
    constructor(owner: CountryListAdapter, extra: DialogInterface, payload: Button) : this(
        owner,
        payload,
        extra,
        1
    )

    /**
     * Builds a kind-6 listener from the preferences, key and dialog that the kind-6 branch reads;
     * only those three values are stored.
     */
    constructor(
        activity: CustomGroupManagementActivity,
        owner: SharedPreferences,
        payload: String,
        extra: AlertDialog
    ) : this(
        owner,
        payload,
        extra,
        6
    )

    /**
     * The clicked view itself is read only by kinds 13, 20 and 21, as a focus capture target, a
     * context source and a dialog anchor. Every other branch works purely from the stored fields.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val settingsFragment = owner as MyWaveSettingsFragment
                val items = payload as ArrayList<SortOption>
                val dialog = extra as DialogInterface
                // Writes one visibility flag per sort option in a single editor batch, keyed by
                // the fixed prefix joined with the option's order key. For example, three options
                // produce three putBoolean calls and one apply.
                settingsFragment.prefs.edit().apply {
                    for (item in items) {
                        putBoolean(
                            InflateAndConcat.concat("my_wave_custom_group_visible_", item.order.toKey()),
                            item.enabled
                        )
                    }
                }.apply()
                (dialog as AlertDialog).dismiss()
                // Reload runs after the prefs are applied and the dialog is closed, so the
                // settings screen is rebuilt from the values just written.
                settingsFragment.reloadSettings()
            }
            1 -> {
                val adapter = owner as CountryListAdapter
                val dialog = extra as DialogInterface
                val dialogButton = payload as Button
                val selectedCountries = adapter.selectedCountries
                // All-or-nothing toggle: an empty selection is filled with every country code, and
                // any non-empty selection, even a partial one, is cleared. For example, 2 of 10
                // selected becomes 0 selected, not 10.
                if (selectedCountries.isEmpty()) {
                    selectedCountries.addAll(adapter.allCountryCodes)
                } else {
                    selectedCountries.clear()
                }
                // The whole set changed, so the full list is rebound before the dialog buttons are
                // relabelled from the new selection.
                adapter.notifyDataSetChanged()
                CountryFilterDialogs.updateDialogButtons(adapter, dialog, dialogButton)
            }
            2 -> {
                val viewHolder = owner as SportsPlaylistViewHolder
                val adapter = payload as SportsGroupAdapter
                val section = extra as PlaylistBlock
                val adapterPosition = viewHolder.bindingAdapterPosition
                // NO_POSITION means the holder is not currently bound to an adapter row, and the
                // click is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val recyclerView = viewHolder.itemView.parent as? RecyclerView
                    // Toggles membership of this section's key: a collapsed section is expanded
                    // and an expanded one is collapsed.
                    if (adapter.collapsedKeys.contains(section.key)) {
                        adapter.collapsedKeys.remove(section.key)
                    } else {
                        adapter.collapsedKeys.add(section.key)
                    }
                    // Rows are rebuilt before the task is posted, so the posted DispatchTask runs
                    // against the new row list while still carrying the position captured before
                    // the change. If the holder has no RecyclerView parent, nothing is posted.
                    adapter.rebuildRows()
                    recyclerView?.post(DispatchTask(viewHolder, recyclerView, adapterPosition, adapter, 4))
                }
            }
            4 -> {
                val fragment = owner as TvMyWaveSportsFragment
                val match = payload as Ref.ObjectRef<SportsEventMatchResult>
                val button = extra as Button
                // Nothing happens while sports are disabled. Otherwise the followed state of the
                // matched event is inverted and the button is redrawn from the same shared match
                // reference.
                if (fragment.isSportsEnabled()) {
                    val viewModel = fragment.viewModel
                    val event = (match.element as SportsEventMatchResult).event
                    viewModel.setFollowed(event, !viewModel.isFollowed(event))
                    TvMyWaveSportsFragment.updateFollowButton(fragment, match, button)
                }
            }
            5 -> {
                val fragment = owner as TvMyWaveSportsFragment
                val anchor = payload as View
                val match = extra as Ref.ObjectRef<*>
                // Without a current UI state no picker opens. The current sport's name, or null,
                // is passed as the preselection, and SportsBrowseCallback receives the fragment
                // and the match.
                val state = fragment.viewModel.stateLiveData.getValue() as SportsUiState?
                if (state != null) {
                    fragment.showSportPicker(
                        anchor,
                        R.string.sports_browse_settings,
                        state.allSports,
                        state.selectedSport?.name,
                        true,
                        SportsBrowseCallback(fragment, match, 0)
                    )
                }
            }
            6 -> {
                val preferences = owner as SharedPreferences
                val key = payload as String
                val dialog = extra as AlertDialog
                // The core-ktx edit block applies the write asynchronously by default, and the
                // dialog is closed right after.
                preferences.edit {
                    putBoolean(key, true)
                }
                dialog.dismiss()
            }
            7 -> {
                val editText = owner as EditText
                val button = payload as ImageButton
                val dialogFragment = extra as RecordingSmbDialogFragment
                val isHidden =
                    editText.transformationMethod is PasswordTransformationMethod
                // The selection is captured before the transformation changes because swapping it
                // can move the cursor. It is then restored, clamped to the text length.
                val selectionStart = editText.selectionStart
                val selectionEnd = editText.selectionEnd
                editText.transformationMethod = if (isHidden) {
                    null
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                // A negative start or end means there is no selection, so restoring is skipped.
                if (selectionStart >= 0 && selectionEnd >= 0) {
                    editText.setSelection(
                        selectionStart.coerceAtMost(editText.length()),
                        selectionEnd.coerceAtMost(editText.length())
                    )
                }
                // After a reveal (isHidden was true), the icon, description and activated state
                // all switch to the "hide" form. After masking, they switch back to the "show"
                // form.
                button.setImageResource(
                    if (isHidden) {
                        R.drawable.ic_visibility_off
                    } else {
                        R.drawable.ic_visibility
                    }
                )
                button.contentDescription = dialogFragment.getString(
                    if (isHidden) {
                        R.string.recording_smb_hide_password
                    } else {
                        R.string.recording_smb_show_password
                    }
                )
                button.isActivated = isHidden
            }
            8 -> {
                val callback = owner as MultiCallback
                val dialog = payload as AlertDialog
                // The switch value is read at click time, not when the listener was built.
                val isChecked = (extra as Switch).isChecked
                val fragment = callback.first as PreferencesFragment
                val row = callback.second as View
                // The three values come from the MultiCallback's first, second and third slots,
                // which must hold the fragment, the row and the settings.
                val settings = callback.third as PlayerSettings
                // Apply only while the fragment still shows the same row.
                if (fragment.isAdded && fragment.isShownLayout(row) && fragment.runGuardedAction(dialog, null)) {
                    // The order is save, rebind the row from settings, refresh the summary, then
                    // close.
                    settings.saveSwitchState(isChecked)
                    fragment.bindFramerate(row)
                    fragment.refreshSummary()
                    dialog.dismiss()
                }
            }
            9 -> {
                val dialogConfig = owner as DialogConfig
                val checkBox = payload as CheckBox
                val dialog = extra as Dialog
                val callbackDispatcher =
                    dialogConfig.callback as CallbackDispatcher?
                if (callbackDispatcher != null) {
                    val isChecked = checkBox.isChecked
                    val channelState = callbackDispatcher.primary as ChannelState
                    val activity = callbackDispatcher.secondary as Activity
                    // accepted is set whether or not the box is checked, and only a checked box
                    // enables. A RuntimeException from enable is swallowed so the dialog still closes
                    // and onDone still runs.
                    channelState.accepted = true
                    if (isChecked) {
                        try {
                            channelState.callback.enable(activity)
                        } catch (_: RuntimeException) {
                        }
                    }
                }
                dialog.dismiss()
                val onDone = dialogConfig.positiveAction
                onDone?.run()
            }
            10 -> {
                val activity = owner as ContentMoreInfoActivity
                val dialog = payload as Dialog
                val mediaItem = extra as MediaItem2
                dialog.dismiss()
                // TextUtils.isEmpty is true for both null and "", so a missing id refreshes
                // metadata directly. Otherwise the lookup runs on the activity's executor and its
                // result is handled by StatusCallback. The dialog is closed first in both paths.
                if (TextUtils.isEmpty(mediaItem.tmdbId)) {
                    activity.refreshMetadata()
                } else {
                    CompletableFuture.supplyAsync(
                        TaskSupplier(activity, mediaItem, 1),
                        activity.executor
                    ).whenComplete(
                        StatusCallback(activity, mediaItem, 1)
                    )
                }
            }
            11 -> {
                val rowCallback = owner as app.dispatch.MultiTypeAdapter
                val details = payload as ItemDetails
                val holder = extra as EpgCatalogViewHolder
                // The row callback's object2 is cast to p_2, and its target supplies the catalog
                // fragment.
                val host = rowCallback.object2 as p_2
                val assignButton = holder.assignButton
                val fragment = host.target as EpgChannelAssignmentCatalogFragment
                val selectedIds = fragment.selectedEpgIds
                // Both the flag and the panel's visibility must show the picker closed, so a
                // repeated click while it is open is ignored.
                if (!fragment.pickerVisible && fragment.pickerPanel.visibility != View.VISIBLE) {
                    // The previous search is cancelled and the picker's query is reset.
                    fragment.pickerSearch?.startSearch(0L, "")
                    fragment.pickerChannel = details
                    fragment.pickerReturnFocus = assignButton
                    // The selection is reset to this channel's current assignments, taken from
                    // genres; when genres is null, the picker starts with nothing selected.
                    selectedIds.clear()
                    val assignedIds = details.genres
                    if (assignedIds != null) {
                        selectedIds.addAll(assignedIds)
                    }
                    // The "only unassigned" filter and the search text are cleared before
                    // applyPickerFilter runs, so the picker opens on the full list.
                    fragment.pickerOnlyUnassigned = false
                    fragment.pickerSearchInput.setText("")
                    // Title is the first non-empty name, falling back to the tvg-id.
                    val title = details.tags?.firstOrNull { !TextUtils.isEmpty(it as String?) } as String? ?: details.title
                    fragment.pickerTitle.text = title
                    fragment.pickerIdText.text = fragment.getString(
                        R.string.epg_channel_assignment_row_tvgid_format,
                        details.title
                    )
                    fragment.applyPickerFilter()
                    // The picker is marked visible only after its content and state are filled in.
                    fragment.updatePickerState()
                    fragment.pickerVisible = true
                    // Focus is kept out of the main content while the panel is shown, so D-pad
                    // navigation stays inside the panel.
                    fragment.mainContent.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    fragment.pickerScrim.alpha = 0.0f
                    fragment.pickerPanel.visibility = View.VISIBLE
                    fragment.pickerScrim.visibility = View.VISIBLE
                    // The scrim starts fully transparent. The posted action runs after the panel
                    // has been laid out.
                    fragment.pickerScrim.post(AssignmentCatalogUiTask(fragment, 6))
                }
            }
            13 -> {
                val adapter = owner as SearchResultAdapter
                val viewHolder = payload as SearchResultViewHolder
                viewHolder.getAdapterPosition()
                // With a listener attached, focus is captured against the clicked view before the
                // host activity opens the result. Without one, the adapter opens the item itself.
                val clickListener = adapter.clickListener as ItemMarker?
                if (clickListener != null) {
                    val activity = (clickListener as GlobalSearchCallback).activity
                    val focusRestorer = activity.focusController as SearchFocusRestorer?
                    focusRestorer?.captureBeforePlay(view, extra)
                    activity.openResult(extra)
                } else {
                    adapter.openItem(extra, true)
                }
            }
            14 -> {
                val groupListAdapter = owner as FilmsGroupListAdapter
                val group = payload as GroupEntity
                val contentType = extra as String
                // A null listener means the click is ignored. Otherwise the host activity filters
                // by this group's id and the stored content type.
                val selectionHandler = groupListAdapter.listener as FilmsActivityHandler?
                if (selectionHandler != null) {
                    FilmsActivity.applyGroupFilter(
                        selectionHandler.activity,
                        group.id,
                        contentType
                    )
                }
            }
            15 -> {
                val fragment = owner as MyWaveFragment
                val dialog = payload as Dialog
                val item = extra as MediaItem2
                // The pending-resume flag is cleared and the dialog closed before the trailer URL
                // is requested for this item.
                fragment.resumeWatchPending = false
                dialog.dismiss()
                fragment.requestTrailerUrl(item)
            }
            16 -> {
                val fragment = owner as PreferencesFragment
                val row = payload as View
                val toggle = extra as SwitchCompat
                // The new state is the inverse of the stored timeshift preference, read at click
                // time, and nothing runs once the fragment is detached.
                if (fragment.isAdded) {
                    fragment.onLocalTimeshiftToggled(
                        row,
                        toggle,
                        !TimeshiftPrefs.isEnabled(fragment.requireContext())
                    )
                }
            }
            17 -> {
                val fragment = owner as PreferencesFragment
                val channelBridge = payload as ChannelBridge
                val row = extra as TextView
                // Without premium, only an error is shown, and it uses the settings title string
                // as its text.
                if (!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_user_agent_settings_title))
                } else if (fragment.isAdded) {
                    val dialog = DialogUtils.createThemedDialog(0, fragment.requireContext())
                    val dialogView = LayoutInflater.from(dialog)
                        .inflate(R.layout.dialog_user_agent_settings, null)
                    // Each of the five option panels is styled individually by its own id.
                    for (panelId in intArrayOf(
                        R.id.rbUserAgentDefault,
                        R.id.rbUserAgentExo,
                        R.id.rbUserAgentChrome,
                        R.id.rbUserAgentVlc,
                        R.id.rbUserAgentCustom
                    )) {
                        DialogUtils.stylePanels(dialogView.findViewById(panelId), *intArrayOf(panelId))
                    }
                    val profileGroup = dialogView.findViewById<RadioGroup>(R.id.rgUserAgentProfile)
                    val customValue = dialogView.findViewById<EditText>(R.id.etUserAgentCustomValue)
                    val customContainer = dialogView.findViewById<View>(R.id.layoutUserAgentCustomValue)
                    val currentUserAgent = channelBridge.getUserAgent()
                    // Maps the current user agent to a radio button: three fixed strings select
                    // their own buttons. Any other value selects Custom only if the stored custom
                    // value is non-empty and valid and the current value is not the fixed app
                    // default string. Otherwise Default is selected.
                    val selectedUserAgentRes = when {
                        TextUtils.equals(currentUserAgent, "ExoPlayer/Media3 (Android)") -> R.id.rbUserAgentExo
                        TextUtils.equals(
                            currentUserAgent,
                            "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36"
                        ) -> R.id.rbUserAgentChrome
                        TextUtils.equals(currentUserAgent, "VLC/3.0.20 LibVLC/3.0.20") -> R.id.rbUserAgentVlc
                        else -> {
                            val hasCustomUserAgent = try {
                                val prefs = channelBridge.delegate as SharedPreferences
                                val customUserAgent = prefs.getString("custom_user_agent", null)
                                !customUserAgent.isNullOrEmpty() && ChannelBridge.isValidUserAgent(customUserAgent)
                            } catch (_: Exception) {
                                false
                            }
                            if (hasCustomUserAgent &&
                                !TextUtils.equals(currentUserAgent, "Wave-IPTV/1.0 ExoPlayer/Media3")
                            ) {
                                R.id.rbUserAgentCustom
                            } else {
                                R.id.rbUserAgentDefault
                            }
                        }
                    }
                    // The custom field is prefilled with the current value only when Custom is the
                    // selected profile.
                    if (selectedUserAgentRes == R.id.rbUserAgentCustom) {
                        customValue.setText(channelBridge.getUserAgent())
                    }
                    profileGroup.check(selectedUserAgentRes)
                    // Visibility is derived from the group's checked id after check(), so the
                    // custom field appears only for the Custom profile.
                    customContainer.visibility = if (profileGroup.checkedRadioButtonId == R.id.rbUserAgentCustom) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    profileGroup.setOnCheckedChangeListener(CheckedChangeHandler(fragment, customContainer))
                    val dialogBuilder = DialogUtils.createBuilder(
                        fragment.requireContext()
                    )
                    dialogBuilder.setTitle(R.string.prefs_user_agent_settings_title)
                    // The positive button is created with a null listener. Its real listener is
                    // set after the dialog exists, and replacing the button's own click handler
                    // means pressing Save no longer closes the dialog by itself; ClickHandler
                    // decides that.
                    val dialogCreated = PreferencesFragment.showDialog(
                        dialogBuilder.setView(dialogView)
                            .setPositiveButton(R.string.prefs_save, null)
                            .setNegativeButton(android.R.string.cancel, null),
                        ShowHandler(dialogView, profileGroup, 9)
                    )
                    // getButton can return null, so the safe call leaves Save without a handler in
                    // that case instead of throwing.
                    dialogCreated.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(
                        ClickHandler(fragment, dialogCreated, row, channelBridge, profileGroup, customValue, 0)
                    )
                }
            }
            18 -> {
                val fragment = owner as PreferencesFragment
                val settings = payload as PlayerSettings
                val row = extra as ImageView
                if (!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_integrated_player_home_pip_title))
                } else {
                    // The stored state is inverted and written straight to the primary
                    // preferences, and the row's indicator image follows the new value.
                    val newState = !settings.isIntegratedPipEnabled()
                    (settings.primary as SharedPreferences).edit {
                        putBoolean("integrated_player_home_pip_enabled", newState)
                    }
                    PreferencesFragment.setImageVisible(row, newState)
                }
            }
            19 -> {
                val fragment = owner as PreferencesFragment
                val statusView = payload as TextView
                val titleView = extra as View
                // Both middle arguments are null. DeferredTask carries the fragment and the two
                // row views so the row can be updated once the dialog finishes.
                SubtitleAppearanceHelper.showAppearanceDialog(
                    fragment.requireActivity(),
                    null,
                    null,
                    DeferredTask(fragment, statusView, titleView, 20)
                )
            }
            20 -> {
                val fragment = owner as ProgramGuideFragment<*>
                val options = payload as ArrayList<FilterOption>
                val anchor = extra as View
                val selectedIndex = fragment.selectedDayIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_selector_title)
                // Labels keep the order of options, so an index chosen in the dialog maps straight
                // back into the same list. For example, choosing index 2 refers to options[2].
                val labels = options.mapTo(ArrayList(options.size)) { it.displayTitle }
                ProgramGuideFragment.showOptionsDialog(
                    context,
                    title,
                    labels,
                    selectedIndex,
                    view,
                    ProgramFilterListener(selectedIndex, fragment, anchor, options, 1)
                )
            }
            21 -> {
                val fragment = owner as ProgramGuideFragment<*>
                val options = payload as List<FilterOption>
                val anchor = extra as View
                // The same dialog flow as the day selector, but preselected from partOfDayIndex
                // and titled for the time of day.
                val selectedIndex = fragment.partOfDayIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_time_selector_title)
                val labels = options.mapTo(ArrayList(options.size)) { it.displayTitle }
                ProgramGuideFragment.showOptionsDialog(
                    context,
                    title,
                    labels,
                    selectedIndex,
                    view,
                    ProgramFilterListener(selectedIndex, fragment, anchor, options, 0)
                )
            }
            22 -> {
                val activity = owner as VideoPlayerActivity
                val switch = payload as Switch
                val dialog = extra as AlertDialog
                val isChecked = switch.isChecked
                // A changed value is applied directly. An unchanged checked value with a pending
                // restart clears both restart flags and restarts. An unchanged unchecked value
                // only closes the dialog.
                if (isChecked != activity.optionEnabled) {
                    activity.applyOption(isChecked)
                } else if (isChecked && activity.optionRestartPending) {
                    // Unchanged but a restart is still pending: run it now.
                    activity.optionRestartPending = false
                    activity.optionRestartScheduled = false
                    activity.restartOption()
                }
                dialog.dismiss()
            }
            23 -> {
                val activity = owner as VideoPlayerActivity
                val playerSettings = payload as PlayerSettings
                val row = extra as TextView
                // The inverted value is written first, then read back through the shared instance,
                // and the overlay and pause controller are refreshed only when that value differs
                // from the activity's cached flag. Controls are refreshed in every case.
                val newState = !playerSettings.isVodPauseOverlayEnabled()
                MiscUtils.putBooleanAndApply(playerSettings.primary as SharedPreferences, "vod_pause_overlay_enabled", newState)
                activity.bindToggleRow(row, newState)
                val overlayEnabled = PlayerSettings.getInstance(activity).isVodPauseOverlayEnabled()
                if (activity.vodPauseOverlayEnabled != overlayEnabled) {
                    activity.vodPauseOverlayEnabled = overlayEnabled
                    activity.updatePauseOverlay()
                    activity.pauseController?.refresh()
                }
                activity.refreshControls()
            }
            24 -> {
                val fragment = owner as UpdateReportFragment
                val updateReport = payload as UpdateReportContentEntity
                val itemLists = extra as ReportItemLists
                if (UpdateReportFragment.hasEpgIssue(updateReport)) {
                    // A diagnostic dialog opens only when none is currently stored and showing, so
                    // repeated clicks do not stack dialogs.
                    if (fragment.dialog == null || !fragment.dialog!!.isShowing) {
                        val viewModel = fragment.viewModel
                        val reason = TextRedactor.sanitizeStackTrace(updateReport.statusReason)
                        // The message is the sanitized reason, or the unknown-error text when the
                        // reason is empty, followed by a blank line and the fixed explanation.
                        val diagnostics = InflateAndConcat.concat(
                            if (TextUtils.isEmpty(reason)) {
                                fragment.getString(R.string.update_report_reason_unknown_error)
                            } else {
                                reason
                            },
                            "\n\n",
                            fragment.getString(R.string.epg_diagnostic_explanation)
                        )
                        val handler = Handler(Looper.getMainLooper())
                        val dialogBuilder = DialogUtils.createBuilder(fragment.requireContext())
                        dialogBuilder.setTitle(R.string.epg_diagnostic_title)
                        dialogBuilder.setMessage(diagnostics)
                        // The report button has a null listener here, and ShowHandler kind 13
                        // receives the view model and report when the dialog is shown.
                        val diagnosticDialog = DialogUtils.buildDialog(
                            dialogBuilder
                                .setNegativeButton(R.string.update_report_close, DismissDialogClickListener(4))
                                .setPositiveButton(R.string.epg_diagnostic_report, null),
                            ShowHandler(viewModel, updateReport, 13)
                        )
                        val observer = DiagnosticStateObserver(updateReport, diagnosticDialog, handler, fragment, diagnostics, viewModel)
                        // The dismiss handler is given the same observer instance that is
                        // registered on requestLiveData below.
                        DialogUtils.setDismissCallback(diagnosticDialog, DismissHandler(handler, viewModel, observer, 3))
                        diagnosticDialog.show()
                        // The observer is tied to the fragment's view lifecycle, so LiveData stops
                        // delivering to it once that view is destroyed. The report request for
                        // this run id is made after observing starts.
                        viewModel.requestLiveData.observe(fragment.viewLifecycleOwner, observer)
                        viewModel.requestReportIfNeeded(updateReport.runId)
                        // Storing the dialog is what lets the guard above detect that it is
                        // already showing.
                        fragment.dialog = diagnosticDialog
                    }
                } else {
                    val diagnosticDialog = DialogUtils.createThemedDialog(
                        0,
                        fragment.requireContext()
                    )
                    // The themed dialog here only supplies the context used for inflation, and the
                    // dialog that is actually shown is built further down.
                    val diagnosticView = LayoutInflater.from(diagnosticDialog)
                        .inflate(R.layout.dialog_update_report_items, null, false)
                    val dialogTitle = diagnosticView.findViewById<TextView>(R.id.tvUpdateReportDialogTitle)
                    val dialogSubtitle = diagnosticView.findViewById<TextView>(R.id.tvUpdateReportDialogSubtitle)
                    val tabContainer = diagnosticView.findViewById<LinearLayout>(R.id.layoutUpdateReportTabs)
                    val addedTab = diagnosticView.findViewById<Button>(R.id.btnUpdateReportAddedTab)
                    val deletedTab = diagnosticView.findViewById<Button>(R.id.btnUpdateReportDeletedTab)
                    val recyclerView = diagnosticView.findViewById<RecyclerView>(R.id.recyclerUpdateReportItems)
                    val emptyView = diagnosticView.findViewById<TextView>(R.id.tvUpdateReportDialogEmpty)
                    val closeButton = diagnosticView.findViewById<Button>(R.id.btnUpdateReportDialogClose)
                    val reportEntity = itemLists.entity
                    val multiTypeAdapter = MultiTypeAdapter()
                    // Sticky focus keeps one edge item and anchors the focused row at half the
                    // list's height. Smooth scrolling is on, but not triggered by focus changes
                    // alone.
                    val stickyFocusLayoutManager = StickyFocusLinearLayoutManager()
                    stickyFocusLayoutManager.stickyEnabled = true
                    stickyFocusLayoutManager.setEdgeItemCount(1)
                    stickyFocusLayoutManager.setAnchorRatio(0.5f)
                    stickyFocusLayoutManager.smoothScrollEnabled = true
                    stickyFocusLayoutManager.smoothScrollWhenFocused = false
                    recyclerView.layoutManager = stickyFocusLayoutManager
                    recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                    recyclerView.setHasFixedSize(true)
                    // Animations are removed, so switching tabs swaps the rows without animating
                    // them.
                    recyclerView.itemAnimator = null
                    recyclerView.adapter = multiTypeAdapter
                    dialogTitle.text = fragment.getString(
                        R.string.update_report_dialog_title_format,
                        fragment.contentTypeLabel(reportEntity.contentType)
                    )
                    dialogSubtitle.text = fragment.getString(
                        R.string.update_report_dialog_subtitle_format,
                        fragment.integerFormat.format(reportEntity.addedCount.toLong()),
                        fragment.integerFormat.format(reportEntity.deletedCount.toLong())
                    )
                    addedTab.text = fragment.getString(
                        R.string.update_report_added_tab_count,
                        fragment.integerFormat.format(reportEntity.addedCount.toLong())
                    )
                    deletedTab.text = fragment.getString(
                        R.string.update_report_deleted_tab_count,
                        fragment.integerFormat.format(reportEntity.deletedCount.toLong())
                    )
                    val hasAdded = reportEntity.addedCount > 0
                    val hasDeleted = reportEntity.deletedCount > 0
                    // The tab bar is shown only when both counts are non-zero. For example, added
                    // 5 and deleted 0 hides the tabs and starts on "added", while added 0 and
                    // deleted 3 starts on "deleted".
                    tabContainer.visibility = if (hasAdded && hasDeleted) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // A one-element array lets the two tab listeners and the updater read and
                    // change the same current tab.
                    val visibleTabRef = arrayOf(if (hasAdded || !hasDeleted) {
                        "added"
                    } else {
                        "deleted"
                    })
                    // Shared between the list updater and the show listener.
                    val dismissedFlag = booleanArrayOf(false)
                    val updateListRunnable = ReportListUpdater(
                        fragment,
                        visibleTabRef,
                        addedTab,
                        deletedTab,
                        itemLists,
                        multiTypeAdapter,
                        recyclerView,
                        emptyView,
                        reportEntity,
                        dismissedFlag,
                        closeButton
                    )
                    addedTab.setOnClickListener(FilterClickListener(visibleTabRef, updateListRunnable, 0))
                    deletedTab.setOnClickListener(FilterClickListener(visibleTabRef, updateListRunnable, 1))
                    // The first run fills the list before the dialog is created and shown.
                    updateListRunnable.run()
                    val alertDialog = DialogUtils.createBuilder(fragment.requireContext())
                        .setView(diagnosticView)
                        .create()
                    // The show listener gets the same dismissed flag as the updater, plus the list
                    // and close button.
                    DialogUtils.setupDialog(alertDialog, DialogShowListener(fragment, dismissedFlag, recyclerView, closeButton))
                    closeButton.setOnClickListener(DialogDismissListener(alertDialog, 18))
                    alertDialog.show()
                }
            }
            25 -> {
                val callback = owner as PlayerSelectionListener
                val resolveInfo = payload as ResolveInfo
                val dialogArray = extra as Array<AlertDialog?>
                // The selection is reported before the dialog held in the single-element array is
                // dismissed; a null slot only skips the dismiss.
                callback.onPlayerSelected(resolveInfo)
                dialogArray[0]?.dismiss()
            }
            26 -> {
                val activity = owner as Activity
                val intent = payload as Intent
                val dialogArray = extra as Array<AlertDialog?>
                // The activity is started first, then the dialog in the array slot is dismissed,
                // if set.
                activity.startActivity(intent)
                dialogArray[0]?.dismiss()
            }
            27 -> {
                val controller = owner as MultiTileController
                val fragment = payload as EpgFragmentCallbacks?
                val playerHolder = extra as PlayerHolder
                // Clicks are ignored unless the controller is active and the callbacks are
                // present. The holder's index chooses the tile, with index 0 selecting the first.
                if (controller.active && fragment != null) {
                    val index = playerHolder.index
                    if (index == 0) {
                        fragment.fragment.selectTile(0)
                    } else {
                        fragment.fragment.selectTile(index)
                    }
                }
            }
            else -> {
                // Every kind without its own branch above lands here and is treated as a subtitle
                // option pick.
                val controller = owner as SubtitleAppearanceController
                controller.onOptionSelected(
                    payload as SubtitleOptionRow,
                    extra as ChoiceOption
                )
            }
        }
    }
}
