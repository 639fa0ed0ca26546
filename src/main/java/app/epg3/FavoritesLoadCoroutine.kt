/*
 * Loads the favourite-channel guide for one time window and one selected date into an EpgFragment.
 * run() loads the channel map and computes favourites and programmes on Dispatchers.Default. After
 * each suspension or heavy step, it re-checks through isLoadCurrent and isChannelMapCurrent that
 * this load still owns the fragment, and drops out when it does not. An empty result shows a "no
 * favourites" message; otherwise ChannelState is updated, a programme map is built, and either a
 * cached snapshot or the fresh data is applied. Failures go to handleError, and every exit ends in
 * abortLoad.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import nortador.Monitor
import app.ui.FocusRunnable
import java.util.concurrent.CancellationException
import org.threeten.bp.LocalDate

/**
 * Each instance describes one load attempt; loadToken together with the two window bounds is what
 * the fragment checks to decide whether this load is still the current one.
 */
class FavoritesLoadCoroutine(
    private val fragment: EpgFragment,
    private val _windowStartMs: Long,
    private val _windowEndMs: Long,
    private val loadToken: Long,
    private val _selectedDate: LocalDate,
    private val filterMode: Int,
    private val keepOverlayVisible: Boolean,
    private val silentOnError: Boolean,
) {
    /**
     * Only the current load reports an error. A stale load just clears the loading state, and only
     * when no reload is pending, so it does not disturb the state that a newer load owns.
     */
    private fun handleError(e: Exception) {
        val isCurrent = fragment.isLoadCurrent(loadToken, _windowStartMs, _windowEndMs)
        if (!isCurrent) {
            if (!EpgFragment.isReloadPending()) {
                fragment.resetLoadingState()
            }
            return
        }
        fragment.isLoadingFavorites = false
        fragment.setScrollPending(false)
        // With silentOnError set while the guide is shown, the error is recorded as a load state
        // and an event, and no ErrorState replaces what is on screen.
        if (silentOnError && fragment.isGuideShown()) {
            fragment.setLoadState(LoadState.ERROR, null)
            fragment.recordEvent("favorites:silentError")
            return
        }
        fragment.setLoadState(LoadState.ERROR, null)
        // Falls back to the localized favourites-loading message when the exception has no
        // message.
        val msg = e.message ?: fragment.getString(R.string.error_erreur_chargement_favoris)
        fragment.setState(ErrorState(msg))
    }

    // Runs once on every exit of run(), whether it returns or throws.
    private fun abortLoad() {
        fragment.finishLoadTrace("favorites:abortedLoad", fragment.isLoadCurrent(loadToken, _windowStartMs, _windowEndMs))
    }

    suspend fun run(scope: CoroutineScope) {
        val windowStart = _windowStartMs
        val windowEnd = _windowEndMs
        try {
            // The channel map is loaded first; isChannelMapCurrent then compares this list after
            // later steps to detect that a newer map has replaced it.
            val channelsList = fragment.loadChannelMap(windowStart, windowEnd, false)
            if (!fragment.isChannelMapCurrent(channelsList)) {
                return
            }

            // SessionCheckTask runs as the withContext block on Dispatchers.Default; its result
            // holds the favourite infos as first and the programmes as second, or is null.
            val result = withContext(
                kotlinx.coroutines.Dispatchers.Default,
                SessionCheckTask(fragment, windowStart, windowEnd, null)
            )
            if (result == null) {
                // On a null result, the loading state is reset if this load is still current, or
                // if no pending reload will take over.
                if (fragment.isLoadCurrent(loadToken, windowStart, windowEnd) || !EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }

            val favoriteInfos = result.first
            val programs = result.second

            // The suspension above may have let another load start, so ownership is checked again
            // before the fragment is touched.
            if (!fragment.isChannelMapCurrent(channelsList)) {
                return
            }
            val isCurrent = fragment.isLoadCurrent(loadToken, windowStart, windowEnd)
            if (!isCurrent) {
                if (!EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }
            val isSameToken = fragment.isChannelMapCurrent(channelsList)
            if (!isSameToken) {
                if (!EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }
            // No programmes means no favourite channels. ChannelState is cleared for the window,
            // the guide is emptied and the message is shown in either view mode.
            if (programs.isEmpty()) {
                if (!fragment.isAdded) {
                    return
                }
                // runCatching keeps a ChannelState failure from stopping the empty-guide display.
                runCatching {
                    ChannelState.setProvider(windowStart, windowEnd)
                    ChannelState.selectGroup(fragment.currentGroupId, emptyList())
                }
                fragment.showGuideData(emptyList(), emptyMap(), _selectedDate)
                fragment.syncGuidePosition(fragment.currentGroupId, windowEnd, 10)
                fragment.setLoadState(LoadState.ERROR, null)
                // Ordinal 0 shows only the message. Ordinal 1 also empties the grid adapter, if it
                // is initialised. Any other ordinal throws, and handleError reports that
                // exception.
                when (fragment.viewMode.ordinal) {
                    0 -> {
                        val text = fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                        fragment.setState(ErrorState(text))
                    }
                    1 -> {
                        if (fragment.isGridAdapterInitialized) {
                            fragment.gridAdapter.submitItems(emptyList(), emptyMap())
                        }
                        val text = fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                        fragment.setState(ErrorState(text))
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                fragment.isLoadingFavorites = false
                fragment.setScrollPending(false)
                return
            }
            val isActive = fragment.isAdded
            if (!isActive) {
                return
            }
            val stillCurrent = fragment.isLoadCurrent(loadToken, windowStart, windowEnd)
            if (!stillCurrent || !fragment.isChannelMapCurrent(channelsList)) {
                if (!EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }
            runCatching {
                ChannelState.setProvider(windowStart, windowEnd)
                ChannelState.selectGroup(fragment.currentGroupId, favoriteInfos)
            }
            fragment.prepareFavoriteGuide(programs, _selectedDate, fragment.currentGroupId, windowEnd)
            // The trailing lambda lets buildProgramMap ask whether this load is still current
            // while it works.
            val programMap = fragment.buildProgramMap(
                windowEnd,
                programs,
                _selectedDate,
                -999L,
                filterMode,
                channelsList
            ) {
                fragment.isLoadCurrent(loadToken, windowStart, windowEnd)
            }

            // Ownership is checked again after buildProgramMap and before anything is shown.
            if (!fragment.isLoadCurrent(loadToken, windowStart, windowEnd) ||
                !fragment.isChannelMapCurrent(channelsList)
            ) {
                if (!EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }
            if (!fragment.isAdded) {
                return
            }
            val isOwner = fragment.isLoadCurrent(loadToken, windowStart, windowEnd) &&
                fragment.isChannelMapCurrent(channelsList)
            if (!isOwner) {
                if (!EpgFragment.isReloadPending()) {
                    fragment.resetLoadingState()
                }
                return
            }
            // Scroll stays marked as pending until the end of the apply path; if an exception
            // occurs, handleError clears it when the load is still current.
            fragment.setScrollPending(true)
            programs.size
            programMap.size
            _selectedDate.toString()
            fragment.showSelectedDate(windowEnd, _selectedDate)
            // ChannelState is set again after showSelectedDate, and failures are ignored as
            // before.
            runCatching {
                ChannelState.setProvider(windowStart, windowEnd)
                ChannelState.selectGroup(fragment.currentGroupId, favoriteInfos)
            }
            Monitor.markCurrent("epg.data.first_snapshot_prepared")
            Monitor.markCurrent("epg.favorites.database_snapshot_selected")
            // Nothing more to do when the cached snapshot already covers this data.
            if (fragment.applyCachedSnapshot(programs, programMap, _selectedDate, fragment.currentGroupId, windowEnd)) {
                return
            }
            val span = Monitor.startSpan("epg.data.apply.favorites_database")
            fragment.applyGuideData(programs, programMap, _selectedDate, true)
            span.end()
            fragment.syncGuidePosition(fragment.currentGroupId, windowEnd, 10)
            fragment.setState(ContentState)
            fragment.setLoadState(LoadState.READY, null)
            Monitor.markCurrent("epg.data.first_content_committed")
            fragment.activity?.let {
                Monitor.watchActivityDraw("epg.content_draw_after_commit", it)
            }
            // When keepOverlayVisible is set, the grid is neither stopped nor refocused.
            val skipFocus = keepOverlayVisible
            if (!skipFocus) {
                val root = fragment.getView()
                root?.findViewById<RecyclerView>(R.id.programguide_grid)?.let { recycler ->
                    recycler.stopScroll()
                    // stopScroll halts any ongoing scroll first; posting FocusRunnable defers it
                    // until the RecyclerView's queued work has run.
                    recycler.post(FocusRunnable(recycler, 4))
                }
            }
            // LocalDate.now() uses the system default zone. Only a load for the device's current
            // day stamps the update time and calls onProgramsLoaded.
            val isToday = _selectedDate == LocalDate.now()
            if (isToday) {
                fragment.guideState
                    .setLastUpdateTime(System.currentTimeMillis())
                fragment.onProgramsLoaded(programs, _selectedDate, "favoritesFreshLoad", windowEnd)
            }
            // These flags are cleared here only after a full fresh apply; the cached-snapshot
            // return above skips this step.
            fragment.isLoadingFavorites = false
            fragment.setScrollPending(false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleError(e)
        } finally {
            abortLoad()
        }
    }
}
