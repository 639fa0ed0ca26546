// Members of WaveFocusListener whose recovered bodies cannot compile here (they read members another version of TvMyWaveFragment / RowGridOverlay has); set apart as they are, out of the build.
// TvMyWaveClickListener kind 0 (built by TvMyWaveFragment) also hands WaveFocusListener on as selectListener / viewSource, so these members are reached; their recovered bodies read RowGridOverlay members (root, visible, loading, recyclerView, ...) that the tree's RowGridOverlay doesn't have, so they stay here.
package app.callbacks

import android.view.View

import app.grid.ContentViewSource
import app.grid.ItemSelectListener

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class WaveFocusListenerUnbuiltKinds(@JvmField val fragment: TvMyWaveFragment) :
    ItemSelectListener, ContentViewSource {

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
                    // items, no selection and scroll offset 0.
                    panel.visible = false
                    panel.loading = false
                    panel.updatePending = false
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
                    panel.recyclerView.setAdapter(null)
                    panel.adapter = null
                    panel.selectedEntry = null
                    panel.model = null
                    panel.isLoaded = false
                    panel.loading = false
                    panel.scrollOffset = 0
                    panel.focusedPosition = -1
                }
            }
            val host = f.parentHost
            // The host must be an EpgFragment; any other type throws here.
            if (host != null) {
                (host as EpgFragment).openItem(r)
            }
        }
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
