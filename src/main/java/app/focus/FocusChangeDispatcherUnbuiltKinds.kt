// Kinds of FocusChangeDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.focus

import android.view.View
import android.view.ViewTreeObserver

class FocusChangeDispatcherUnbuiltKinds(
    private val target: Any,
    private val kind: Int,
) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(
        oldFocus: View?,
        newFocus: View?,
    ) {
        when (kind) {
            0 -> {
                val callback = target as RecyclerFocusState
                val recyclerView = callback.recyclerView
                if (callback.gate.isEnabled() && recyclerView.hasFocus()) {
                    val focusedView = recyclerView.getFocusedChild()
                    val itemView = focusedView?.let { recyclerView.findContainingItemView(it) }
                    val holder = itemView?.let { recyclerView.getChildViewHolder(it) }
                    val position =
                        if (holder != null) {
                            holder.getBindingAdapterPosition()
                        } else {
                            -1
                        }
                    // -1 means the focused child has no adapter position. While pendingPosition is
                    // set (not -1), only focus reaching that exact position is forwarded, and
                    // intermediate positions are dropped.
                    if (position != -1) {
                        val pendingPosition = callback.pendingPosition
                        if (pendingPosition == -1 || position == pendingPosition) {
                            callback.focusPosition(position)
                        }
                    }
                }
            }
        }
    }
}
