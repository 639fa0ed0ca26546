/*
 * Acts as one reusable function object whose kind chooses one of eight UI reactions: refreshing a
 * TvMyWave section, applying a sports filter, clearing the EPG channel list, queueing an EPG task,
 * confirming a quick recording, choosing a sports quality, switching a recording draft's channel,
 * or opening the Simkl list picker in SimklSettingsFragment. The three constructor arguments carry
 * the context each reaction needs, and the value passed to invoke is the result being reacted to.
 * Most branches first check that their host is still usable or that the action is allowed, and
 * return early otherwise.
 */
package app.callbacks

import androidx.lifecycle.viewModelScope
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AlertDialog

import androidx.recyclerview.widget.RecyclerView

import androidx.activity.result.ActivityResultLauncher
import app.epg3.ChannelNavigatorAdapter
import app.epg3.GroupChoice
import app.epg3.RecordingPlaylistLoader
import app.database.dao.DispatchRunnable
import app.jalmevan.TaskRunner
import app.recording.QuickRecordingRequest
import app.recording.RecordingDraft
import app.sports.recordingSaveJob
import app.sports.SportsCenterSettings
import app.sports.SportsUiState
import app.sports.SportsFilter
import app.sports.SportsLeagueKey
import app.sports.SportsMatcher
import kotlinx.coroutines.Job
import ui.DialogUtils

import actions.SimklMultiChoiceListener

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.recording.RecordingCreationViewModel
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

import kotlin.jvm.internal.Ref

import org.json.JSONObject
import coroutines.CoroutineLauncher

/**
 * kind and the three arguments are fixed at construction. invoke casts them, and the value it
 * receives, to the types that kind expects, so a mismatched combination fails with a cast error
 * instead of being ignored.
 */
class ActionCallback(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?): Unit {
        when (kind) {
            0 -> {
                val tvMyWaveFragment = firstArg as TvMyWaveFragment
                val channelTab = secondArg as ChannelTab
                val callback = thirdArg as ((TvMyWaveSectionPage) -> Unit)?
                val channelInfo = value as TvMyWaveSectionPage
                // Once the host is inactive, neither pendingTabPositions nor the callback sees a
                // late result.
                if (!tvMyWaveFragment.isHostActive()) {
                    return Unit
                }
                // A tab with no items leaves pendingTabPositions, but the callback still receives the
                // empty result.
                if (channelInfo.items.isEmpty()) {
                    tvMyWaveFragment.pendingTabPositions.remove(channelTab)
                }
                // The callback is optional. A null one only skips delivery, and the tab cleanup
                // above has already happened.
                if (callback != null) {
                    callback.invoke(channelInfo)
                }
            }
            1 -> {
                val sportsFragment = firstArg as TvMyWaveSportsFragment
                val leagueKey = secondArg as SportsLeagueKey
                val bridge = thirdArg as Ref.ObjectRef<Any?>
                val filter = value as SportsFilter
                val viewModel = sportsFragment.viewModel
                // Without a current state the new filter is not applied, yet the bridge below is
                // still rewritten from whatever state exists.
                val sportsState = viewModel.stateLiveData.getValue() as SportsUiState?
                if (sportsState != null) {
                    val settings = sportsState.settings
                    val filters = settings.sportFilters
                    // Adding the pair replaces any filter already stored under the same canonical
                    // sport key. Choosing twice for one league keeps only the last filter, and
                    // other sports' entries stay untouched.
                    viewModel.applyFilter(settings.copy(sportFilters = filters + (SportsMatcher.canonicalSport(leagueKey.name) to filter)))
                }
                // bridge must already hold non-null SportsCenterSettings. Its sportFilters are
                // copied back from the view model after the apply call, so the local copy mirrors
                // the view model. If that state is null, the map becomes empty.
                val currentSettings = bridge.element as SportsCenterSettings
                val viewModel2 = sportsFragment.viewModel
                val latestState = viewModel2.stateLiveData.getValue() as SportsUiState?
                val sportFilters = latestState?.settings?.sportFilters
                bridge.element = currentSettings.copy(sportFilters = sportFilters ?: emptyMap())
            }
            2 -> {
                val channelNavigatorAdapter = firstArg as ChannelNavigatorAdapter
                val epgFragment = secondArg as EpgFragment
                val recyclerView = thirdArg as RecyclerView
                val callback = value as () -> Any?
                channelNavigatorAdapter.submitList(emptyList<Any?>(), DispatchRunnable(21, callback, epgFragment, channelNavigatorAdapter, recyclerView))
            }
            3 -> {
                val epgFragment = firstArg as EpgFragment
                val channel = secondArg as String
                val job = thirdArg as Job
                // The TaskRunner is queued on the fragment's uiHandler instead of running inline,
                // so it runs after this invocation returns.
                epgFragment.uiHandler.post(TaskRunner(epgFragment, channel, job, 27))
            }
            4 -> {
                val epgFragment = firstArg as EpgFragment
                val request = secondArg as QuickRecordingRequest
                val launcher = thirdArg as ActivityResultLauncher<*>?
                val confirmed = value as Boolean
                // A false answer does nothing. A true one is dropped if the fragment is detached
                // or has no view.
                if (confirmed) {
                    if (!epgFragment.isAdded || epgFragment.getView() == null) {
                        return Unit
                    }
                    val recordingCreationViewModel = epgFragment.recordingViewModelLazy.value as RecordingCreationViewModel
                    // Only whether a launcher exists reaches the save job, not the launcher
                    // itself.
                    val hasLauncher = launcher != null
                    // isSaving is set before the launch, so a second confirmation cannot start
                    // another creation while one runs.
                    if (!recordingCreationViewModel.isSaving) {
                        recordingCreationViewModel.isSaving = true
                        CoroutineLauncher.launch(recordingCreationViewModel.viewModelScope, null, recordingSaveJob(recordingCreationViewModel, hasLauncher, request), 3)
                    }
                }
            }
            5 -> {
                val epgFragment = firstArg as EpgFragment
                val booleanRef = secondArg as Ref.BooleanRef
                val objectRef = thirdArg as Ref.ObjectRef<*>
                val item = value as TvMyWaveItem
                // If quality selection is not allowed, the dialog stays open and the flag stays
                // unchanged.
                if (!epgFragment.isActionAllowed("selectSportsQuality")) {
                    return Unit
                }
                // The flag is set before the dialog is dismissed. objectRef must hold a non-null
                // AlertDialog by this point.
                booleanRef.element = true
                val dialog = objectRef.element as AlertDialog
                dialog.dismiss()
                // Fullscreen opening has its own check. Without it, the dialog still closes but
                // nothing opens.
                if (epgFragment.isActionAllowed("openChannelFullscreen")) {
                    epgFragment.openChannelFullscreen(item, true, false)
                }
            }
            6 -> {
                val groupChoice = firstArg as GroupChoice
                val recordingEditorActivity = secondArg as TvRecordingEditorActivity
                val recordingDraft = thirdArg as RecordingDraft
                val channel = value as ChaineTVEntity
                val choiceId = groupChoice.id
                // The -999 choice is only usable with an active subscription.
                if (choiceId == -999L && !recordingEditorActivity.hasActiveSubscription()) {
                    return Unit
                }
                // Picking the channel the captured draft already uses does nothing.
                if (channel.id == recordingDraft.channelId) {
                    return Unit
                }
                // The playlist id comes from the captured draft, while the loader works on the
                // activity's current draft. If the activity has no draft, nothing is loaded.
                val playlistId = recordingDraft.playlistId
                val activeDraft = recordingEditorActivity.recordingDraft
                if (activeDraft != null && (choiceId != -999L || recordingEditorActivity.hasActiveSubscription())) {
                    CoroutineLauncher.launch(recordingEditorActivity.lifecycleScope, null, { RecordingPlaylistLoader(recordingEditorActivity, activeDraft, playlistId, groupChoice, channel, 1).populate() }, 3)
                }
            }
            else -> {
                val simklSettingsFragment = firstArg as SimklSettingsFragment
                val privaViaParseResult = secondArg as Pair<Long, Long>
                val allLists = thirdArg as List<JSONObject>
                val selectedLists = value as List<JSONObject>
                // The result is dropped when the model no longer treats this pair as current, or
                // when the fragment is not attached with a view. This stops a reply to an older
                // request from opening a dialog.
                if (!simklSettingsFragment.model.isCurrent(privaViaParseResult) || !simklSettingsFragment.isAdded || simklSettingsFragment.getView() == null) {
                    return Unit
                }
                // Checked states are matched by id. For example, with allLists ids a, b, c and
                // selectedLists holding only c, the array becomes false, false, true.
                val selectedIds = selectedLists.map { it.optString("id") }.toSet()
                val booleanArray = BooleanArray(allLists.size) { i ->
                    selectedIds.contains(allLists[i].optString("id"))
                }
                val alertDialogCreateBuilder = DialogUtils.createBuilder(simklSettingsFragment.requireContext())
                alertDialogCreateBuilder.setTitle(R.string.privavia_library)
                // Each label uses name, then falls back to title, then to an empty label.
                val names = allLists.map { it.optString("name", it.optString("title", "")) }
                // Checkbox changes go to SimklMultiChoiceListener, which receives the same pair
                // and the full list. The OK button has no listener of its own.
                alertDialogCreateBuilder.setMultiChoiceItems(names.toTypedArray(), booleanArray, SimklMultiChoiceListener(simklSettingsFragment, privaViaParseResult, allLists))
                simklSettingsFragment.showDialog(DialogUtils.buildDialog(alertDialogCreateBuilder.setPositiveButton(R.string.ui_ok, null), null))
            }
        }
        return Unit
    }
}
