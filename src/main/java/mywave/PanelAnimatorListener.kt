package mywave

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * End of the My Wave panel's move; kind 0 drops the finished animator and, when the panel went
 * back from full screen, restores its saved layout. The fragment removes this listener before it
 * cancels an animator, so a cancel does not reach here.
 */
class PanelAnimatorListener(
    private val presentation: SportsPanelPresentation,
    private val kind: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                presentation.animator = null
                if (!presentation.fullScreen) {
                    presentation.restore()
                }
            }
            // No other kind is built.
            else -> {}
        }
    }
}
