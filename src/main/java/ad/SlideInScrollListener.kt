package ad

import androidx.leanback.widget.GridLayoutAccess
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener for a grid's slide-in (kind 2): once the running scroll goes idle it removes
 * itself and asks the grid's layout manager for the layout the slide-in held back.
 */
class SlideInScrollListener(private val layoutManager: GridLayoutAccess, private val kind: Int) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (kind == 2 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            layoutManager.baseGridView.removeOnScrollListener(this)
            layoutManager.requestLayout()
        }
    }
}
