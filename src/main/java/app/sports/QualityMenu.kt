package app.sports

import android.view.View
import com.albevo.wavetvplayer.R

/**
 * The row of quality buttons under the sports event preview. Expanded, its scroll container is
 * shown; collapsed, it is gone (SportsPreviewController.requestQualityFocus reads that visibility).
 */
internal class QualityMenu(root: View) {
    private val qualitiesScroll = root.findViewById<View>(R.id.scrollSportsPreviewQualities)

    fun setExpanded(expanded: Boolean) {
        qualitiesScroll.visibility = if (expanded) View.VISIBLE else View.GONE
    }
}
