// Kinds of EpgEventHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.callbacks.ActionCallback
import app.dao.SessionUpdateHelper
import app.playback.PlaybackParams
import app.playlist.EpgNavigationTarget
import app.core.PlaylistTarget
import app.playlist.ValueHolder
import app.recording.RecordingResult
import app.sports.EpgBackgroundTask
import app.sports.IdFilter
import app.core.AppUtils
import app.core.DeviceUiUtils
import app.core.PlaylistAuthCache
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.recording.RecordingCreationViewModel
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import com.albevo.wavetvplayer.R
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.PlaylistUtils

/**
 * Routes one value p1 to the guide fragment, chosen by handlerId, and casts p1 to the type that
 * case expects. Cases 3 to 6 take a ValueHolder and read it once: the first read sets consumed and
 * yields value, while a later read yields null and the case returns Unit. A re-delivered value is
 * therefore acted on only once. Most cases return Unit, but case 2 returns resolveGroup's result,
 * case 10 returns handleKeyEvent's, and case 18 returns a Boolean. The cases share fragment fields
 * such as selectedGroupIds, favoriteJobs, focusToken and the pending favourite key, which later
 * calls read back.
 */
class EpgEventHandlerUnbuiltKinds(
    val fragment: EpgFragment,
    val handlerId: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (handlerId) {
            1 -> {
                // Cases 1, 19 and 21 all hand the schedule to handleScheduleEvent unchanged.
                val schedule = p1 as ProgramGuideSchedule
                fragment.handleScheduleEvent(schedule)
                Unit
            }
            2 -> {
                val group = p1 as GroupEntity
                fragment.resolveGroup(group.id)
            }
            3 -> {
                val u = p1 as ValueHolder
                val e =
                    u.consumed.let { alreadyConsumed ->
                        if (alreadyConsumed) {
                            null
                        } else {
                            u.consumed = true
                            u.value
                        }
                    } as PlaybackParams? ?: return Unit
                // prepareRestore runs after the value is consumed but before the stream url is
                // resolved. A null url or a refused access check ends the case with nothing
                // launched.
                fragment.prepareRestore()
                val s1 = fragment.resolveStreamUrl(e) ?: return Unit
                // StreamActionCallback is built with the same params and kind 5 here; case 5 uses
                // kind 3.
                if (!fragment.checkStreamAccess(s1, e, StreamActionCallback(fragment, e, 5))) {
                    return Unit
                }
                if (!fragment.isIntegratedMode()) {
                    return Unit
                }
                // The position is read only when the extra exists and is clamped at zero. An extra
                // of -500 becomes 0, and a missing extra gives null, so no seek happens later.
                val restoredPositionMs = fragment.activity?.intent?.takeIf { it.hasExtra("extraRestoredPositionMs") }
                    ?.getLongExtra("extraRestoredPositionMs", 0L)
                    ?.coerceAtLeast(0L)
                // Comparing with true turns a missing activity or intent into false.
                val restoredPlayback = fragment.activity?.intent?.getBooleanExtra("extraRestoredPlayWhenReady", false) == true
                val handled = fragment.launchIntegrated(e)
                // Both extras are removed whether the launch succeeds or not. A later read of the
                // same intent therefore finds no position and false for play-when-ready.
                fragment.activity?.intent?.removeExtra("extraRestoredPositionMs")
                fragment.activity?.intent?.removeExtra("extraRestoredPlayWhenReady")
                if (handled) {
                    fragment.onIntegratedLaunched(e, false, true)
                    // The seek and the forced play happen only after a successful launch, each on
                    // the fragment's current player if there is one.
                    if (restoredPositionMs != null) {
                        fragment.player?.seekTo(restoredPositionMs)
                    }
                    if (restoredPlayback) {
                        fragment.player?.let { player ->
                            player.playWhenReady = true
                            player.play()
                        }
                    }
                } else {
                    // On failure the event is reported and the playback state is reset.
                    // handleLaunchFailure then gets the context, but only while the fragment has
                    // one.
                    fragment.reportEvent("integratedLaunchFailure")
                    fragment.playbackState().reset()
                    fragment.context?.let(fragment::handleLaunchFailure)
                }
                Unit
            }
            4 -> {
                val u = p1 as ValueHolder
                val target = u.consumed.let { alreadyConsumed ->
                    if (alreadyConsumed) {
                        null
                    } else {
                        u.consumed = true
                        u.value
                    }
                } as PlaylistTarget? ?: return Unit
                // Only the presence of a target matters: once it is consumed, the playlist menu
                // opens in integrated mode and the target's content is not read.
                if (!fragment.isIntegratedMode()) {
                    return Unit
                }
                fragment.openPlaylistMenu(true)
                Unit
            }
            5 -> {
                val u = p1 as ValueHolder
                val e =
                    u.consumed.let { alreadyConsumed ->
                        if (alreadyConsumed) {
                            null
                        } else {
                            u.consumed = true
                            u.value
                        }
                    } as PlaybackParams? ?: return Unit
                val s1 = fragment.resolveStreamUrl(e) ?: return Unit
                if (!fragment.checkStreamAccess(s1, e, StreamActionCallback(fragment, e, 3))) {
                    return Unit
                }
                if (!fragment.isIntegratedMode()) {
                    return Unit
                }
                // A null overlayHolder counts as not visible, so this case needs an existing,
                // visible overlay to launch.
                if (fragment.overlayHolder?.visible != true) {
                    return Unit
                }
                val openedFromEpg = true
                // lastStreamKey is updated only for channel streams that are not recorded
                // playback, and before the launch is tried.
                if (EpgFragment.isChannelStream(e) && !e.isRecordedPlayback) {
                    fragment.lastStreamKey = EpgFragment.streamKey(e)
                }
                if (fragment.launchIntegrated(e)) {
                    fragment.onIntegratedLaunched(e, true, true)
                    fragment.updateMenuState(false)
                    // Each successful launch takes the next focusToken and stores it on the
                    // fragment. The same value goes to PendingChannelFocus and to the
                    // EpgFocusScrollRunnable posted 3_000L ms (three seconds) later.
                    val token = fragment.focusToken + 1
                    fragment.focusToken = token
                    fragment.pendingChannelFocus = PendingChannelFocus(
                        e,
                        token,
                        EpgFragment.streamKey(e)
                    )
                    fragment.pendingFocusRunnable =
                        EpgFocusScrollRunnable(fragment, token, 3)
                    fragment.focusHandler.postDelayed(
                        fragment.pendingFocusRunnable!!,
                        3_000L
                    )
                } else if (openedFromEpg) {
                    // A failed launch returns to the guide with true.
                    fragment.returnToGuide(true)
                } else {
                    fragment.playbackState().reset()
                    fragment.context?.let(fragment::handleLaunchFailure)
                }
                Unit
            }
            6 -> {
                val u = p1 as ValueHolder
                val e =
                    u.consumed.let { alreadyConsumed ->
                        if (alreadyConsumed) {
                            null
                        } else {
                            u.consumed = true
                            u.value
                        }
                    } as PlaybackParams? ?: return Unit
                // This is the reverse of case 5: it opens only in integrated mode with no visible
                // overlay, and a null holder counts as not visible.
                if (fragment.isIntegratedMode() && fragment.overlayHolder?.visible != true) {
                    fragment.openStream(e)
                }
                Unit
            }
            7 -> {
                // Only true triggers a refresh. refreshRequestedAt takes uptimeMillis after
                // requestRefresh returns, and that clock does not count deep sleep.
                if (p1 as Boolean) {
                    fragment.refreshRequested = true
                    fragment.requestRefresh()
                    fragment.refreshRequestedAt = SystemClock.uptimeMillis()
                }
                Unit
            }
            9 -> {
                val queue = fragment.navigationViewModelLazy
                // A null target returns at once and leaves the destination as it is. Every
                // non-null target ends with destination set to null.
                val navTarget = p1 as EpgNavigationTarget?
                val savedTarget = navTarget ?: return Unit
                val targetChannelId = savedTarget.targetChannelId
                val targetGroupId = savedTarget.targetGroupId
                val targetPlaylistId = savedTarget.targetPlaylistId
                // Only a target in the active playlist is acted on; for any other playlist the
                // destination is just cleared.
                if (targetPlaylistId == fragment.sessionManager.getActivePlaylistId()) {
                    if (fragment.isAlreadyShowing(targetGroupId, targetPlaylistId)) {
                        fragment.logDebug("group=$targetGroupId playlist=$targetPlaylistId channel=$targetChannelId")
                        (queue.value as NavigationViewModel).destination.setValue(null)
                        return Unit
                    }
                    // pendingChannelId is stored before the IO coroutine, a MutexSuspendLambda
                    // built with the target and 6, is launched.
                    fragment.pendingChannelId = targetChannelId
                    fragment.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = androidx.lifecycle.MutexSuspendLambda(
                            fragment,
                            savedTarget,
                            null,
                            6
                        ) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit
                    )
                }
                (queue.value as NavigationViewModel).destination.setValue(null)
                Unit
            }
            10 -> {
                val event = p1 as KeyEvent
                fragment.handleKeyEvent(event)
            }
            11 -> {
                val result = p1 as RecordingResult?
                val recording = result ?: return Unit
                val activeRecording = fragment.recordingViewModelLazy.value as RecordingCreationViewModel
                val currentResult = activeRecording.saveEvent
                // Identity comparison clears saveEvent only if it still holds this exact
                // result, so a newer result is not wiped.
                if (currentResult.value === recording) {
                    currentResult.value = null
                }
                // The toast message is recording.recordingId as given. The My Wave fragment is
                // told only when showInMyWave is set and that fragment exists.
                PlaylistUtils.makeToast(fragment.requireContext(), recording.recordingId, 0).show()
                if (recording.showInMyWave) {
                    fragment.tvMyWaveFragment?.onRecordingCreated(recording.messageResId)
                }
                Unit
            }
            12 -> {
                val result = p1 as FavoriteChange?
                val selection = result ?: return Unit
                if (!fragment.isIntegratedMode()) {
                    return Unit
                }
                // The recent selection is saved only for a selection with ids that is not a
                // favourite, and only while the fragment has a context.
                if (selection.hasIds() && !selection.isFavorite) {
                    val context = fragment.context
                    if (context != null) {
                        val applicationContext = context.applicationContext
                        if (applicationContext != null) {
                            DeviceUiUtils.saveRecentSelection(selection.kind, selection.groupId, selection.itemId, applicationContext)
                        }
                    }
                }
                val currentParams = fragment.playbackState().currentStream.d() as PlaybackParams?
                if (EpgFragment.isIntegratedLayout()) {
                    val params = currentParams?.let(fragment::channelRefFor)
                    val groupId = if (selection.hasIds()) {
                        selection.groupId
                    } else {
                        params?.groupId
                    }
                    val channelId = if (selection.hasIds()) {
                        selection.itemId
                    } else {
                        params?.channelId
                    }
                    if (groupId != null && channelId != null && groupId != -1L && channelId != -1L) {
                        fragment.syncGroupSelection(groupId, channelId)
                        fragment.syncChannelSelection(groupId, channelId)
                        if (selection.hasIds()) {
                            val pendingIntegratedSearchFavoriteKey = fragment.pendingFavoriteKey
                            if (pendingIntegratedSearchFavoriteKey != null) {
                                val now = SystemClock.uptimeMillis()
                                // A pending favourite key older than 2000 ms is dropped and the
                                // change goes on. A younger one that equals this selection's
                                // favoriteKey is cleared, and the case ends before any job starts.
                                if (now - fragment.pendingFavoriteKeyAt > 2000L) {
                                    fragment.pendingFavoriteKey = null
                                    fragment.pendingFavoriteKeyAt = 0L
                                } else if (pendingIntegratedSearchFavoriteKey == EpgFragment.favoriteKey(selection.groupId, selection.kind, selection.itemId, selection.isFavorite)) {
                                    fragment.pendingFavoriteKey = null
                                    fragment.pendingFavoriteKeyAt = 0L
                                    return Unit
                                }
                            }
                        }
                        val favoriteKey = IntegratedChannelFavoriteTarget(
                            groupId,
                            channelId,
                            selection.kind,
                            "",
                            null
                        )
                        val requestKey = "$groupId:$channelId"
                        // There is at most one job per "groupId:channelId" key: an earlier job for
                        // the key is removed and cancelled before the new one is stored. The new
                        // job's completion runs ActionCallback kind 3 with the key and that job.
                        val previousFavoriteJob = fragment.favoriteJobs.remove(requestKey)
                        previousFavoriteJob?.cancel(null)
                        val favoriteJob = fragment.lifecycleScope.launch(
                            block = EpgBackgroundTask(
                                fragment,
                                currentParams,
                                favoriteKey,
                                selection,
                                groupId,
                                channelId,
                                null
                            )
                        )
                        fragment.favoriteJobs[requestKey] = favoriteJob
                        favoriteJob.invokeOnCompletion { ActionCallback(fragment, requestKey, favoriteJob, 3).invoke(it) }
                    }
                } else {
                    // Outside the integrated layout, only a selection with ids syncs. The selected
                    // channel becomes channelRefFor of the current stream when canTrackStream
                    // accepts it, and null otherwise.
                    if (selection.hasIds()) {
                        fragment.syncGroupSelection(selection.groupId, selection.itemId)
                        fragment.syncChannelSelection(selection.groupId, selection.itemId)
                    }
                    val pendingParams = currentParams?.takeIf(fragment::canTrackStream)
                    fragment.updateSelectedChannel(pendingParams?.let(fragment::channelRefFor))
                }
                Unit
            }
            13 -> {
                // The Boolean is cast, but its value does not change what runs.
                val result = p1 as Boolean?
                fragment.reloadGuide(true)
                fragment.updatePremiumUi()
                Unit
            }
            14 -> {
                val result = p1 as Long?
                if (result != null) {
                    // The id is stored as the active playlist only when it is neither null nor
                    // -1L. onPlaylistChanging runs in every case.
                    val unsignedPlaylistId = result.takeIf { value -> value != -1L }
                    if (unsignedPlaylistId != null) {
                        PlaylistAuthCache.storeActivePlaylist(fragment.requireContext().applicationContext, unsignedPlaylistId)
                    }
                }
                fragment.onPlaylistChanging()
                val playlistId = result ?: -1L
                if (fragment.playlistMenu != null && fragment.isPlaylistMenuShown()) {
                    val selectedPlaylist = fragment.playlists.firstOrNull { item -> item.playlistId == playlistId }
                    // With the playlist menu shown, a known id or -1L is selected, and any other
                    // id resets the menu's selection.
                    if (selectedPlaylist != null || playlistId == -1L) {
                        fragment.selectPlaylist(playlistId, selectedPlaylist)
                    } else {
                        fragment.resetPlaylistSelection(false)
                    }
                }
                // A null id loads as -1L, the same value playlistId holds.
                fragment.loadPlaylist(result?.toLong() ?: -1L, false)
                Unit
            }
            15 -> {
                val selection = p1 as GroupRow
                val selectedGroupIds = fragment.selectedGroupIds
                // Only item rows act; any other row returns Unit untouched.
                if (selection.isItem()) {
                    fragment.clearGroupHighlight()
                    // Any group load still posted to the view is removed and forgotten before the
                    // new group is chosen and auto-load is delayed by 350L ms.
                    fragment.view?.removeCallbacks(fragment.pendingGroupLoad)
                    fragment.pendingGroupLoad = null
                    val groupId = selection.getId()
                    fragment.selectedGroupId = groupId
                    fragment.delayAutoLoad(350L)
                    val groupRecycler = fragment.groupRecyclerView
                    if (groupRecycler != null) {
                        val groupAdapter = fragment.groupAdapter
                        if (groupAdapter != null) {
                            val groupAdapterPosition = groupAdapter.indexOfGroup(groupId).takeIf { index -> index >= 0 }
                            if (groupAdapterPosition != null) {
                                EpgFragment.scrollToPosition(groupRecycler, groupAdapterPosition)
                            }
                        }
                    }
                    // A tap toggles membership: an id already in selectedGroupIds is removed, and
                    // any other id is added. lastGroupToggle and the decorator get the new state
                    // before the set itself changes.
                    val remove = selectedGroupIds.contains(groupId)
                    val selected = !remove
                    fragment.lastGroupToggle = IdFilter(groupId, selected)
                    fragment.groupToggleDecorator.update(fragment.groupRecyclerView, groupId, selected)
                    if (remove) {
                        selectedGroupIds.remove(groupId)
                    } else {
                        selectedGroupIds.add(groupId)
                    }
                    fragment.onGroupSelectionChanged(groupId, selected)
                    // Without an active filter, the groups reload. With one, the filtered groups
                    // are submitted with restoreScroll and a top position: the focused position
                    // when it is 0 or more, else defaultGroupPosition.
                    val activeCriteria = fragment.activeFilter
                    if (activeCriteria == null) {
                        fragment.reloadGroups(true)
                    } else {
                        val storedGroupListTopPosition = fragment.restoreScroll
                        val currentGroupAdapterPosition = fragment.focusedGroupPosition.takeIf { position -> position >= 0 }
                        val restoredGroupListTopPosition = currentGroupAdapterPosition ?: fragment.defaultGroupPosition
                        fragment.submitGroups(
                            fragment.groupsForFilter(activeCriteria),
                            restoredGroupListTopPosition,
                            storedGroupListTopPosition
                        )
                    }
                }
                Unit
            }
            16 -> {
                val selection = p1 as GroupRow
                if (!fragment.isAdded) {
                    return Unit
                }
                // The case does nothing when the fragment is detached, on non-item rows, when
                // groups cannot take focus, while the menu is locked, or for group id -1L.
                if (fragment.isDetached || !selection.isItem() || !fragment.groupsFocusable || fragment.menuLocked) {
                    return Unit
                }
                val groupId = selection.getId()
                if (groupId == -1L) {
                    return Unit
                }
                fragment.selectedGroupId = groupId
                fragment.delayAutoLoad(350L)
                val groupRecycler = fragment.groupRecyclerView
                if (groupRecycler != null) {
                    val groupAdapter = fragment.groupAdapter
                    if (groupAdapter != null) {
                        val adapterPosition = groupAdapter.indexOfGroup(groupId).takeIf { index -> index >= 0 }
                        if (adapterPosition != null) {
                            EpgFragment.scrollToPosition(groupRecycler, adapterPosition)
                        }
                    }
                }
                // The playlist picker is shown with a SessionUpdateHelper built from this row,
                // false and kind 22.
                AppUtils.showPicker(fragment.requireActivity(), fragment.getString(R.string.ui_playlists), SessionUpdateHelper(fragment, selection, false, 22))
                Unit
            }
            17 -> {
                val result = p1 as Long?
                val gridWidthTarget = result ?: -1L
                // A null value counts as -1L. onTargetChanged runs only when the id differs from
                // lastTargetId, so null after -1L does nothing.
                if (gridWidthTarget != fragment.lastTargetId) {
                    fragment.lastTargetId = gridWidthTarget
                    fragment.onTargetChanged()
                }
                Unit
            }
            18 -> {
                // Returns true when the menu is focused; otherwise it returns whatever
                // containsView says for the view, which may be null.
                val focusedView = p1 as View?
                fragment.isMenuFocused() || fragment.containsView(focusedView)
            }
            19 -> {
                val schedule = p1 as ProgramGuideSchedule
                fragment.handleScheduleEvent(schedule)
                Unit
            }
            21 -> {
                val schedule = p1 as ProgramGuideSchedule
                fragment.handleScheduleEvent(schedule)
                Unit
            }
            26 -> {
                val result = p1 as Boolean
                // true hands off to handleMenuShown, while false only clears restoringGroupFocus.
                if (result) {
                    fragment.handleMenuShown()
                } else {
                    fragment.restoringGroupFocus = false
                }
                Unit
            }
            28 -> {
                val group = p1 as GroupEntity
                val action = GroupEpgAction(fragment, group, 2)
                // A custom group's GroupEpgAction kind 2 runs through confirmCustomGroupAction;
                // any other group's action runs at once.
                if (group.isCustom) {
                    fragment.confirmCustomGroupAction(action)
                } else {
                    action.invoke()
                }
                Unit
            }
            else -> {
                // Every handlerId not listed (0, 8, 20, 22 to 25, 27, above 28 or negative)
                // expects a GroupEntity and opens its options.
                val group = p1 as GroupEntity
                fragment.showGroupOptions(group)
                Unit
            }
        }
    }
}
