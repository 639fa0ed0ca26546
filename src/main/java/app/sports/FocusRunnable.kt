/*
 * Runnable run against the sports fragment: kind 0 focuses the first list row, or the list itself
 * when that row has no view holder, and only while the list is shown. Any other kind calls
 * hideModes(true). Both do nothing when fragment.isViewActive(view) returns false.
 */
package app.sports

import android.view.View
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

class FocusRunnable(
    val fragment: TvMyWaveSportsFragment,
    val view: View,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (!fragment.isViewActive(view)) {
                    return
                }
                if (fragment.recyclerView.isShown) {
                    val holder = fragment.recyclerView.findViewHolderForAdapterPosition(0)
                    val itemView = holder?.itemView
                    if (itemView != null) {
                        itemView.requestFocus()
                        return
                    }
                    fragment.recyclerView.requestFocus()
                }
            }
            else -> {
                if (!fragment.isViewActive(view)) {
                    return
                }
                fragment.hideModes(true)
            }
        }
    }
}
