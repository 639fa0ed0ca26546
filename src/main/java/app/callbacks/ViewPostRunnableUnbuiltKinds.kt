// Kinds of ViewPostRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class ViewPostRunnableUnbuiltKinds private constructor(
    private val position1: Int,
    private val position: Int,
    private val fragment: TvMyWaveFragment
) : Runnable {
    constructor(position: Int, fragment: TvMyWaveFragment) : this(1, position, fragment)

    override fun run() {
        if (position1 != 0) {
            // Focus is restored only if that tab is still selected and still pending.
            if (position == fragment.selection.index && fragment.pendingFocus) {
                fragment.pendingFocus = false
                fragment.focusSelectedTab()
            }
            return
        }
    }
}
