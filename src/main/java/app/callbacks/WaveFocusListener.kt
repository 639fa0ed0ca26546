/*
 * Listens to the fragment's item grid and its overlay panel. When an item is bound while selected,
 * the fragment records that item's section, position and key, then restarts a 250 ms settle task.
 * When an item is selected, any visible overlay panel is first torn down and reset, and then the
 * item is passed to the parent host to open. Overlay visibility changes enable or disable the
 * fragment's back-press callback. The content view is the overlay root while it is shown and the
 * fragment's recycler view otherwise.
 */
package app.callbacks

import android.view.View

import app.grid.ContentViewSource
import app.grid.ItemBindListener
import app.grid.ItemSelectListener
import app.grid.VisibilityListener

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class WaveFocusListener(@JvmField val fragment: TvMyWaveFragment) :
    VisibilityListener, ItemSelectListener, ItemBindListener, ContentViewSource {

    override fun onItemBound(view: View, item: Any, position: Int, isSelected: Boolean) {
        val row = item as? TvMyWaveItem
        // Bindings of other item types, or of items that are not selected, leave the fragment
        // untouched.
        if (row == null || !isSelected) {
            return
        }
        val f = fragment
        f.activeTab = row.sectionId
        f.savedTabPositions[row.sectionId] = position
        f.currentItemKey = row.stableId
        f.pendingItem = row
        // The pending settle task is removed before it is re-posted. Rapid selection changes
        // therefore run it only once, 250 ms after the last one.
        f.delayHandler.removeCallbacks(f.scrollSettleTask)
        f.delayHandler.postDelayed(f.scrollSettleTask, 250L)
    }

    override fun onItemSelected(view: View, item: Any) {
        val r = item as? TvMyWaveItem
        if (r != null) {
            val f = fragment
            val panel = f.rowGridOverlay
            if (panel != null) {
                val container = panel.root
                // Hide the preview panel if it is showing
                if (panel.visible || container.visibility == View.VISIBLE) {
                    // Every piece of panel state is reset, so the next opening starts with no
                    // items, no selection and a count of 0.
                    panel.visible = false
                    panel.loading = false
                    panel.updatePending = false
                    container.animate().cancel()
                    container.visibility = View.GONE
                    container.alpha = 1.0f
                    container.isClickable = false
                    container.isFocusable = false
                    panel.loadingView.visibility = View.GONE
                    // The panel's listener is told it is now hidden, which can in turn disable the
                    // back-press callback through onVisibilityChanged.
                    val listener = panel.visibilityListener
                    if (listener != null) {
                        listener.onVisibilityChanged(false)
                    }
                    panel.recyclerView.setAdapter(null)
                    panel.adapter = null
                    panel.anchorRef = null
                    panel.model = null
                    panel.canLoadMore = false
                    panel.loading = false
                    panel.totalCount = 0
                    panel.focusedPosition = -1
                }
            }
            // The item is opened through the parent host even when no panel existed. Without a
            // host, the selection does nothing beyond the reset.
            val host = f.parentHost
            if (host != null) {
                (host as EpgFragment).openItem(r, null)
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        fragment.backPressCallback?.isEnabled = visible
    }

    override fun getContentView(): View {
        val f = fragment
        val view = f.rowGridOverlay?.root
        // The overlay root is returned only while it is actually shown, so a panel that exists but
        // is hidden yields the recycler view.
        if (view != null && view.isShown) {
            return view
        }
        return f.recyclerView
    }
}
