/*
 * Finishes a background EPG load for one group once its data has been read from the database. It
 * drops the load when it is stale or has no programme data, otherwise hands the channels and
 * programmes to the fragment, marks the guide ready, logs timings and records the group as the
 * selected one. silentUpdateInProgress is cleared on the stale path and at the end, but is left as
 * it was when applyPrograms makes the method return early.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import nortador.Monitor
import org.threeten.bp.LocalDate

class EpgSilentLoadCoroutine(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val sessionId: Long,
    private val sourceKind: LocalDate,
    private val selectedId: Long?,
    private val tag: String,
    private val programFilters: Map<*, *>,
    private val channels: List<*>,
    private val programMap: Map<*, *>,
    private val dbLoadMs: Long,
    private val startMs: Long,
    private val requestFlags: Int
) {
    var scope: CoroutineScope? = null

    suspend operator fun invoke() {
        // The staleness check compares group, session, date and selection against the fragment's
        // current state, since these may have changed during the database read.
        val shouldStop = fragment.isChannelStale(groupId, sessionId, sourceKind, selectedId)
        if (shouldStop || !EpgFragment.hasProgramData(programFilters)) {
            fragment.silentUpdateInProgress = false
            fragment.discardStaleLoad(selectedId, groupId, "loadEpgDataSilently:staleAfterDb")
            return
        }

        fragment.prepareChannel(sessionId, sourceKind)
        // When applyPrograms returns true the method stops here, skipping the data apply, the
        // ready state and all group bookkeeping below.
        if (fragment.applyPrograms(channels, programMap, sourceKind, groupId, sessionId, true)) return

        if (sourceKind == LocalDate.now()) fragment.todayLoaded = true

        val setDataStartMs = SystemClock.elapsedRealtime()
        val setDataSpan = Monitor.startSpan("epg.data.apply.database")
        fragment.applyProgramData(channels, programMap, sourceKind, true)
        setDataSpan.end()
        // setDataMs covers only applyProgramData, while totalMs is measured from startMs given by
        // the caller, so it includes the database load as well.
        val setDataMs = SystemClock.elapsedRealtime() - setDataStartMs
        fragment.setLoadState(LoadState.READY, null)
        fragment.logCheckpoint("loadEpgDataSilently:dbCommit")

        fragment.logMessage(
            "group=${channels.size} channels=$groupId programs=${programMap.size} " +
                "dbLoadMs=$dbLoadMs setDataMs=$setDataMs " +
                "totalMs=${SystemClock.elapsedRealtime() - startMs}"
        )
        ChannelState.setSelectedGroupId(groupId)
        // A session id of -1 skips saving the last group, and runCatching keeps a failure in
        // saveLastLiveGroup from stopping the steps after it.
        if (sessionId != -1L) {
            runCatching {
                fragment.sessionManager.saveLastLiveGroup(sessionId, groupId)
            }
        }

        fragment.onGroupApplied(groupId, sessionId = sessionId)
        // The pending selection is cleared only when both its id and its group match this load, so
        // a selection made for another group is left in place.
        if (fragment.pendingSelectionId == selectedId && fragment.pendingSelectionGroupId == groupId) {
            fragment.pendingSelectionId = null
            fragment.pendingSelectionGroupId = null
        }

        if (sourceKind == LocalDate.now()) {
            // The refresh time is recorded only when the loaded date is today.
            val timeMillis = System.currentTimeMillis()
            fragment.silentUpdateInProgress = true
            fragment.lastRefreshTime.update(timeMillis)
        }
        fragment.silentUpdateInProgress = false
    }
}
