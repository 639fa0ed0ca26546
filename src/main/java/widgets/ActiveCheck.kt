package widgets

import android.view.View
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

/** Asks whether work created for view may still run. Kind 6: the sports fragment's view check. */
class ActiveCheck(
    private val owner: Any,
    private val view: View,
    private val kind: Int,
) : () -> Boolean {
    override fun invoke(): Boolean = kind == 6 && (owner as TvMyWaveSportsFragment).isViewActive(view)
}
