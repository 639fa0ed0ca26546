// Kinds of FocusTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.epg3.GuideStateCheck
import com.albevo.wave_iptv.EpgFragment

class FocusTaskUnbuiltKinds(
    val state: Any?,
    val view: View?,
    val adapter: Any?,
    val ref: Any?,
    val extra: Any?,
    val kind: Int
) : () -> Any? {

    /**
     * Builds kind 2; kinds 0 and 1 are reachable only through the primary constructor.
     */
    constructor(
        state: GuideStateCheck,
        adapter: EpgFragment,
        view: RecyclerView?,
        ref: String?,
        extra: String?
    ) : this(state, view, adapter, ref, extra, 2)

    override fun invoke(): Any? = when (kind) {
        2 -> {
            val state = state as GuideStateCheck
            val adapter = adapter as EpgFragment
            val view = view as RecyclerView?
            val today = ref as String
            val tomorrow = extra as String

            if (state()) {
                // The channel index is looked up only while view is the fragment's grid and its
                // key equals today; otherwise -1.
                val hasFocus = adapter.gridView == view && adapter.currentGridKey() == today
                if (hasFocus) {
                    val grid = adapter.gridAdapter
                    grid.indexOfChannel(tomorrow)
                } else {
                    -1
                }
            } else {
                -1
            }
        }
        else -> null
    }
}
