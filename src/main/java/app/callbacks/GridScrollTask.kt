package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * Posted by TvMyWaveActions kind 2 while the row grid is open: the section row under it scrolls to the item the
 * grid has focused ([position]), so the row shows that item when the grid closes. The focus stays in the grid; a
 * position the row doesn't hold (none focused, or rows replaced since) is skipped.
 */
class GridScrollTask(private val position: Int, private val fragment: TvMyWaveFragment) : Runnable {
    override fun run() {
        if (!fragment.isHostActive() || position < 0 || position >= fragment.adapter.itemCount) return
        fragment.contentLayoutManager.scrollToPositionSticky(fragment.recyclerView, position)
    }
}
