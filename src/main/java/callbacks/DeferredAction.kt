package callbacks

import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * Merged callback of the My Wave screen; kind picks the role of target and arg.
 */
class DeferredAction(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int,
) : () -> Unit, Runnable {
    override fun invoke() {
        when (kind) {
            // ScrollRestorer.restoreWhenReady's onReady after a reset tab (applyTabSelection): the list has
            // laid the tab out from its start, and its first card takes focus while that tab is still shown.
            1 -> {
                val fragment = target as TvMyWaveFragment
                if (fragment.activeTab == arg && fragment.canRestoreFocus()) fragment.scrollContentTo(0)
            }
            // FocusGuard's onFocusRestored: the tab focus the fallback waited for has happened, and the
            // tab strip scrolls to show the focused tab button.
            2 -> {
                val fragment = arg as TvMyWaveFragment
                fragment.focusFallbackPending = false
                val focused = (target as View).findFocus()
                if (focused is Button && focused === fragment.currentFocusButton()) fragment.scrollTabIntoView(focused)
            }
        }
    }

    override fun run() = invoke()
}
