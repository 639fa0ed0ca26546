/*
 * Handles a click on a settings section header by toggling it, passing the same shared focus
 * index, section list and animation settings that the key listener uses.
 */
package app.sports

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

class SettingsSectionClickListener(
    val section: Section,
    val focusIndex: Ref.IntRef,
    val sections: Ref.ObjectRef<List<Section>?>,
    val animDistance: Float,
    val decelerateInterpolator: DecelerateInterpolator,
    val accelerateInterpolator: AccelerateInterpolator
) : View.OnClickListener {
    /**
     * The target state is the inverse of the current expanded flag, so each click alternates
     * between expanded and collapsed.
     */
    override fun onClick(v: View) {
        TvMyWaveSportsFragment.toggleSection(
            focusIndex,
            sections,
            animDistance,
            decelerateInterpolator,
            accelerateInterpolator,
            section,
            !section.expanded
        )
    }
}
