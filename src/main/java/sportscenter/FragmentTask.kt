package sportscenter

import android.view.View

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

/** A step the sports centre posts on its own views; kind picks the step. */
class FragmentTask(
    @JvmField val fragment: TvMyWaveSportsFragment,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Posted by requestInitialFocus when the list is shown with items: the first row takes
            // focus, or the list itself while that row has no view yet.
            0 -> if (fragment.recyclerView.isShown) {
                val itemView = fragment.recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                if (itemView != null) itemView.requestFocus() else fragment.recyclerView.requestFocus()
            }
            // Posted once the match loading overlay is shown: the list blocks its descendants
            // while loading, so the overlay takes focus and gets the keys.
            1 -> fragment.matchLoadingOverlay.requestFocus()
            // End of the overlay's fade-out: it leaves the layout. A new load cancels the fade
            // first, so this does not hide an overlay shown again. Focus it held goes back into the
            // panel (requestInitialFocus: the row the click remembered as the wrap target).
            2 -> {
                val hadFocus = fragment.matchLoadingOverlay.hasFocus()
                fragment.matchLoadingOverlay.visibility = View.GONE
                if (hadFocus) fragment.requestInitialFocus()
            }
            // Other kinds: their work is not shown by any caller, so they do nothing.
            else -> {}
        }
    }
}
