// Members of SportsLoadContinuation that nothing in this tree calls and that cannot compile here (another version of the sports view model / guide repository); set apart as they are, out of the build.
package app.sports

import android.widget.Toast
import app.epg3.DisplayedProgramGuideSnapshot
import app.epg3.EpgCache
import app.epg3.EpgLoadCoroutine4
import app.epg3.EpgProgramCoroutine
import app.epg3.EpgSnapshotCache
import app.epg3.ProgramGuideSchedule
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.time.LocalDate

/**
 * Holds four suspend steps: loading sports groups and events together, filtering fetched events
 * for the channel callback, building one day's event list, and running a guide channel action.
 * Each step takes its collaborators as parameters.
 */
internal object SportsLoadContinuationUnbuiltKinds {
    /**
     * Starts loadGroups and loadEventsFor as two async children of one coroutineScope, so they run
     * at the same time. If either one fails, the scope cancels the other and rethrows.
     */
    suspend fun loadEvents(
        sportsCenterViewModel: SportsCenterViewModel,
        sportsCenterSettings: SportsCenterSettings,
        cutoffTime: Long
    ) = coroutineScope {
        val loadGroupsDeferred = async { sportsCenterViewModel.loadGroups(sportsCenterSettings) }
        val loadEventsDeferred =
            async { sportsCenterViewModel.loadEventsFor(cutoffTime) }
        // Both results are awaited before pairing, so the Pair (groups first, events second) is
        // ready only when the slower load finishes.
        loadGroupsDeferred.await() to loadEventsDeferred.await()
    }

    /**
     * Filters and sorts the fetched events by cutoff, day window and settings. The list goes to
     * matchedEpgEvents only if at least one event is left, so the callback never receives an empty
     * list.
     */
    suspend fun loadChannels(
        sportsCenterViewModel: EventGuideRepository,
        matchedEpgEvents: MapChannelsLambda,
        cutoffTime: Long,
        sportsCenterSettings: SportsCenterSettings,
        dayWindow: DateSelection,
        fetchedEvents: List<SportsEvent>
    ) {
        val filtered = sportsCenterViewModel.filterAndSortEvents(
            cutoffTime,
            dayWindow,
            sportsCenterSettings,
            fetchedEvents
        )
        if (filtered.isNotEmpty()) {
            matchedEpgEvents.invoke(filtered)
        }
    }

    /**
     * Wraps the date in a DateSelection and loads events through the repository cache, with
     * loadChannels as the callback on the fetched events. It then returns the same filter and sort
     * applied to those events. The return type is Any because the early exit returns an empty
     * MatchGroup list.
     */
    suspend fun loadGuide(
        cacheStore: EventGuideRepository,
        conflictKeyOf: LocalDate,
        finishDisplay: NamedItem?,
        sportsScheduleStore: SportsCenterSettings,
        cutoffTime: Long,
        settingsStore: MapChannelsLambda
    ): Any {
        // A blank proxy address disables sports data.
        if ("https://sportsdb-proxy.example".isBlank()) return emptyList<MatchGroup>()
        val dayWindow = DateSelection(conflictKeyOf)
        // When finishDisplay is null, the key passed is null.
        val fetchedEvents = cacheStore.loadEventsCached(
            finishDisplay?.key,
            dayWindow,
            sportsScheduleStore
        ) { events ->
            loadChannels(cacheStore, settingsStore, cutoffTime, sportsScheduleStore, dayWindow, events)
        }
        return cacheStore.filterAndSortEvents(
            cutoffTime,
            dayWindow,
            sportsScheduleStore,
            fetchedEvents
        )
    }

    /**
     * Both IO steps can outlast the screen, so after each one the fragment must still be added and
     * EpgFragment must still be showing before any UI is touched.
     */
    suspend fun showChannelAction(
        activity: EpgFragment,
        key: String,
        action: ProgramGuideSchedule,
        programId: Long,
        requestKey: String,
        todayStart: DisplayedProgramGuideSnapshot
    ) {
        val update = withContext(Dispatchers.IO) {
            EpgProgramCoroutine.load(activity, requestKey, action)
        }
        if (!activity.isAdded) return
        if (!EpgFragment.isShowing()) return
        // A null update means the load produced nothing. The error toast appears only if the guide
        // is still showing.
        if (update == null) {
            if (!EpgFragment.isShowing()) return
            activity.showToast(R.string.toast_channel_action_error, Toast.LENGTH_SHORT)
            return
        }
        // The Boolean from apply decides the outcome. True rebuilds the rows, and false shows the
        // same error toast as a failed load.
        val changed = withContext(Dispatchers.IO) {
            EpgLoadCoroutine4.apply(activity, update, key)
        }
        if (activity.isAdded && EpgFragment.isShowing()) {
            if (changed) {
                update.repository.store.clearProgramCache(key)
                // Gap entries are left out of the displayed list. The full update is still passed
                // alongside it.
                val displayed = update.items.filterNot { it.entity.isGap }
                activity.applyChannelUpdate(
                    update, displayed, todayStart.channels, update.repository.key, programId, false
                )
                activity.updateAdapters()
                EpgFragment.showUpdate(activity, update)
            } else {
                activity.showToast(R.string.toast_channel_action_error, Toast.LENGTH_SHORT)
            }
        }
    }
}
