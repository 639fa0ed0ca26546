/*
 * Handles three-argument callbacks by kind. Kind 0 reacts to an item selected in a
 * TvMyWaveFragment, kind 1 passes a Throwable to the Function1 held in payload, and any other kind
 * releases a coroutine Semaphore. Every branch returns Unit, and p2 is never read.
 */
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.sync.Semaphore

class DispatchingFunction3(val payload: Any?, val kind: Int) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> {
            val tvMyWaveFragment = payload as TvMyWaveFragment
            val item = p1 as TvMyWaveItem
            val position = p3 as Int
            // Nothing is recorded or scheduled unless the host is active, and the branch still
            // returns Unit.
            if (tvMyWaveFragment.isHostActive()) {
                val section = item.sectionId
                tvMyWaveFragment.activeTab = section
                tvMyWaveFragment.savedTabPositions[section] = position
                tvMyWaveFragment.currentItemKey = item.stableId
                // The wrap state is read from a view tag, and any value other than true counts as
                // not running.
                if (tvMyWaveFragment.recyclerView.getTag(R.id.tag_portal_wrap_running) == true) {
                    // While a wrap is running, wrapPending lets only one wrap scroll be
                    // posted until it runs.
                    if (!tvMyWaveFragment.wrapPending) {
                        tvMyWaveFragment.wrapPending = true
                        tvMyWaveFragment.recyclerView.postOnAnimation(
                            ViewPostRunnable(
                                tvMyWaveFragment,
                                60
                            )
                        )
                    }
                } else {
                    tvMyWaveFragment.updateRowGridButton(true)
                }
                if (tvMyWaveFragment.isHostActive()) {
                    val state = tvMyWaveFragment.sectionFor(item.sectionId)
                    // Load the next page when the selection nears the end of the section
                    if (state != null && state.hasMore && position >= state.items.size - 4) {
                        // With 20 items loaded and more available, positions 16 through 19 each
                        // request the next page.
                        tvMyWaveFragment.loadMoreSection(item.sectionId)
                    }
                }
                tvMyWaveFragment.pendingItem = item
                val handler = tvMyWaveFragment.delayHandler
                val selectionRunnable = tvMyWaveFragment.scrollSettleTask
                // Removing before reposting means only the last selection within 250 ms runs
                // scrollSettleTask, because each new selection pushes the delay back.
                handler.removeCallbacks(selectionRunnable)
                handler.postDelayed(selectionRunnable, 250L)
            }
            kotlin.Unit
        }

        1 -> {
            (payload as Function1<Any?, Any?>).invoke(p1 as Throwable)
            kotlin.Unit
        }

        else -> {
            (payload as Semaphore).release()
            kotlin.Unit
        }
    }
}
