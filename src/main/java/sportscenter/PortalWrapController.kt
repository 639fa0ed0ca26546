package sportscenter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sports.FocusRestorer
import app.sports.FocusedRow
import app.sports.Scope
import scrolling.ScrollAnimator

/**
 * State of the sports list's portal wrap: the rows a wrap should land on and the scroll that
 * carries it there.
 */
class PortalWrapController : FocusRestorer {
    /** Gives the row key at a list position (null when out of range). */
    var scrollToPosition: ((Any?) -> Any?)? = null

    /** Gives the list position of a row key (-1 when it is not listed). */
    var requestFocusAt: ((Any?) -> Any?)? = null

    lateinit var animator: ScrollAnimator

    /** Preferred landing row; fallbackTarget is used only when this is null. */
    var topTarget: FocusedRow? = null
    var fallbackTarget: FocusedRow? = null

    /** Only ever cleared by its users. */
    var pendingRequest: Any? = null

    /** True from the start of the wrap's scroll until it ends or is cancelled. */
    var running = false

    /** Set when a wrap was asked for, even on an empty list where no scroll starts. */
    var requested = false

    /** Mode, sport, query and date of the list the remembered rows belong to. */
    var scope: Scope? = null

    /**
     * Stops a running scroll; the end callback is not run. The targets are kept.
     */
    fun cancel() {
        if (::animator.isInitialized) {
            animator.cancel()
        }
        running = false
        requested = false
    }

    /**
     * The row holding [focused] in [list], with its key, or null when focus is not on a row.
     */
    fun findFocusTarget(focused: View?, list: RecyclerView): FocusedRow? {
        if (focused == null) return null
        val itemView = list.findContainingItemView(focused) ?: return null
        val position = list.getChildViewHolder(itemView).bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return null
        return FocusedRow(scrollToPosition?.invoke(position) as String?, position)
    }

    override fun positionOf(key: String?): Int {
        if (key == null) return -1
        return requestFocusAt?.invoke(key) as Int? ?: -1
    }
}
