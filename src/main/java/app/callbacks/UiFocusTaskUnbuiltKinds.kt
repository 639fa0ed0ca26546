// Kinds of UiFocusTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import androidx.recyclerview.widget.LinearLayoutManager
import app.focus.RecyclerFocusState

/**
 * position is the anchor captured when the task was posted, and offset is the number of retries
 * left; target must be a RecyclerFocusState.
 */
class UiFocusTaskUnbuiltKinds(
    private val position: Int,
    private val offset: Int,
    private val type: Int,
    private val target: Any
) : Runnable {

    override fun run() {
        when (type) {
            TYPE_FOCUS_STATE -> {
                val state = target as RecyclerFocusState
                val recyclerView = state.recyclerView
                // Cleared first, so the state no longer refers to this task; only a retry stores a
                // new one.
                state.pendingFocus = null
                // The task stops, without a retry, if the anchor changed since posting, the owner
                // is inactive or the list is not shown.
                if (position == state.anchor && state.owner.isActive && recyclerView.isShown) {
                    val adapter = state.adapter
                    val itemCount = adapter?.itemCount ?: 0
                    if (itemCount != 0) {
                        // current is advanced through state.next on every attempt, retries
                        // included.
                        state.current = state.next(state.current)
                        // While a layout is computing or adapter updates are pending, the focus
                        // attempt is skipped and the task goes straight to the retry.
                        if (!recyclerView.isComputingLayout() && !recyclerView.hasPendingAdapterUpdates()) {
                            val holder = recyclerView.findViewHolderForAdapterPosition(state.current)
                            // If the holder is not bound or refuses focus, the list is scrolled so
                            // the item gets bound, and the next frame tries again.
                            if (holder == null || !holder.itemView.requestFocus()) {
                                val layoutManager = recyclerView.layoutManager
                                if (layoutManager is LinearLayoutManager) {
                                    layoutManager.scrollToPositionWithOffset(state.current, 0)
                                } else {
                                    recyclerView.scrollToPosition(state.current)
                                }
                            } else {
                                // On success current is reset to -1, and a pending click is
                                // consumed once and performed.
                                state.focus(state.current)
                                state.current = -1
                                val shouldClick = state.clickPending
                                state.clickPending = false
                                if (shouldClick) {
                                    holder.itemView.performClick()
                                }
                                return
                            }
                        }
                        // offset counts the retries left: an offset of 2 allows two more attempts,
                        // posted with 1 and then 0.
                        val nextAttempts = offset
                        if (nextAttempts > 0) {
                            val retry = UiFocusTask(position, nextAttempts - 1, TYPE_FOCUS_STATE, state)
                            state.pendingFocus = retry
                            recyclerView.postOnAnimation(retry)
                        }
                    }
                }
            }
        }
    }
}
