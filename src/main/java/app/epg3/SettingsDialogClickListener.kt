/*
 * Handles clicks in several settings dialogs, where type decides how the four untyped slots are
 * cast and used. Types 0 and 2 store an autoplay or history watch threshold behind
 * runGuardedAction, type 1 saves a language and recreates the activity, type 4 starts a Simkl
 * import of the chosen groups, and any other type starts a Trakt snapshot fetch from three
 * checkboxes. Each slot must hold the type its branch casts to, or onClick throws
 * ClassCastException.
 */
package app.epg3

import actions.SimklViewModelCallback
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.Context
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import app.content.CallbackDispatcher
import app.core.PlayerSettings
import app.dao.ImportPreview
import app.dao.ImportSelectionTask
import app.dao.SyncManager
import app.player.AudioTrackSelector
import app.player.TrackOption
import app.tracks.AudioTrackOverride
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wavetvplayer.R
import java.util.concurrent.CompletableFuture
import trakt.sync.FetchSnapshotSupplier
import trakt.sync.TraktSyncScheduler

/** Shared dialog click listener; [type] selects which settings dialog it serves. */
class SettingsDialogClickListener(
    val type: Int,
    val owner: Any?,
    val primary: Any?,
    val secondary: Any?,
    val extra: Any?
) : DialogInterface.OnClickListener {

    /**
     * Builds a type 1 listener, putting the selection array into extra so the click reads
     * selection[0] instead of which.
     */
    constructor(fragment: PreferencesFragment, selection: IntArray, languages: Array<String>, currentLanguage: String) :
        this(1, fragment, languages, currentLanguage, selection)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                val fragment = owner as PreferencesFragment
                val valueView = primary as TextView
                val stateHolder = secondary as PlayerSettings
                val thresholds = extra as IntArray
                // Nothing is stored, relabeled or dismissed unless runGuardedAction returns true.
                if (fragment.runGuardedAction(dialog, UiTaskRunnable(fragment, valueView, stateHolder, 20))) {
                    // Here which indexes thresholds directly, so the dialog items must follow the
                    // array's order.
                    val selectedThresholdPercent = thresholds[which]
                    val editor = (stateHolder.preferences as SharedPreferences).edit()
                    // Only 95 and 98..100 are stored as-is; anything else falls back to 98.
                    val storedPercent = when (selectedThresholdPercent) {
                        95, 98, 99, 100 -> selectedThresholdPercent
                        else -> 98
                    }
                    editor.putInt("autoplay_episode_threshold_percent", storedPercent).apply()
                    // The label shows the picked value, not the stored one: picking 90 stores 98
                    // but displays 90.
                    valueView.text = PreferencesFragment.formatPercent(selectedThresholdPercent)
                    dialog.dismiss()
                }
            }
            1 -> {
                val fragment = owner as PreferencesFragment
                val selection = extra as IntArray
                val languages = primary as Array<String>
                val currentLanguage = secondary as String
                // Picking the language already in use writes nothing and recreates nothing.
                val language = languages[selection[0]]
                if (language != currentLanguage) {
                    try {
                        fragment.requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                            .putString("selected_language", language).apply()
                        if (fragment.isAdded && fragment.activity != null) {
                            fragment.activity?.recreate()
                        }
                    } catch (e: Exception) {
                        if (fragment.isAdded) {
                            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.text_erreur), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            2 -> {
                val fragment = owner as PreferencesFragment
                val valueView = primary as TextView
                val preferences = secondary as SharedPreferences
                val thresholds = extra as LongArray
                if (fragment.runGuardedAction(dialog, PreferenceSummaryUpdater(1, preferences, valueView, fragment))) {
                    // Picking -1 stores history_disabled=true with 60000 ms; picking 300000 stores
                    // false with 300000.
                    val thresholdMs = thresholds[which]
                    // -1 means history is disabled; the stored threshold then falls back to one minute.
                    val disabled = thresholdMs == -1L
                    preferences.edit().putBoolean("history_disabled", disabled)
                        .putLong("history_watch_threshold_ms", if (disabled) 60000L else thresholdMs).apply()
                    // The label is built from the picked value and flag, not from the stored
                    // fallback.
                    valueView.text = fragment.formatHistoryDelay(thresholdMs, disabled)
                }
            }
            4 -> {
                val fragment = owner as SimklSettingsFragment
                val action = primary as Pair<Long, Long>
                val selections = secondary as BooleanArray
                val preview = extra as ImportPreview
                // The click is ignored unless the model still treats this action pair as current.
                if (fragment.model.isCurrent(action)) {
                    // The loop only tests whether either group is selected. At most one import
                    // starts, carrying both flags, and return ends the handler. With neither group
                    // selected, nothing runs.
                    for (index in 0 until 2) {
                        if (selections[index]) {
                            val model = fragment.model
                            val syncManager = model.syncManager
                            val future = SyncManager.runAsync(
                                syncManager.pool,
                                ImportSelectionTask(syncManager, preview, selections[0], selections[1])
                            )
                            model.trackFuture(future, false, SimklViewModelCallback(model, 0) as (Any?) -> Unit)
                            return
                        }
                    }
                }
            }
            else -> {
                val fragment = owner as TraktSettingsFragment
                val firstOption = primary as CheckBox
                val secondOption = secondary as CheckBox
                val thirdOption = extra as CheckBox
                val viewModel = fragment.viewModel
                // The checkbox states are read at click time and passed by value to the background
                // supplier.
                val firstChecked = firstOption.isChecked
                val secondChecked = secondOption.isChecked
                val thirdChecked = thirdOption.isChecked
                val messages = viewModel.errorMessage
                // A non-premium user or a profile id of 0 or below gets an error message, and no
                // sync starts.
                if (!viewModel.isPremium()) {
                    messages.setValue(R.string.trakt_premium_required)
                } else {
                    val profileId = viewModel.timeSource.activeUserId
                    if (profileId <= 0L) {
                        messages.setValue(R.string.trakt_profile_unavailable)
                    } else {
                        // syncing is set before the fetch is submitted, and the handler wrapped in
                        // CallbackDispatcher runs through whenComplete whether the future succeeds
                        // or fails.
                        viewModel.syncing.setValue(true)
                        val repository = viewModel.tokenStorage
                        // The supplier runs on TraktSyncScheduler's executor rather than on the
                        // thread that handles the click.
                        val future = CompletableFuture.supplyAsync(
                            FetchSnapshotSupplier(repository, profileId, firstChecked, secondChecked, thirdChecked),
                            TraktSyncScheduler.executor
                        )
                        val resultHandler = GroupSelectionHandler(viewModel, profileId, 2)
                        future.whenComplete(CallbackDispatcher(resultHandler, 10))
                    }
                }
            }
        }
    }
}
