/*
 * A Runnable that applies one of three focus or visibility steps to the sports fragment, reading
 * the fragment's recycler view and loading overlay when it runs rather than when it is built.
 */
package app.sports

import android.view.View
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

class MatchOverlayFocusRunnable(
    val fragment: TvMyWaveSportsFragment,
    val index: Int,
) : Runnable {
    // index 0 focuses the first row, 1 focuses the visible loading overlay, anything else hides the overlay
    override fun run() {
        when (index) {
            0 -> {
                // When no view holder is bound at position 0 yet, the recycler view itself takes
                // focus instead.
                fragment.recyclerView.findViewHolderForAdapterPosition(0)
                    ?.itemView
                    ?.requestFocus()
                    ?: fragment.recyclerView.requestFocus()
            }
            1 -> {
                if (fragment.isAdded &&
                    fragment.matchLoadingOverlay.visibility == View.VISIBLE
                ) {
                    fragment.matchLoadingOverlay.requestFocus()
                }
            }
            else -> {
                fragment.matchLoadingOverlay.visibility = View.GONE
                fragment.matchLoadingOverlay.alpha = 1.0f
            }
        }
    }
}
