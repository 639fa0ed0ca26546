package mywave

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * Generation counter for the focus and scroll work a tab posts to its list. [state] is captured
 * when a task is posted; a task whose captured value no longer equals [state] is stale. [release]
 * starts a new generation, so work posted for the previous tab or before a reset is dropped.
 */
class ScrollRestorer {

    @JvmField
    var state: Int = 0

    private var pendingList: RecyclerView? = null
    private var pendingLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun release() {
        state++
        val list = pendingList
        val listener = pendingLayoutListener
        pendingList = null
        pendingLayoutListener = null
        if (list != null && listener != null) {
            list.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Runs [onReady] and then [onDone] once [list] has been laid out: at once when its layout is
     * current, otherwise on the next global layout. A later [release] cancels a waiting run.
     */
    fun restoreWhenReady(list: RecyclerView, onReady: () -> Any?, onDone: () -> Any?) {
        release()
        if (list.isLaidOut && !list.isLayoutRequested) {
            onReady()
            onDone()
            return
        }
        val generation = state
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (pendingLayoutListener === this) {
                    pendingList = null
                    pendingLayoutListener = null
                }
                if (generation != state) return
                onReady()
                onDone()
            }
        }
        pendingList = list
        pendingLayoutListener = listener
        list.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}
