/*
 * Stores the arguments of a guide refresh so that it can run later as a Runnable, and forwards
 * them unchanged to EpgFragment.performEpgRefresh.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class EpgRefreshRunnable(
    val timestamp: Long,
    val fragment: EpgFragment,
    val onSuccess: () -> Unit,
    val recyclerView: RecyclerView,
    val position: Int,
    val selectable: Boolean,
    val changed: Ref.BooleanRef,
    val index: Int,
    val title: String,
    val onCancel: () -> Unit,
    val onDismiss: () -> Unit,
    val flagged: Boolean
) : Runnable {
    override fun run() {
        // The argument order differs from the constructor's: position, then index, then a literal
        // 0 before timestamp, and flagged last.
        EpgFragment.performEpgRefresh(
            position,
            index,
            0,
            timestamp,
            recyclerView,
            fragment,
            title,
            onSuccess,
            onCancel,
            onDismiss,
            changed,
            selectable,
            flagged
        )
    }
}
