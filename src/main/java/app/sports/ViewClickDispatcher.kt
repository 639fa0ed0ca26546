/*
 * Runs one of many unrelated UI actions for sports, EPG, playlist-settings, preferences, player
 * and theme screens, picked by the integer kind given at construction. Each branch casts all four
 * captured values back to the types it expects, so a listener works only when it is built with the
 * kind and the value order that branch reads; a mismatch throws ClassCastException at click time.
 * Most branches check input typed into a dialog and keep the dialog open with an error or toast
 * when the input is bad. Otherwise they dismiss the dialog and then write SharedPreferences,
 * update a fragment or view model, or hand the work to another runnable or executor. Kinds with no
 * branch of their own fall through to the final branch.
 */
package app.sports

import account.SessionManager
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.epg3.ActivationTask
import app.epg3.BufferPresetTask
import app.epg3.CallbackDispatcher
import app.epg3.DialogClickHandler3
import app.epg3.DownloadState
import app.epg3.UiTaskRunnable
import app.epg3.PreferencesChoiceListener
import app.epg3.PreferencesUpdater2
import app.epg3.RenameDialogRunnable
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.jalmevan.TaskRunner
import app.support.AppUtils
import common.DialogShowListener
import ui.DialogUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import app.core.PlaylistUtils
import app.core.StringUtils
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Click listener shared by several screens. [kind] selects the behaviour; the
 * [target]/[second]/[third]/[fourth] fields hold the captured values, narrowed back via cast
 * inside [onClick].
 */
class ViewClickDispatcher(
    val kind: Int,
    val target: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : View.OnClickListener {

    /** Captured `(fragment, dialog reference, playback, entity)` shape. */
    constructor(
        fragment: EpgFragment,
        savedVariante: Ref.ObjectRef<*>,
        playback: PlaybackParams,
        entity: ChaineTVEntity,
    ) : this(7, fragment, playback, savedVariante, entity)

    /**
     * Every branch runs on the thread that delivers the click, and each one reads its four
     * captured values by position, so the order of the constructor arguments matters as much as
     * their types.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as TvMyWaveSportsFragment
                val defaultSportView = second as Button
                val savedPlayerContainerWidth = third as Ref.ObjectRef<*>
                val savedPlayerParams = fourth as ContextThemeWrapper
                // The click is ignored until the view model has published a state, because the
                // picker needs both the sports list and the saved settings.
                val sportStateValue = fragment.viewModel.stateLiveData.value ?: return
                val lookaheadOptions = SportsPreferences.LOOKAHEAD_OPTIONS
                // The current default is looked up from the state's sports and settings, and its
                // name preselects the picker entry; when nothing matches, null is passed and no
                // name is preselected.
                val sportId = AppUtils.findCategory(sportStateValue.sports, sportStateValue.settings)
                fragment.showSportPicker(
                    defaultSportView,
                    R.string.sports_center_default_sport_title,
                    sportStateValue.sports,
                    sportId?.name,
                    false,
                    GuideActionLambda(fragment, savedPlayerContainerWidth, defaultSportView, savedPlayerParams, 1),
                )
            }

            // Dismisses the dialog, then posts the activation work to the captured handler, so it
            // runs after this click returns and after the dismissal has been requested.
            1 -> {
                val dialog = target as Dialog
                val task = second as ActivationTask
                val handler = third as Handler
                val activity = fourth as FragmentActivity
                dialog.dismiss()
                // TaskRunner receives the handler too, so the posted work can schedule more steps
                // on the same handler.
                handler.post(TaskRunner(handler, activity, task, 2))
            }

            // Has the same body as kind 1: dismiss first, then post the task.
            2 -> {
                val dialog = target as Dialog
                val task = second as ActivationTask
                val handler = third as Handler
                val activity = fourth as FragmentActivity
                dialog.dismiss()
                handler.post(TaskRunner(handler, activity, task, 2))
            }

            3 -> {
                val previousPicker = target as DialogShowListener
                val localizedPicker = second as AlertDialog
                val savedPrefsFragment = third as androidx.recyclerview.widget.KindStateHolder
                val player = fourth as androidx.recyclerview.widget.KindStateHolder
                // The start and end padding come from the captured holders' field c, read before
                // the guard runs, so the guard cannot change them.
                val margin = savedPrefsFragment.c
                val selectedAspectRatio = player.c
                val fragment = previousPicker.first as PreferencesFragment
                val value = previousPicker.second as TextView
                // When the guarded action refuses, nothing is saved and the picker stays open; the
                // PreferencesUpdater2 built here is handed to that guard.
                if (!fragment.runGuardedAction(localizedPicker, PreferencesUpdater2(fragment, value, 5))) return
                // Only 1, 2 or multiples of 5 up to 60 minutes are kept; anything else becomes 0
                fragment.requireContext().applicationContext
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putInt(
                        "recording_default_start_padding_minutes",
                        if (margin == 1 || margin == 2) margin
                        else if (margin in 0..60 && margin % 5 == 0) margin else 0,
                    )
                    .apply()
                // The end padding uses the same rule as the start padding, so 2 stays 2, 45 stays
                // 45, 7 becomes 0 and 90 becomes 0. Each value is saved with its own editor and
                // apply call, so the two writes are committed independently.
                fragment.requireContext().applicationContext
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putInt(
                        "recording_default_end_padding_minutes",
                        if (selectedAspectRatio == 1 || selectedAspectRatio == 2) selectedAspectRatio
                        else if (selectedAspectRatio in 0..60 && selectedAspectRatio % 5 == 0) selectedAspectRatio else 0,
                    )
                    .apply()
                // The summary is refreshed only after both values are written, so it reads the
                // stored, normalised minutes rather than the raw holder values.
                fragment.updateRecordingPaddingSummary(value)
                fragment.notifyPreferencesChanged()
                localizedPicker.dismiss()
            }

            // Validates the placeholder text choice, then opens a second dialog that asks which
            // scope (channel, group or playlist) the placeholder applies to.
            4 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val customRadio = second as RadioButton
                val omit = third as EditText
                val omit2 = fourth as AlertDialog
                // When the captured radio button is checked the template is "channel_name"; any
                // other state yields "custom", the only template that requires text.
                val template = customRadio.isChecked.let { if (it) "channel_name" else "custom" }
                val customtext = if (omit.text != null) kotlin.collections.unsigned.CommonHelpers.trimmedText(omit) else ""

                // A custom template with blank text keeps the first dialog open, sets an error on
                // the field and moves focus back to it.
                if ("custom" == template && TextUtils.isEmpty(customtext)) {
                    omit.error = fragment.getString(R.string.epg_placeholder_custom_required)
                    omit.requestFocus()
                } else {
                    omit2.dismiss()
                    // The scope dialog is built only while the fragment is attached and has an
                    // assignment state; otherwise the first dialog just closes.
                    if (fragment.isAdded && fragment.assignmentState != null) {
                        // A blank group or playlist name is replaced by a localised fallback, so
                        // every scope label has a readable name.
                        val groupName = if (!TextUtils.isEmpty(fragment.assignmentState!!.groupName))
                            fragment.assignmentState!!.groupName
                        else fragment.getString(R.string.epg_channel_assignment_group_tab_ungrouped)
                        val playlistName = if (!TextUtils.isEmpty(fragment.assignmentState!!.playlistName))
                            fragment.assignmentState!!.playlistName
                        else fragment.getString(R.string.epg_placeholder_scope_playlist)
                        val predicate = arrayOf<CharSequence>(
                            fragment.getString(R.string.epg_placeholder_scope_channel_format, fragment.assignmentState!!.name),
                            fragment.getString(R.string.epg_placeholder_scope_group_format, groupName),
                            fragment.getString(R.string.epg_placeholder_scope_playlist_format, playlistName),
                        )
                        val builder = DialogUtils.createBuilder(fragment.requireContext())
                        val dataview = LayoutInflater.from(builder.context)
                            .inflate(R.layout.dialog_epg_placeholder_scope, null, false)
                        val predicateChannel = dataview.findViewById<RadioButton>(R.id.rbEpgPlaceholderScopeChannel)
                        val predicateGroup = dataview.findViewById<RadioButton>(R.id.rbEpgPlaceholderScopeGroup)
                        val predicatePlaylist = dataview.findViewById<RadioButton>(R.id.rbEpgPlaceholderScopePlaylist)
                        predicateChannel.text = predicate[0]
                        predicateGroup.text = predicate[1]
                        predicatePlaylist.text = predicate[2]
                        // The channel scope is preselected, so applying without any change limits
                        // the placeholder to the current channel.
                        predicateChannel.isChecked = true
                        builder.setView(dataview)
                            .setNegativeButton(R.string.epg_channel_assignment_back, android.content.DialogInterface.OnClickListener { _, _ -> fragment.showPlaceholderDialog() })
                            .setPositiveButton(R.string.btn_appliquer, DialogClickHandler3(fragment, predicateGroup, predicatePlaylist, template, customtext, 0))
                        val dialogShowListener = DialogShowListener(fragment, predicatePlaylist, predicateChannel, 4)
                        val dialog = builder.create()
                        DialogUtils.applyShowListener(dialog, dialogShowListener)
                        dialog.show()
                        // The width is applied after show(), once the dialog window exists.
                        DialogUtils.applyWidth(dialog, R.dimen.epg_placeholder_dialog_width)
                    }
                }
            }

            // Renames the selected entries: the typed name is normalised, and every checked box
            // whose tag is an Int supplies one key.
            5 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val dialog = second as EditText
                val dialog2 = third as ArrayList<CheckBox>
                val dialog3 = fourth as Dialog
                val dialogEditText = if (dialog.text != null) dialog.text.toString() else null
                val cleanName = StringUtils.normalizeName(dialogEditText)
                // A name that normalises to empty shows a toast and leaves the dialog open for
                // correction.
                if (TextUtils.isEmpty(cleanName)) {
                    PlaylistUtils.makeWaveToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_tvg_rename_invalid),
                        0,
                    ).show()
                } else {
                    val releaseCycleKeys = ArrayList<Int>()
                    for (checkBox in dialog2) {
                        if (checkBox.isChecked) {
                            val tag = checkBox.tag
                            // Boxes whose tag is not an Int are skipped even when checked, so they
                            // add no key.
                            if (tag is Int) releaseCycleKeys.add(tag)
                        }
                    }
                    // When no usable box is checked, nothing happens and the dialog stays open
                    // without a message.
                    if (!releaseCycleKeys.isEmpty()) {
                        dialog3.dismiss()
                        // The rename is skipped while a save is already running or the placeholder
                        // dialog is showing. The saving flag and the busy overlay are set before
                        // the executor starts, which blocks a second click from queueing a
                        // duplicate rename.
                        if (!fragment.saving && !fragment.placeholderDialogShowing) {
                            fragment.saving = true
                            fragment.setOverlayBusy(true)
                            // The rename runs on the fragment's executor, off the click thread,
                            // with the normalised name and the collected keys.
                            fragment.autoSearchExecutor.execute(RenameDialogRunnable(fragment, cleanName!!, releaseCycleKeys, 1))
                        }
                    }
                }
            }

            // Toggles one collapsible section of the playlist settings like an accordion: opening
            // one section closes any other open one.
            8 -> {
                val fragment = target as PlaylistSettingsFragment
                val sectionView = second as ViewGroup
                val indicator = third as ImageView
                val omit = fourth as View?

                val isCurrentlyExpanded = sectionView.visibility == View.VISIBLE
                // The arrow turns to 180 degrees when the section opens and back to 0 when it
                // closes, judged from the visibility before the toggle.
                indicator.animate()
                    .rotation(if (isCurrentlyExpanded) 0f else 180f)
                    .setDuration(300)
                    .start()

                if (isCurrentlyExpanded) {

                    sectionView.visibility = View.GONE
                    // Only the options section records its collapsed state in advancedExpanded;
                    // closing the other sections leaves that flag unchanged.
                    if (sectionView == fragment.optionsContent) {
                        fragment.advancedExpanded = false
                    }
                } else {
                    if (sectionView == fragment.updateContent) {
                        // The update section's contents are refreshed before it becomes visible,
                        // so it never shows stale values.
                        fragment.refreshAutoUpdateSection()
                    }
                    // Each of the three known sections other than the one clicked is collapsed and
                    // its arrow reset, which leaves at most one of them open.
                    if (fragment.connectionContent != sectionView && fragment.connectionContent.visibility == View.VISIBLE) {
                        fragment.connectionContent.visibility = View.GONE
                        fragment.connectionArrow.animate().rotation(0f).setDuration(300).start()
                    }
                    if (fragment.updateContent != sectionView && fragment.updateContent.visibility == View.VISIBLE) {
                        fragment.updateContent.visibility = View.GONE
                        fragment.updateArrow.animate().rotation(0f).setDuration(300).start()
                    }
                    if (fragment.optionsContent != sectionView && fragment.optionsContent.visibility == View.VISIBLE) {
                        fragment.optionsContent.visibility = View.GONE
                        fragment.optionsArrow.animate().rotation(0f).setDuration(300).start()
                    }

                    sectionView.visibility = View.VISIBLE
                    // Focus the first usable view of the opened section, else the captured or default view
                    val firstView: View
                    // Example: when the auto-update switch cannot take focus but the interval
                    // button can, the button gets focus; when neither can, the first schedule view
                    // is used, then the auto-update row, then the captured view or the fragment's
                    // default view.
                    firstView = if (sectionView == fragment.updateContent) {
                        when {
                            PlaylistSettingsFragment.isInteractable(fragment.autoUpdateSwitch) -> fragment.autoUpdateSwitch
                            PlaylistSettingsFragment.isInteractable(fragment.intervalButton) -> fragment.intervalButton
                            else -> {
                                val scheduleViews = fragment.scheduleViews()
                                when {
                                    scheduleViews.isNotEmpty() -> scheduleViews[0] as View
                                    PlaylistSettingsFragment.isInteractable(fragment.autoUpdateRow) -> fragment.autoUpdateRow
                                    else -> omit ?: fragment.defaultFocusView
                                }
                            }
                        }
                    } else {
                        omit ?: fragment.defaultFocusView
                    }

                    // Focus is applied in a posted task, so it runs after the visibility change
                    // has been laid out.
                    firstView.post(UiTaskRunnable(fragment, firstView, 18))
                }
            }

            // Opens a time picker seeded from the captured state, with attempts as the hour and
            // maxAttempts as the minute. The result is delivered to a CallbackDispatcher of kind
            // 11 that holds the same state and the text view.
            9 -> {
                val fragment = target as PlaylistSettingsFragment
                val selectedPlaylistId = second as Context
                val omit = third as DownloadState
                val omit2 = fourth as TextView
                fragment.showTimePickerDialog(selectedPlaylistId, omit.attempts, omit.maxAttempts, CallbackDispatcher(fragment, omit, omit2, 11))
            }

            // Saves the per-playlist auto-update schedules edited in the dialog and replaces the
            // fragment's cache with them.
            10 -> {
                val fragment = target as PlaylistSettingsFragment
                val newPlaylists = second as HashMap<Long, DownloadState>
                val selectedPlaylistId = third as Context
                val newActivePlaylist = fourth as Array<AlertDialog?>
                val schedules = fragment.cache as HashMap<Long, DownloadState?>
                // With no schedule enabled, the active playlist is enabled
                if (newPlaylists.values.none { it != null && it.running }) {
                    val activePlaylistState = newPlaylists[SessionManager.getInstance(selectedPlaylistId).getActivePlaylistId()]
                    activePlaylistState?.running = true
                }
                // The cache is cleared and refilled rather than merged, so playlists missing from
                // the new map lose their schedule in the cache.
                schedules.clear()
                schedules.putAll(newPlaylists)
                // Preferences are written only while the fragment still has a context; the later
                // steps run either way.
                fragment.context?.let { context ->
                    val sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()

                    for ((playlistId, state) in schedules) {
                        // Null states are skipped, so their stored preference keys are left
                        // unchanged.
                        if (state == null) continue
                        // Each playlist gets three keys built from its id: an enabled flag, the
                        // hour taken from attempts and the minute taken from maxAttempts.
                        editor.putBoolean(androidx.media3.exoplayer.hls.InflateAndConcat.concat("auto_update_multi_enabled_", playlistId), state.running)
                        editor.putInt("auto_update_multi_hour_$playlistId", state.attempts)
                        editor.putInt("auto_update_multi_minute_$playlistId", state.maxAttempts)
                    }

                    val hasActivePlaylistConfigured = schedules.values.any { it != null && it.running }
                    // The global multi flag is true only when at least one stored schedule is
                    // running.
                    editor.putBoolean("auto_update_multi", hasActivePlaylistConfigured)
                    editor.apply()
                }
                // The mode flags are saved (multi as computed above) and the rows shown, updates
                // reschedule, and the exact-alarm check runs, as the multi switch does when it is turned on.
                fragment.saveAutoUpdateSettings(false, schedules.values.any { it != null && it.running })
                UpdateService.reschedule(selectedPlaylistId)
                fragment.ensureExactAlarmPermission(selectedPlaylistId, true)
                // The dialog is held in a one-slot array, and it is dismissed only when that slot
                // is not null.
                newActivePlaylist[0]?.dismiss()
            }

            11 -> {
                val fragment = target as PlaylistSettingsFragment
                val selectedPlaylistId = second as EditText
                val omit = third as Context
                val dialog = fourth as AlertDialog

                val hoursStr = if (selectedPlaylistId.text != null) kotlin.collections.unsigned.CommonHelpers.trimmedText(selectedPlaylistId) else ""
                // Blank or non-numeric input fails to parse and becomes -1, so it is rejected by
                // the same range check as out-of-range numbers.
                val hours = try {
                    hoursStr.toInt()
                } catch (e: NumberFormatException) {
                    -1
                }
                // Accepts 1 to 168 hours, one week at most. Example: 24 is saved and the dialog
                // closes; 0, 200 or "abc" show a toast naming the 1 and 168 bounds, and the dialog
                // stays open.
                if (hours in 1..168) {
                    fragment.setUpdateIntervalHours(hours)
                    dialog.dismiss()
                } else {
                    PlaylistUtils.makeWaveToast(
                        omit,
                        fragment.getString(R.string.ui_auto_update_interval_invalid, 1, 168),
                        0
                    ).show()
                }
            }

            12 -> {
                val fragment = target as PreferencesFragment
                val preferences = second as SharedPreferences
                val textView = third as TextView
                val active = fourth as String
                // Without premium only an error message is shown. An attached fragment uses the
                // shared choice dialog; a detached fragment that still has a context builds its
                // own list dialog.
                if (!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.pref_search_default_filter))
                } else if (fragment.isAdded) {
                    val searchTypeEntries = arrayOf(
                        fragment.getString(R.string.pref_search_filter_all),
                        fragment.getString(R.string.pref_search_filter_movies),
                        fragment.getString(R.string.pref_search_filter_series),
                        fragment.getString(R.string.pref_search_filter_channels),
                        fragment.getString(R.string.pref_search_filter_programs),
                    )
                    // The values line up with the labels by index, so both arrays must keep the
                    // same order and length.
                    val searchTypeValues = arrayOf("all", "movies", "series", "channels", "programs")
                    fragment.showChoiceDialog(
                        R.string.pref_search_default_filter,
                        searchTypeEntries,
                        maxOf(0, PreferencesFragment.indexOfIgnoreCase(preferences.getString("default_search_filter", "all"), searchTypeValues)),
                        PreferencesChoiceListener(fragment, textView, preferences, searchTypeValues, 4),
                    )
                } else if (fragment.context != null) {

                    val searchTypeEntries = arrayOf(
                        fragment.getString(R.string.pref_search_filter_all),
                        fragment.getString(R.string.pref_search_filter_movies),
                        fragment.getString(R.string.pref_search_filter_series),
                        fragment.getString(R.string.pref_search_filter_channels),
                        fragment.getString(R.string.pref_search_filter_programs)
                    )
                    val searchTypeValues = arrayOf("all", "movies", "series", "channels", "programs")

                    // This path inflates a quality-chooser layout to host the filter list and
                    // reuses its title and subtitle views.
                    val ta = DialogUtils.themedContext(0, fragment.requireContext())
                    val builder = AlertDialog.Builder(ta, R.style.TransparentDialogTheme)
                    val dialogView = LayoutInflater.from(ta).inflate(R.layout.dialog_quality_chooser, null)
                    builder.setView(dialogView)

                    val tvQualityTitle = dialogView.findViewById<TextView>(R.id.tvQualityTitle)
                    val tvQualitySubtitle = dialogView.findViewById<TextView>(R.id.tvQualitySubtitle)
                    val rvVariants = dialogView.findViewById<RecyclerView>(R.id.rvQualityVariants)

                    // The show listener gets the list, the values and the active value, so it can
                    // act on the list once the dialog is shown.
                    val dialogInteractionListener = DialogShowListener(fragment, rvVariants, searchTypeValues, active)
                    val dialog = builder.create()
                    DialogUtils.applyShowListener(dialog, dialogInteractionListener)

                    tvQualityTitle?.text = fragment.getString(R.string.pref_search_default_filter)
                    tvQualitySubtitle?.text = fragment.getString(R.string.pref_search_default_filter)

                    rvVariants.layoutManager = LinearLayoutManager(fragment.requireContext())
                    // The adapter receives the dialog itself, so choosing a row can save to
                    // preferences, update the summary text and close the dialog.
                    rvVariants.adapter =
                        OptionsAdapter(
                            fragment,
                            searchTypeEntries,
                            searchTypeValues,
                            active,
                            preferences,
                            textView,
                            dialog
                        )

                    dialog.show()
                }
            }

            // The VOD buffer preset picker opens only through the premium gate; BufferPresetTask
            // holds the summary text view and the preset list it will use.
            13 -> {
                val fragment = target as VideoPlayerActivity
                val savedPrefsFragment = second as View
                val selectedProfileText = third as TextView
                val savedPlayback = fourth as Array<String>

                // Show premium gate before opening the preset picker
                fragment.showPremiumGate(
                    savedPrefsFragment,
                    R.string.advanced_option_buffer_profile_vod,
                    BufferPresetTask(fragment, selectedProfileText, savedPlayback)
                )
            }

            // Renames the custom theme draft from the dialog field, treating whitespace-only input
            // as empty.
            14 -> {
                val fragment = target as ThemeStudioFragment
                val savedPresetName = second as TextInputEditText
                val savedName = third as TextInputLayout
                val omit = fourth as AlertDialog
                val name = if (savedPresetName.text != null) savedPresetName.text.toString().trim { it <= ' ' } else ""
                if (TextUtils.isEmpty(name)) {
                    // An empty name leaves the dialog open with the hint text shown as the error.
                    savedName.error = fragment.getString(R.string.theme_studio_custom_name_hint)
                } else {
                    savedName.error = null
                    val viewModel = fragment.viewModel
                    val draft = viewModel.getCustomThemeState()
                    // The draft is renamed in place and then published again with setValue, which
                    // must run on the main thread; a click handler meets that rule.
                    draft.name = name.trim { it <= ' ' }
                    viewModel.customThemeLiveData.setValue(draft)
                    // Clearing the active preset key marks the theme as custom, and
                    // refreshDirtyState then works out again whether there are unsaved changes.
                    viewModel.activePresetKey = null
                    viewModel.refreshDirtyState()
                    omit.dismiss()
                }
            }

            else -> {
                // Reached by every kind without its own branch; it expects an EditText, the
                // library dialog fragment, an AlertDialog and a one-argument callback, in that
                // order.
                val savedPresetName = target as EditText
                val fragment = second as PrivaViaLibraryDialogFragment
                val omit = third as AlertDialog
                val listener = fourth as (String) -> Any?
                val name = savedPresetName.text.toString().trim()
                if (name.isNotEmpty()) {
                    val model = fragment.model
                    // The dialog closes and the callback receives the trimmed name only when the
                    // name is not empty and the model reports an active session; otherwise the
                    // click does nothing and the dialog stays open.
                    if (model.isSessionActive()) {
                        omit.dismiss()
                        listener.invoke(name)
                    }
                }
            }
        }
    }
}
