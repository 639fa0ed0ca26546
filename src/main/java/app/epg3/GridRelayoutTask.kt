/*
 * Runs one more pass of EpgFragment.relayoutGrid as a postable Runnable, forwarding the captured
 * rows, timestamp, views, callbacks and flags unchanged.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class GridRelayoutTask(
    private val depth: Int,
    private val firstRow: Int,
    private val lastRow: Int,
    private val timestamp: Long,
    private val recycler: RecyclerView,
    private val fragment: EpgFragment,
    private val query: String,
    private val onDone: () -> Unit,
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val cancelled: Ref.BooleanRef,
    private val fromStart: Boolean,
    private val forced: Boolean,
) : Runnable {
    override fun run() {
        // Passes depth + 1, so each pass runs one level deeper than the depth it was given: a task
        // made with depth 2 calls with 3.
        EpgFragment.relayoutGrid(
            firstRow,
            lastRow,
            depth + 1,
            timestamp,
            recycler,
            fragment,
            query,
            onDone,
            onFirst,
            onSecond,
            cancelled,
            fromStart,
            forced,
        )
    }
}
