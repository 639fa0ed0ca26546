package scrolling

import androidx.recyclerview.widget.RecyclerView

/**
 * Smooth-scrolls a list to a position worked out at start and runs an end action once the
 * scroll settles. Only one scroll runs at a time; starting again cancels the previous one.
 */
class ScrollAnimator(
    @JvmField val kind: Int,
) {
    private var list: RecyclerView? = null
    private var listener: RecyclerView.OnScrollListener? = null
    private var onEnd: (() -> Unit)? = null

    /**
     * [position] gives the target position; -1 (or no Int) ends at once without scrolling.
     */
    fun start(list: RecyclerView, position: () -> Any?, onEnd: () -> Unit) {
        cancel()
        val target = position() as? Int ?: -1
        if (target < 0) {
            onEnd()
            return
        }
        this.list = list
        this.onEnd = onEnd
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    finish()
                }
            }
        }
        listener = scrollListener
        list.addOnScrollListener(scrollListener)
        list.smoothScrollToPosition(target)
        // Without a layout manager, or when no smooth scroll is under way, no idle state follows:
        // end once the posted check finds the list still idle.
        list.post {
            if (listener === scrollListener &&
                list.layoutManager?.isSmoothScrolling != true &&
                list.scrollState == RecyclerView.SCROLL_STATE_IDLE
            ) {
                finish()
            }
        }
    }

    /** Stops the scroll without running the end action. */
    fun cancel() {
        val current = list
        val scrollListener = listener
        list = null
        listener = null
        onEnd = null
        if (current != null && scrollListener != null) {
            current.removeOnScrollListener(scrollListener)
            current.stopScroll()
        }
    }

    private fun finish() {
        val current = list
        val scrollListener = listener
        val action = onEnd
        list = null
        listener = null
        onEnd = null
        if (current != null && scrollListener != null) {
            current.removeOnScrollListener(scrollListener)
        }
        action?.invoke()
    }
}
