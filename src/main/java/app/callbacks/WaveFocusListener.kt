package app.callbacks

import android.view.View

import app.grid.ContentViewSource
import app.grid.ItemBindListener
import app.grid.ItemSelectListener
import app.grid.VisibilityListener

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class WaveFocusListener(@JvmField val fragment: TvMyWaveFragment) :
    VisibilityListener, ItemSelectListener, ItemBindListener, ContentViewSource {

    override fun onItemBound(view: View, item: Any, position: Int, isSelected: Boolean) {
        val row = item as? TvMyWaveItem
        // Only bound items that are currently selected update the fragment's selection state.
        if (row == null || !isSelected) {
            return
        }
        val f = fragment
        f.activeTab = row.sectionId
        f.savedTabPositions[row.sectionId] = position
        f.currentItemKey = row.stableId
        f.pendingItem = row
        f.delayHandler.removeCallbacks(f.scrollSettleTask)
        // Removing the pending runnable before posting means rapid selections within 250 ms result
        // in only one run of selectionRunnable.
        f.delayHandler.postDelayed(f.scrollSettleTask, 250L)
    }

    override fun onItemSelected(view: View, item: Any) {} // recovered body set apart: it reads another RowGridOverlay

    override fun onVisibilityChanged(visible: Boolean) {
        // The back callback is enabled only while the panel is visible.
        fragment.backPressCallback?.isEnabled = visible
    }

    override fun getContentView(): View? = null // recovered body set apart: it reads another RowGridOverlay
}
