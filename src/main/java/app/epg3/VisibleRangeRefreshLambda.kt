/*
 * Refreshes the visible range of the guide starting at index for count rows within the given time
 * window. On success it clears the in-progress and queued flags and marks the refresh completed.
 * On failure it hands the index to EpgFragment.onRefreshFailed.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class VisibleRangeRefreshLambda(
    private val fragment: EpgFragment,
    private val index: Int,
    private val count: Int,
    private val startMillis: Long,
    private val endMillis: Long,
    private val force: Boolean
) {
    operator fun invoke(receiver: CoroutineScope) {
        val index = index
        val count = count
        val fragment = fragment
        // The three flags change only when refreshVisibleRange returns true; a false result leaves
        // them for onRefreshFailed to handle.
        if (EpgFragment.refreshVisibleRange(fragment, index, count, startMillis, endMillis, force)) {
            fragment.refreshInProgress = false
            fragment.refreshQueued = false
            fragment.refreshCompleted = true
            return
        }
        EpgFragment.onRefreshFailed(fragment, index)
    }
}
