package app.preload

import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Passes a RecyclerView's scroll position on to a list-view scroll listener (such as Glide's
 * ListPreloader), in the list view's terms: first visible position, visible count, item count.
 * The listener is told only when one of the three has changed since the last call.
 */
class ScrollForwarder(private val scrollListener: AbsListView.OnScrollListener) {
    private var lastFirstVisible = -1
    private var lastVisibleCount = -1
    private var lastItemCount = -1

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val visibleCount = Math.abs(firstVisible - layoutManager.findLastVisibleItemPosition())
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (firstVisible != lastFirstVisible || visibleCount != lastVisibleCount || itemCount != lastItemCount) {
            scrollListener.onScroll(null, firstVisible, visibleCount, itemCount)
            lastFirstVisible = firstVisible
            lastVisibleCount = visibleCount
            lastItemCount = itemCount
        }
    }
}
