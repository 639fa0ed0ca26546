/*
 * Restores focus to a program cell inside one EPG row, found by the row index in rowRef and the
 * channel key. Each mode first checks that its focus generation is still current. It then looks up
 * the program position, falling back to slot 0 when the row has items, scrolls the timeline and
 * posts an EpgFocusRestorer on the inner row, in mode 1 or 0. If no cell target exists, mode 0
 * focuses the row view itself. The other mode also gives up when another focus target is pending
 * or focus is locked, and falls back through focusRowFallback.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

class ProgramCellFocusRestoreTask(
    private val fragment: EpgFragment,
    private val preciseFocusGeneration: Long,
    private val rowRef: Ref.IntRef,
    private val channelKey: String,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val epg = fragment
                // A newer focus request makes this run stale, so it stops here.
                if (!epg.isFocusGenerationCurrent(preciseFocusGeneration)) return
                val rowViewHolder = epg.rowsView().findViewHolderForAdapterPosition(rowRef.element)
                val cellRow = rowViewHolder?.itemView
                val cellRowScroll = cellRow?.findViewById<RecyclerView>(R.id.row)
                // Held in an IntRef so the posted EpgFocusRestorer receives the same mutable
                // position.
                val targetPos = Ref.IntRef().apply {
                    element = epg.findProgramPosition(rowRef.element, channelKey)
                }

                // Repli sur le premier créneau si aucun programme n'a été trouvé
                if (targetPos.element < 0) {
                    val itemCount = cellRowScroll?.adapter?.itemCount ?: 0
                    if (itemCount > 0) targetPos.element = 0
                }

                if (targetPos.element >= 0 && cellRowScroll != null) {
                    // Heure courante à défaut d'heure connue pour ce canal
                    val validScrollTimeMs = epg.scrollTimeForChannel(channelKey) ?: System.currentTimeMillis()
                    epg.timeline.scrollToTime(validScrollTimeMs)
                    cellRowScroll.post(
                        EpgFocusRestorer(
                            epg,
                            preciseFocusGeneration,
                            cellRowScroll,
                            targetPos,
                            cellRow,
                            1
                        )
                    )
                } else cellRow?.requestFocus()
            }
            else -> {
                val epg = fragment
                // Besides a stale generation, this also stops when another focus target is pending
                // or focus is locked.
                if (!epg.isFocusGenerationCurrent(preciseFocusGeneration) || epg.pendingFocusTarget != null || epg.isFocusLocked) return
                // The outer list takes focus first so the inner cell can receive it.
                if (!epg.rowsView().hasFocus()) epg.rowsView().requestFocus()

                val rowViewHolder = epg.rowsView().findViewHolderForAdapterPosition(rowRef.element)
                val itemView = rowViewHolder?.itemView
                val row = itemView?.findViewById<RecyclerView>(R.id.row)

                val targetPos = Ref.IntRef().apply {
                    element = epg.findProgramPosition(rowRef.element, channelKey)
                }

                // Repli sur le premier créneau si aucun programme n'a été trouvé
                if (targetPos.element < 0) {
                    val itemCount = row?.adapter?.itemCount ?: 0
                    if (itemCount > 0) targetPos.element = 0
                }

                if (targetPos.element >= 0 && row != null) {
                    // Heure courante à défaut d'heure connue pour ce canal
                    val validScrollTimeMs = epg.scrollTimeForChannel(channelKey) ?: System.currentTimeMillis()
                    epg.timeline.scrollToTime(validScrollTimeMs)
                    row.post(
                        EpgFocusRestorer(
                            epg,
                            preciseFocusGeneration,
                            row,
                            targetPos,
                            itemView,
                            0
                        )
                    )
                } else {
                    // The same conditions are checked again just before the fallback, and the
                    // fallback is logged only when it succeeds.
                    if (!epg.isFocusGenerationCurrent(preciseFocusGeneration) || epg.pendingFocusTarget != null || epg.isFocusLocked) return
                    if (epg.focusRowFallback(itemView, epg.rowsView())) epg.logFocus("restorePreciseFocus:rowFallback")
                }
            }
        }
    }
}
