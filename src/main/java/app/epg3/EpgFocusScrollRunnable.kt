/*
 * Runs one of several deferred focus or scroll actions on an EPG fragment, with an integer code
 * choosing the action and one position as its argument. Each branch reads fragment state when
 * run() executes, not when the instance is built. Type 8 posts a second instance with type 9
 * through the channel recycler, so that follow-up runs on the UI thread after 200 ms and lands in
 * the default branch.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import app.core.RestoreRateLimiter

/** Deferred EPG focus and scroll actions; [type] selects the action for [position]. */
class EpgFocusScrollRunnable(val fragment: EpgFragment, val position: Int, val type: Int) : Runnable {

    override fun run() {
        val fragment = this.fragment
        when (type) {
            0 -> {
                // Focuses the row after the given position: for position 3 the call targets row 4.
                fragment.focusChannelRow(position + 1)
            }
            1 -> {
                val overlayHolder = fragment.overlayHolder
                // Tile focus moves only while the overlay is shown and the tile controller is
                // active; in any other state this type does nothing.
                if (overlayHolder != null && overlayHolder.visible) {
                    val tileController = fragment.tileController
                    if (tileController.active) {
                        tileController.focusTile(position)
                        val currentOverlay = fragment.overlayHolder
                        if (currentOverlay != null) {
                            // The overlay is read again after focusTile. The activity's
                            // current focus may be null.
                            currentOverlay.restoreFocus(fragment.activity?.currentFocus)
                        }
                    }
                }
            }
            7 -> {
                // The lookup returns null when no view holder is laid out for that position, for
                // example when the row is off-screen, and then no focus changes.
                val viewHolder = fragment.channelRecycler.findViewHolderForAdapterPosition(position)
                viewHolder?.itemView?.requestFocus()
            }
            8 -> {
                fragment.channelRecycler.smoothScrollToPosition(position)
                // The follow-up of type 9 falls to the else branch, so the row gets focused by
                // view holder lookup 200 ms after the smooth scroll starts.
                fragment.channelRecycler.postDelayed(EpgFocusScrollRunnable(fragment, position, 9), 200L)
            }
            2 -> {
                val overlayHolder = fragment.overlayHolder
                // Scrolls to the channel only when the overlay is shown and tiles are inactive; a
                // null or hidden overlay, or active tiles, opens the guide instead.
                if (overlayHolder != null && overlayHolder.visible && !fragment.tileController.active) {
                    fragment.scrollToChannel(position, false)
                } else {
                    fragment.showGuide()
                }
            }
            6 -> {
                fragment.updateChannelRow(4, position)
                // The limiter is reset before refreshPrograms, so the refresh runs with its state
                // cleared.
                RestoreRateLimiter.reset()
                fragment.refreshPrograms()
            }
            else -> {
                // Types not listed, such as 9 posted by type 8, behave like type 7.
                val viewHolder = fragment.channelRecycler.findViewHolderForAdapterPosition(position)
                viewHolder?.itemView?.requestFocus()
            }
        }
    }
}
