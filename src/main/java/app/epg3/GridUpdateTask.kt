/*
 * Applies a finished channel and program load to the grid adapter only while the epoch guard
 * accepts its id and the grid is attached. It then reports GridDataLoaded, posts any pending focus
 * restore, settles the grid's alpha and posts a scroll-focus step.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment

/** Applies loaded channels and programs to the grid if the load epoch is still current. */
class GridUpdateTask(
    private val fragment: EpgFragment,
    private val epochId: Long,
    private val items: ArrayList<Any?>,
    private val counts: LinkedHashMap<Any?, Any?>,
    t1: Long,
    processStart: Long,
    dbStart: Long,
    private val animate: Boolean,
    private val query: String,
    private val position: Int,
) : Runnable {
    override fun run() {
        try {
            SystemClock.elapsedRealtime()

            // If either check fails, this result is dropped without touching the grid or posting
            // any follow-up.
            if (!fragment.epochGuard.checkNotStale(epochId) || !fragment.isGridAttached()) return

            fragment.gridAdapter.submitChannelsAndPrograms(items, counts)
            fragment.onGridDataApplied()

            SystemClock.elapsedRealtime()
            items.size
            counts.size
            SystemClock.elapsedRealtime()
            SystemClock.elapsedRealtime()

            fragment.onGridEvent(GridDataLoaded)
            if (fragment.restoreFocusPending && fragment.restoreFocusEnabled) {
                val targetFocusId = fragment.restoreFocusChannelId
                fragment.gridRoot?.post(EpgFocusTask(9, targetFocusId, fragment))
            }

            val shouldFadeIn = animate && !fragment.isGridScrolling() && !fragment.isSearchOpen && !fragment.isPaused

            // The fade starts only from full opacity: alpha drops to 0.8 and animates back to 1.0
            // over 150 ms, so a fade already under way is not restarted.
            if (shouldFadeIn && fragment.gridRoot?.alpha == 1.0f) {
                fragment.gridRoot?.alpha = 0.8f
                fragment.gridRoot?.animate()?.alpha(1.0f)?.setDuration(150)?.start()
            } else if (!shouldFadeIn && !fragment.keepGridAlpha) {
                if (fragment.gridRoot?.alpha != 1.0f) {
                    fragment.gridRoot?.alpha = 1.0f
                }
            }
            fragment.gridRoot?.post(
                EpgScrollFocusTask(fragment, query, position, 1),
            )
        } catch (e: Exception) {
            // noop
        }
    }
}
