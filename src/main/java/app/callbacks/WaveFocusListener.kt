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
        // Only bound items that are currently selected update the fragment's selection state.
        if (row == null || !isSelected) {
            return
        }
        val f = fragment
        f.selectedSection = row.section
        f.sectionPositions[row.section] = position
        f.selectedId = row.stableId
        f.selectedItem = row
        f.selectionHandler.removeCallbacks(f.selectionRunnable)
        // Removing the pending runnable before posting means rapid selections within 250 ms result
        // in only one run of selectionRunnable.
        f.selectionHandler.postDelayed(f.selectionRunnable, 250L)
    }

    override fun onItemSelected(view: View?, item: Any) {
        val r = item as? TvMyWaveItem
        if (r != null) {
            val f = fragment
            val panel = f.previewPanel
            if (panel != null) {
                val container = panel.container
                // Hide the preview panel if it is showing
                if (panel.isShowing || container.visibility == View.VISIBLE) {
                    // Every piece of panel state is reset, so the next opening starts with no
                    // items, no selection and scroll offset 0.
                    panel.isShowing = false
                    panel.isAnimating = false
                    panel.isShowPending = false
                    container.animate().cancel()
                    container.visibility = View.GONE
                    container.alpha = 1.0f
                    container.isClickable = false
                    container.isFocusable = false
                    panel.dimView.visibility = View.GONE
                    val listener = panel.visibilityListener
                    if (listener != null) {
                        listener.onVisibilityChanged(false)
                    }
                    // Detaching the adapter drops the panel's hold on the old list's views.
                    panel.itemList.setAdapter(null)
                    panel.items = null
                    panel.selectedEntry = null
                    panel.source = null
                    panel.isLoaded = false
                    panel.isAnimating = false
                    panel.scrollOffset = 0
                    panel.selectedIndex = -1
                }
            }
            val host = f.hostListener
            // The host must be an EpgFragment; any other type throws here.
            if (host != null) {
                (host as EpgFragment).openItem(r)
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // The back callback is enabled only while the panel is visible.
        fragment.backCallback?.setEnabled(visible)
    }

    override fun getContentView(): View {
        val f = fragment
        val view = f.overlayView
        // The overlay counts as the content view only while it is actually shown; otherwise the
        // recycler view is used.
        if (view != null && view.isShown) {
            return view
        }
        return f.recyclerView
    }
}
