package images

import android.view.View
import android.widget.ImageView

/**
 * Shows one image at a time: a load is started into a pending view and the view is shown when
 * the load for the current request completes.
 */
class ItemViewHolder {
    @JvmField var requestId: Long = 0L
    @JvmField var boundView: ImageView? = null
    @JvmField var pendingView: ImageView? = null

    /** Shows the given view and hides the one shown before it. */
    fun bind(view: ImageView?) {
        val previous = boundView
        boundView = view
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        if (previous != null && previous !== view) {
            previous.visibility = View.INVISIBLE
        }
    }
}
