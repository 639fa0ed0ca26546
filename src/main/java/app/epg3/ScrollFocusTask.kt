/*
 * Two-step retry loop for focusing one grid position. Mode 1 scrolls the grid to the position and
 * posts a mode 0 task with one more attempt. Mode 0 tries to focus the view holder there, records
 * the position and its channel id on success, and otherwise schedules mode 1 again after 120 ms.
 * Once attempts reach 6 it falls back to focusing the first child, or the grid itself.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

class ScrollFocusTask private constructor(
    private val position: Int,
    private val gridView: RecyclerView,
    private val attempts: Int,
    private val fragment: EpgFragment,
    private val tag: String,
    private val mode: Int
) : Runnable {

    /**
     * Builds the focus step, mode 0.
     */
    constructor(
        fragment: EpgFragment,
        gridView: RecyclerView,
        position: Int,
        attempts: Int,
        tag: String
    ) : this(position, gridView, attempts, fragment, tag, 0)

    /**
     * Builds the scroll step, mode 1; the attempts argument comes first.
     */
    constructor(attempts: Int, gridView: RecyclerView, position: Int, fragment: EpgFragment, tag: String) : this(
        position,
        gridView,
        attempts,
        fragment,
        tag,
        1
    )

    override fun run() {
        when (mode) {
            0 -> {
                val epg = fragment
                // Stops once the fragment is detached or has left grid view; the scroll step has
                // no such check.
                if (!epg.isAdded || epg.viewMode != ViewMode.GRID) return

                val grid = gridView
                val viewHolder = grid.findViewHolderForAdapterPosition(position)
                val itemView = viewHolder?.itemView

                if (itemView?.requestFocus() == true) {
                    // Mémorise la position focalisée dans la grille
                    epg.focusedGridPosition = position
                    epg.focusedGridChannelId = epg.gridAdapter.getChannelIdAt(position)
                } else if (attempts < 6) {
                    grid.postDelayed(ScrollFocusTask(attempts, grid, position, epg, tag), 120L)
                } else if (grid.childCount > 0) {
                    grid.getChildAt(0)?.requestFocus()
                } else {
                    grid.requestFocus()
                }
            }
            else -> {
                val nextAttempts = attempts + 1
                val epg = fragment
                val grid = gridView
                grid.scrollToPosition(position)

                grid.post(ScrollFocusTask(epg, grid, position, nextAttempts, tag))
            }
        }
    }
}
