package callbacks

import androidx.recyclerview.widget.RecyclerView
import sportscenter.PortalWrapController

/**
 * Merged callback of the sports center screen; kind picks the role of target and view.
 * Kind 1 is run when the portal wrap's scroll animation ends: the wrap stops and focus goes to
 * the row it landed on.
 */
class ViewCallback(
    @JvmField val target: Any?,
    @JvmField val view: Any?,
    @JvmField val kind: Int,
) : () -> Unit, Runnable {
    override fun invoke() {
        when (kind) {
            1 -> {
                val wrap = target as PortalWrapController
                wrap.running = false
                val position = wrap.positionOf((wrap.topTarget ?: wrap.fallbackTarget)?.key)
                if (position >= 0) {
                    (view as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                }
            }
            else -> Unit
        }
    }

    override fun run() = invoke()
}
