package common

import android.view.View

/**
 * Holds one pending focus move: the task posted on [anchorView] for the row [anchorKey].
 */
class FocusDebouncer {
    var anchorView: View? = null
    var anchorKey: String? = null
    var pendingFocus: Runnable? = null

    /** Removes the posted focus task; the anchor and task are kept. */
    fun cancel() {
        val view = anchorView
        val task = pendingFocus
        if (view != null && task != null) {
            view.removeCallbacks(task)
        }
    }

    /** Cancels the posted task and forgets the anchor and task. */
    fun reset() {
        cancel()
        anchorView = null
        anchorKey = null
        pendingFocus = null
    }
}
