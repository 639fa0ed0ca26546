/*
 * Expands a section only if the shared step counter still equals this runnable's index, so a
 * runnable queued for an earlier step does nothing. Otherwise it marks the section expanded and
 * refreshes its header. It then starts the row animation with the given distance, interpolators
 * and an ActionCallback.
 */
package app.sports

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

class ExpandAnimationRunnable(
    val index: Int,
    val step: Ref.IntRef,
    val section: Section,
    val distance: Float,
    val decelerator: DecelerateInterpolator,
    val accelerator: AccelerateInterpolator,
) : Runnable {
    override fun run() {
        val element = step.element
        if (index != element) {
            return
        }
        section.expanded = true
        TvMyWaveSportsFragment.updateSectionHeader(section)
        val callback = ActionCallback(section, 1)
        TvMyWaveSportsFragment.animateSectionRows(
            distance,
            decelerator,
            accelerator,
            step,
            section,
            true,
            index,
            callback,
        )
    }
}
