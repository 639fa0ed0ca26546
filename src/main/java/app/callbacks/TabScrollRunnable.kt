/*
 * Posted for one tab button: either gives it focus or scrolls the tab strip toward it, depending
 * on the constructor used.
 */
package app.callbacks

import android.widget.Button
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class TabScrollRunnable private constructor(

    private val mode: Int,

    private val tabView: Button,

    private val fragment: TvMyWaveFragment
) : Runnable {

    constructor(tabView: Button, fragment: TvMyWaveFragment) : this(1, tabView, fragment)

    constructor(fragment: TvMyWaveFragment, tabView: Button) : this(0, tabView, fragment)

    override fun run() {
        if (mode != 0) {
            // Clears the pending flag only when focus actually landed.
            if (tabView.isShown && tabView.requestFocus()) {
                fragment.focusFallbackPending = false
            }
            return
        }
        // Scroll so the tab's center sits at 28% of the strip width
        val stripWidth: Int = fragment.tabScrollView.getWidth()
        // Strip 1000 wide, tab left 600 and width 200: 700 - 280 gives 420.
        val target: Int =
            tabView.getLeft() + tabView.getWidth() / 2 - (stripWidth * 0.28f).toInt()
        fragment.tabScrollView.smoothScrollTo(target.coerceAtLeast(0), 0)
    }
}
