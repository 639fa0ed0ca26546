package mywave

import android.animation.ValueAnimator
import android.view.ViewGroup

/**
 * Moves the My Wave panel while it animates; kind 0 writes the animated value into the params'
 * top margin and sets the params again, since changing topMargin alone does not lay out again.
 */
class MarginAnimatorListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val presentation: SportsPanelPresentation,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                params.topMargin = animation.animatedValue as Int
                presentation.view.layoutParams = params
            }
            // No other kind is built.
            else -> {}
        }
    }
}
