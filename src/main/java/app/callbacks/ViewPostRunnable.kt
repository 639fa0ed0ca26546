package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wavetvplayer.R

/**
 * position1 picks the mode. The (position, fragment) constructor refocuses a tab, and the
 * (fragment, position) constructor retries the wrap with position frames left.
 */
class ViewPostRunnable private constructor(
    private val position1: Int,
    private val position: Int,
    private val fragment: TvMyWaveFragment
) : Runnable {
    constructor(fragment: TvMyWaveFragment, position: Int) : this(0, position, fragment)

    override fun run() {
        // Without a view there is nothing to wrap, so the pending flag is cleared.
        val recycler = fragment.getView() != null && fragment.recyclerView.isAttachedToWindow
        if (!recycler) {
            fragment.wrapPending = false
            return
        }
        val recyclerRow =
            fragment.recyclerView.getTag(R.id.tag_portal_wrap_running) as? Boolean
                ?: false
        if (recyclerRow) {
            // Wait another animation frame while the wrap is still running, up to the remaining count
            if (position > 1) {
                fragment.recyclerView.postOnAnimation(
                    ViewPostRunnable(
                        fragment,
                        position - 1
                    )
                )
            } else {
                fragment.wrapPending = false
            }
            return
        }
        // The flag is cleared before updateRowGridButton so the wrap is not counted as pending any longer.
        fragment.wrapPending = false
        fragment.updateRowGridButton(false)
    }
}
