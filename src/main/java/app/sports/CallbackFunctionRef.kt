/*
 * Dispatches to one receiver method chosen by an integer mode, casting the stored receiver to the
 * type that mode needs.
 */
package app.sports

import androidx.activity.OnBackPressedDispatcher
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

// Bound callback chosen by mode; the single-argument form targets updateEnabledCallbacks.
internal class CallbackFunctionRef(private val mode: Int, private val receiver: Any?) : () -> Any? {
    constructor(o: Any?) : this(2, o)

    override fun invoke(): Any? = when (mode) {
        // A receiver of another type throws ClassCastException; modes 1 and 2 behave alike, and
        // any mode outside 0 to 2 targets an EpgFragment.
        0 -> (receiver as TvMyWaveSportsFragment).resolveHost()
        1 -> (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
        2 -> (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
        else -> (receiver as EpgFragment).updateGuide()
    }
}
