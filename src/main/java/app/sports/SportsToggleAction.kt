/*
 * Action that flips the owning section's expanded flag by passing its negation to
 * TvMyWaveSportsFragment.toggleSection, together with the shared index and list refs, the offset
 * and both interpolators; invoke returns true every time.
 */
package app.sports

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

internal class SportsToggleAction(
    val owner: Section,
    val indexRef: Ref.IntRef,
    val itemsRef: Ref.ObjectRef<List<Section>?>,
    val offset: Float,
    val decelerator: DecelerateInterpolator,
    val accelerator: AccelerateInterpolator
) : () -> Boolean {
    override fun invoke(): Boolean {
        val expand = !owner.expanded
        TvMyWaveSportsFragment.toggleSection(indexRef, itemsRef, offset, decelerator, accelerator, owner, expand)
        return true
    }
}
