/*
 * Animation listener that applies each animated integer width to the fragment's resizable panel
 * and stores it as panelWidth. Both modes run the same steps. The shared IntRef keeps the last
 * width applied, so frames that change it by 3 px or less are skipped.
 */
package app.epg3

import android.animation.ValueAnimator
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class WidthAnimationListener(
    private val fragment: EpgFragment,
    private val widthRef: Ref.IntRef,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                val epg = fragment
                // Updates arriving after the fragment is removed or detached are dropped.
                if (!epg.isAdded || epg.isDetached) return
                // Cast outside the try, so the animator must produce Int values.
                val newWidth = animation.animatedValue as Int
                val lastWidth = widthRef
                // Ignore les variations de 3 px ou moins
                if (Math.abs(newWidth - lastWidth.element) <= 3) return
                // An exception before the final assignment leaves the reference width unchanged,
                // so the next frame compares against the old value.
                try {
                    epg.resizablePanel?.layoutParams?.width = newWidth
                    epg.resizablePanel?.requestLayout()
                    epg.panelWidth = newWidth
                    lastWidth.element = newWidth
                } catch (e: Exception) {
                    // Ignorer les erreurs
                }
            }
            else -> {
                val epg = fragment
                if (!epg.isAdded || epg.isDetached) return
                val newWidth = animation.animatedValue as Int
                val lastWidth = widthRef
                if (Math.abs(newWidth - lastWidth.element) <= 3) return
                try {
                    epg.resizablePanel?.layoutParams?.width = newWidth
                    epg.resizablePanel?.requestLayout()
                    epg.panelWidth = newWidth
                    lastWidth.element = newWidth
                } catch (e: Exception) {
                    // Ignorer les erreurs
                }
            }
        }
    }
}
