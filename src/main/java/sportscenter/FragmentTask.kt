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
            // Posted once the match loading overlay is shown: the list blocks its descendants
            // while loading, so the overlay takes focus and gets the keys.
            1 -> fragment.matchLoadingOverlay.requestFocus()
            // End of the overlay's fade-out: it leaves the layout. A new load cancels the fade
            // first, so this does not hide an overlay shown again.
            2 -> fragment.matchLoadingOverlay.visibility = View.GONE
            else -> throw UnsupportedOperationException("FragmentTask kind $kind")
        }
    }
}
