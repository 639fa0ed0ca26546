// Kinds of EpgFocusScrollRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import app.core.RestoreRateLimiter
import com.albevo.wave_iptv.EpgFragment

class EpgFocusScrollRunnableUnbuiltKinds(val fragment: EpgFragment, val position: Int, val type: Int) : Runnable {

    override fun run() {
        val fragment = this.fragment
        when (type) {
            3 -> {
                fragment.selectChannelRow(position)
            }
            4 -> {
                // Skipped unless the fragment is attached, has a view and has focus enabled.
                if (fragment.isAdded && !fragment.isDetached && fragment.view != null && fragment.getFocusController().isEnabled()) {
                    val viewHolder = fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(position)
                    val itemView = viewHolder?.itemView
                    if (itemView != null) {
                        itemView.requestFocus()
                    } else {
                        // Row not laid out yet; retry once on the next animation frame.
                        fragment.recyclerViewChannelGroups.postOnAnimation(EpgFocusScrollRunnable(fragment, position, 5))
                    }
                }
            }
            // Type 5 is the single retry posted by type 4; if the row is still missing, it does
            // nothing more.
            5 -> {
                if (fragment.isAdded && !fragment.isDetached && fragment.view != null && fragment.getFocusController().isEnabled()) {
                    val viewHolder = fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(position)
                    viewHolder?.itemView?.requestFocus()
                }
            }
        }
    }
}
