/*
 * Runs a focus callback, then moves focus to the programme cell covering a given time in a channel
 * row. It does this only while the RecyclerView still shows the same adapter, the adapter is still
 * on the same channel and shouldRun agrees.
 */
package app.epg3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import app.sports.FocusTask

class ScrollFocusRunnable(
    val view: View,
    val callback: FocusTask,
    val rv: RecyclerView,
    val adapter: ProgramGuideAdapter,
    val currentChannelId: String,
    val shouldRun: () -> Boolean,
    val covered: Long
) : Runnable {

    override fun run() {
        // The callback runs before any check, so it runs even when the focus step is then skipped.
        callback.invoke()
        if (rv.adapter !== adapter) return
        if (adapter.channelId != currentChannelId || !shouldRun()) return
        val idx = adapter.guideRepository.getProgramIndexAt(adapter.channelPosition, covered)
        // Nothing is focused when the cell has no bound view holder, for example when it is
        // scrolled out of view.
        val vh = rv.findViewHolderForAdapterPosition(idx) ?: return
        val itemView = vh.itemView
        if (rv is ProgramGuideRowGridView) {
            rv.focusItemView(itemView)
        } else {
            itemView.requestFocus()
        }
    }
}
