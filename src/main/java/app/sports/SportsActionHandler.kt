/*
 * Handles three sports-center actions chosen by mode, each receiving a view or item and an event
 * or callback through invoke. Mode 0 moves the scroll target to the clicked event. It then either
 * serves a recent cached broadcast match from the view model's filterCache or publishes a filtered
 * placeholder and launches a SportsLoadCoroutine under a fresh search number. Mode 1 opens a
 * confirmation dialog to follow or unfollow the event. Any other mode builds a dialog on the host
 * fragment with watch, reminder and record actions for an item, replacing any action dialog the
 * host already tracks.
 */
package app.sports

import androidx.appcompat.app.AlertDialog
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.viewModelScope
import ui.DialogUtils
import app.epg3.ActionDialogClickListener
import app.epg3.EpgDialogDismissListener
import app.epg3.RecordingActionCallback
import app.epg3.UiActionTask
import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import java.util.Locale
import coroutines.CoroutineLauncher

/**
 * mode is fixed at construction and picks the invoke branch: 0 and 1 are handled explicitly, and
 * every other value falls into the item-action branch.
 */
class SportsActionHandler(
    val fragment: TvMyWaveSportsFragment,
    val mode: Int
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (this.mode) {
            0 -> {
                val view = p1 as View
                val event = p2 as SportsEventUi
                TvMyWaveSportsFragment.WINDOW_OPTIONS
                if (fragment.isSportsEnabled()) {
                    if (fragment.isSportsEnabled()) {
                        val scroll = fragment.scrollController
                        val list = fragment.recyclerView
                            ?: throw UninitializedPropertyAccessException("recyclerView")
                        // The scroll state is reset before the new offset is computed, then
                        // fallbackTarget is set equal to topTarget.
                        scroll.cancel()
                        scroll.topTarget = scroll.findFocusTarget(view, list)
                        scroll.fallbackTarget = scroll.topTarget
                        val vm: SportsCenterViewModel = fragment.viewModel
                            ?: throw UninitializedPropertyAccessException("viewModel")
                        val searching = vm._searchingLiveData
                        val session = vm.userSession
                        val search = vm.searchLiveData
                        val matches = event.broadcasts
                        // Cancelling the running search and bumping searchCounter happen before
                        // the cache lookup, so even a cache hit stops an earlier search;
                        // nextSearch is handed to the coroutine as its search number.
                        vm.searchJob?.cancel(null)
                        val nextSearch = vm.searchCounter + 1
                        vm.searchCounter = nextSearch
                        val userId = session.getActiveUserId()
                        val activePlaylistId = session.getActivePlaylistId()
                        // -1 marks a missing user or playlist; if either is missing, caching and
                        // loading are skipped and the unfiltered event is published with no
                        // matches, leaving the searching flag untouched.
                        if (userId != -1L && activePlaylistId != -1L) {
                            // elapsedRealtime is monotonic, so cache ages are not disturbed by
                            // wall-clock changes.
                            val now = SystemClock.elapsedRealtime()
                            val state = vm.stateLiveData.value as SportsUiState?
                            val settings =
                                (if (state != null) state.settings else null) ?: SportsCenterSettings()
                            val sport = event.sport
                            // Each broadcast becomes a lower-cased channel:country pair, with a
                            // null country written as empty; sorting before joining makes the key
                            // independent of broadcast order, e.g. "BBC One"/"UK" and "Sky"/null
                            // give "bbc one:uk|sky:".
                            val country = matches.map {
                                "${it.channelName.lowercase(Locale.ROOT)}:${
                                    (it.countryName ?: "").lowercase(Locale.ROOT)
                                }"
                            }.sorted().joinToString("|")
                            // Provider ids from the sources and the event are merged, blanks
                            // dropped and duplicates removed, so sources ["b", "a", ""] plus
                            // provider "a" yield "a,b".
                            val channel = (event.sourceProviderIds + event.providerId)
                                .filter { !it.isBlank() }
                                .distinct()
                                .sorted()
                                .joinToString(",")
                            // An empty visibleSportNames set becomes "all", so this key segment is
                            // never blank.
                            val language = settings.visibleSportNames.sorted().joinToString(",")
                                .ifBlank { "all" }
                            val group = SportsMatcher.filterFor(settings, sport).broadcastCountries
                                .sorted().joinToString(",")
                            val match = event.startUtcMillis
                            // cache key for this search
                            val localPlaylist = StringBuilder().append(userId).append(":")
                                .append(activePlaylistId).append(":")
                                .append(language).append(":")
                                .append(group).append(":")
                                .append(channel).append(":")
                                .append(match).append(":")
                                .append(country).toString()
                            val season = SportsMatcher.filterFor(settings, sport)
                            // Only broadcasts whose country passes the sport's filter are kept;
                            // the coroutine receives both the original event and this filtered
                            // copy.
                            val filteredEvent = event.copy(
                                broadcasts = matches.filter {
                                    SportsMatcher.matchesFilter(
                                        it.countryName,
                                        season
                                    )
                                }
                            )
                            val saved = vm.filterCache[localPlaylist] as CachedMatch?
                            // cached results are reused for 15 seconds
                            val cached = if (saved != null) {
                                (if ((now - saved.storedAtMs) < 15000L) saved else null)
                                    ?.let { it ->
                                        val result = it.result
                                        result
                                    }
                            } else {
                                null
                            }
                            // A hit clears the searching flag, publishes the stored result
                            // directly and returns without launching a job.
                            if (cached != null) {
                                val count = cached.matches.size
                                searching.value = false
                                search.value = cached
                                vm.refreshFollowedEvent(cached.event)
                                return
                            }
                            vm.searchJob?.cancel(null)
                            // Observers see null first, then a placeholder holding the filtered
                            // event with no matches, while searching stays true until the
                            // coroutine reports back.
                            search.value = null
                            searching.value = true
                            search.setValue(
                                SportsEventMatchResult(
                                    filteredEvent,
                                    emptyList()
                                )
                            )
                            // The new job is stored in searchJob so that the next invocation can
                            // cancel it.
                            vm.searchJob = CoroutineLauncher.launch(
                                vm.viewModelScope,
                                null,
                                SportsLoadCoroutine(
                                    1,
                                    nextSearch,
                                    vm,
                                    localPlaylist,
                                    event,
                                    now,
                                    userId,
                                    activePlaylistId,
                                    settings,
                                    filteredEvent
                                ),
                                3
                            )
                        } else {
                            search.setValue(
                                SportsEventMatchResult(
                                    event,
                                    emptyList()
                                )
                            )
                        }
                    }
                }
            }

            1 -> {
                val channel = p1 as View
                val event = p2 as SportsEventUi
                TvMyWaveSportsFragment.WINDOW_OPTIONS
                // isAdded is checked before requireContext, which throws for a detached fragment.
                if (fragment.isSportsEnabled() && fragment.isSportsEnabled() && fragment.isAdded()) {
                    val vm: SportsCenterViewModel = fragment
                        .viewModel ?: throw UninitializedPropertyAccessException(
                        "viewModel"
                    )
                    // One follow-state read picks the title, message and button text together, so
                    // the dialog always offers the opposite of the current state.
                    val flag = vm.isFollowed(event)
                    val isFav = if (flag) {
                        R.string.sports_center_unfollow_event_title
                    } else {
                        R.string.sports_center_follow_event_title
                    }
                    val label = if (flag) {
                        R.string.sports_center_unfollow_event_message
                    } else {
                        R.string.sports_center_follow_event_message
                    }
                    val action = if (flag) {
                        R.string.sports_center_action_unfollow_event
                    } else {
                        R.string.sports_center_action_follow_event
                    }
                    val builder = DialogUtils.materialBuilder(fragment.requireContext())
                    builder.setTitle(isFav)
                    // The message resource is formatted with the event title as its argument.
                    val message = fragment.getString(label, event.title)
                    builder.setMessage(message)
                    // The positive listener receives the follow state read before the dialog
                    // opened plus the originating view; cancelling routes through ClickDispatcher
                    // with that same view.
                    DialogUtils.createMaterialDialog(
                        builder.setPositiveButton(
                            action,
                            SportsSettingsClickListener(fragment, event, flag, channel)
                        ).setNegativeButton(
                            R.string.text_annuler,
                            ClickDispatcher(channel, 0)
                        ),
                        DialogFocusListener(0)
                    ).show()
                }
                Unit
            }

            else -> {
                // In this branch p1 is the item and p2 is a callback handed on to the watch-live
                // action.
                val timer = p1 as TvMyWaveItem
                val reason = p2 as Function0<*>
                TvMyWaveSportsFragment.WINDOW_OPTIONS
                // Nothing happens unless resolveHost returns a host, which is cast to EpgFragment,
                // and that host's playback session is active.
                val host = fragment.resolveHost()
                if (host != null) {
                    val fragment = host as EpgFragment
                    val session = fragment.playbackSession
                    if (session != null && session.active) {
                        val selection = listOf(timer)
                        // The dialog needs permission for showSportsActions, an attached host, a
                        // positive channel id and a non-blank live stream URL; if any of these
                        // fails, no dialog is built.
                        if (fragment.canPerform("showSportsActions") &&
                            fragment.isAdded() && timer.channelId > 0
                        ) {
                            val recorder = timer.liveStreamUrl
                            if (!recorder.isNullOrBlank()) {
                                // Wall-clock time is used here because it is compared with the
                                // item's UTC start and end times.
                                val currentTime = System.currentTimeMillis()
                                val actions = ArrayList<Pair<String, Function0<Unit>>>()
                                // Watch live is always the first entry; dialog labels are taken
                                // from this list in order, so a clicked index lines up with its
                                // action.
                                actions.add(
                                    fragment.getString(R.string.sports_center_action_watch_live) to
                                        SportsVariantTask(
                                            1,
                                            reason,
                                            fragment,
                                            timer,
                                            selection
                                        )
                                )
                                // A reminder is offered only for items not yet started, e.g. start
                                // 2000 against now 1000.
                                if (timer.detailStartUtcMillis > currentTime) {
                                    actions.add(
                                        fragment.getString(R.string.ui_set_reminder) to
                                            RecordingActionCallback(
                                                fragment,
                                                timer,
                                                12
                                            )
                                    )
                                }
                                if (!fragment.isRecordingDisabled(
                                        timer.playlistId
                                    )
                                ) {
                                    val endTime = timer.detailEndUtcMillis
                                    // A non-positive end time counts as unknown and still allows
                                    // recording; an end of 900 against now 1000 drops the record
                                    // entry.
                                    if (endTime <= 0L || endTime > currentTime) {
                                        actions.add(
                                            fragment.getString(R.string.tooltip_record_program) to
                                                RecordingActionCallback(
                                                    fragment,
                                                    timer,
                                                    13
                                                )
                                        )
                                    }
                                }
                                val themedContext = DialogUtils.themedContext(0, fragment.requireContext())
                                val dialog = fragment.actionDialog
                                // Any dialog already open is dismissed before the new one replaces
                                // it in actionDialog, so at most one action dialog is tracked.
                                if (dialog != null) {
                                    dialog.dismiss()
                                }
                                val actionDialog = DialogUtils.createDialog(
                                    AlertDialog.Builder(
                                        themedContext,
                                        R.style.AlertDialogTheme
                                    )
                                        .setTitle(timer.detailTitle.ifBlank { timer.cardTitle })
                                        .setItems(
                                            actions.map { it.first }
                                                .toTypedArray<String>(),
                                            ActionDialogClickListener(fragment, actions, 1)
                                        )
                                        .setNegativeButton(R.string.btn_fermer, null),
                                    TargetDialogShowListener(fragment, 7)
                                )
                                fragment.actionDialog = actionDialog
                                DialogUtils.setDismissListener(
                                    actionDialog,
                                    EpgDialogDismissListener(fragment, actionDialog, 2)
                                )
                                // The window's decor view is used only after show, and a null
                                // window skips the posted UiActionTask.
                                actionDialog.show()
                                val window = actionDialog.window
                                if (window != null) {
                                    val decorView = window.decorView
                                    if (decorView != null) {
                                        decorView.post(UiActionTask(fragment, actionDialog, 27))
                                    }
                                }
                            }
                        }
                        // This assignment runs whenever the session is active, even when no dialog
                        // was built, so lastDialog then takes whatever actionDialog already held.
                        fragment.lastDialog = fragment.actionDialog
                    }
                }
            }
        }
    }
}
