/*
 * Switches the guide between its two modes using the fragment's view switcher, with the direction
 * chosen by action. A nonzero action shows the previous child, restores the grid and description
 * views and fades the guide grid in. Zero shows the next child, hides those views, builds the
 * channel grid on first use, fades it in and calls onGridShown. Both paths set the toggle button's
 * label and icon, and each fade posts an EpgFragmentRunnable (25 or 20) when it ends.
 */
package app.epg3

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.core.DeviceUiUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

class ModeSwitchTask(@JvmField val fragment: EpgFragment, @JvmField val gridView: View?, @JvmField val descriptionView: View?, @JvmField val action: Int) : Runnable {
    override fun run() {
        if (action != 0) {
            val epg = fragment
            epg.modeSwitcher?.showPrevious()
            gridView?.visibility = View.VISIBLE
            descriptionView?.visibility = View.VISIBLE
            // Alpha is reset to 0 before animating to 1 over 150 ms, so the fade always starts
            // from fully transparent.
            epg.getGridView().alpha = 0f
            epg.getGridView().animate().alpha(1f).setDuration(150).withEndAction(EpgFragmentRunnable(epg, 25)).start()
            epg.modeToggleButton?.setText(R.string.programguide_mode_grid)
            epg.modeToggleButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grid_view, 0, 0, 0)
        } else {
            val epg = fragment
            epg.modeSwitcher?.showNext()
            gridView?.visibility = View.GONE
            descriptionView?.visibility = View.GONE
            // Setup runs only while gridAdapter is null, so later switches reuse the adapter and
            // never add a second spacing decoration.
            if (epg.gridAdapter == null) {
                val adapter = GuideChannelAdapter(
                    epg.requireContext(), epg,
                    EpgEventHandler(epg, 27),
                    EpgItemClickHandler(epg, 2)
                )
                epg.gridAdapter = adapter
                epg.channelGrid?.adapter = adapter
                val layoutGrid = epg.channelGrid
                if (layoutGrid != null) {
                    // The column count comes from resources, so it can differ by device
                    // configuration.
                    layoutGrid.layoutManager = GridLayoutManager(epg.requireContext(), epg.resources.getInteger(R.integer.grid_columns_count))
                }
                epg.channelGrid?.setHasFixedSize(true)

                val recLm = epg.channelGrid?.layoutManager
                if (recLm is GridLayoutManager) {
                    // The view cache is four times the span count. For example, a span count of 5
                    // caches 20 views.
                    epg.channelGrid?.setItemViewCacheSize(recLm.spanCount * 4)
                }
                // With no item animator, item changes appear without change animations.
                epg.channelGrid?.itemAnimator = null

                val decoratedGrid = epg.channelGrid
                if (decoratedGrid != null) {
                    // Both spacings are scaled by DeviceUiUtils with a factor of 1.0 before being
                    // passed to the decoration.
                    val horizontalSpacing = DeviceUiUtils.scalePixels(epg.requireContext(), epg.resources.getDimensionPixelSize(R.dimen.grid_spacing_horizontal), 1.0f)
                    val verticalSpacing = DeviceUiUtils.scalePixels(epg.requireContext(), epg.resources.getDimensionPixelSize(R.dimen.grid_spacing_vertical), 1.0f)
                    epg.resources.getInteger(R.integer.grid_columns_count)
                    decoratedGrid.addItemDecoration(SpacingItemDecoration(horizontalSpacing, verticalSpacing))
                }
                // Channels are set only after the layout manager and decoration are in place.
                epg.gridAdapter?.setChannels(epg.channels)
            }
            epg.channelGrid?.alpha = 0f
            epg.channelGrid?.visibility = View.VISIBLE
            epg.channelGrid?.animate()?.alpha(1f)?.setDuration(150)?.withEndAction(EpgFragmentRunnable(epg, 20))?.start()

            epg.modeToggleButton?.setText(R.string.programguide_mode_epg)
            epg.modeToggleButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_view, 0, 0, 0)
            epg.onGridShown()
        }
    }
}
