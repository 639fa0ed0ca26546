/*
 * Loads one channel's programs for a time range off the main thread and hands the results to the
 * fragment on the main thread. run wraps load so that cancellation still propagates, while any
 * other exception is passed to onLoadFailed. load stops early if the request is obsolete or the
 * availability interval is invalid. Otherwise it fetches and groups the programs, then tries to
 * merge and apply them before showing either the grouped set alone or the full set.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class ProgramRangeLoadCoroutine(
    private val fragment: EpgFragment,
    private val channel: ChannelInfo,
    private val requestId: Long,
    private val from: Long,
    private val to: Long,
    private val period: Long,
    private val filter: LocalDate,
    private val selectedTime: Long,
    private val notifyOnError: Boolean
) {
    suspend fun run() {
        try {
            load()
        } catch (exc: CancellationException) {
            // CancellationException is itself an Exception, so rethrowing it here keeps a
            // cancelled load from being reported as a failure.
            throw exc
        } catch (exc: Exception) {
            withContext(Dispatchers.Main) { fragment.onLoadFailed(notifyOnError, exc) }
        }
    }

    private suspend fun load() {
        if (fragment.isLoadObsolete(channel, requestId)) return
        val requestedFrom = from
        val requestedTo = to
        val alreadyExpanded = period == fragment.currentPeriod || fragment.forceExpanded
        val availableInterval = fragment.loadAvailability(requestedFrom, requestedTo, alreadyExpanded)
        // The entry for requestedTo becomes the bound passed to merge and apply; with no such
        // entry, nothing is loaded.
        val availableTo = availableInterval[requestedTo] ?: return
        if (!EpgFragment.isAvailabilityValid(availableInterval)) return

        val loadStartedAt = SystemClock.elapsedRealtime()
        val programs = fragment.fetchPrograms(requestedFrom, requestedTo, period, null)
        val loadDurationMs = SystemClock.elapsedRealtime() - loadStartedAt

        val groupedPrograms = fragment.groupPrograms(programs)
        // Checked again because the fetch and grouping took time during which the interval may
        // have become invalid.
        if (!EpgFragment.isAvailabilityValid(availableInterval)) return

        val mergedPrograms = fragment.mergePrograms(
            requestedTo, period, filter, groupedPrograms,
            fragment.pageSize(), availableTo, channel.index
        )
        // Without a merged result that could be applied, only the grouped programs are shown.
        if (mergedPrograms == null ||
            !fragment.applyPrograms(requestedTo, period, filter, mergedPrograms, availableTo, channel.index)
        ) {
            withContext(Dispatchers.Main) {
                fragment.showGroupedPrograms(
                    requestId, period, requestedTo, selectedTime, filter,
                    groupedPrograms, availableInterval, channel
                )
            }
            return
        }

        // Cached programs for this channel take precedence, and the merged map is used only when
        // the cache returns null.
        val fullGroupedPrograms = fragment.cachedPrograms(requestedTo, period, filter, channel.index) ?: mergedPrograms
        // Both guards run once more here, before anything is posted to the main thread.
        if (fragment.isLoadObsolete(channel, requestId) || !EpgFragment.isAvailabilityValid(availableInterval)) return

        // For example, if every group's list is empty this is false.
        val hasLoadedItems = fullGroupedPrograms.values.any { it.isNotEmpty() }
        withContext(Dispatchers.Main) {
            fragment.showPrograms(
                channel, requestId, availableInterval, period, groupedPrograms,
                fullGroupedPrograms, hasLoadedItems, filter, requestedTo, selectedTime
            )
        }

        // A reload is scheduled only after the empty result has been shown.
        if (!hasLoadedItems) {
            fragment.scheduleReload(requestedTo, period, filter, fragment.pageSize(), channel.index, channel, requestId)
        }
    }
}
