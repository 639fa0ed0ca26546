/*
 * Wraps one call to EpgFragment.positionGuideAfterPlayback as a no-argument function, holding its
 * seven arguments until it is invoked and returning that call's result.
 */
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class PositionGuideReference(val fragment: EpgFragment, val key: String, val label: ViewMode, val stack: View, val sp: Long, val arg: LocalDate, val dispatchResult: PendingFocusRequest) : () -> Any? {
    override fun invoke() : Any? {
        return EpgFragment.positionGuideAfterPlayback(fragment,key,label,stack,sp,arg,dispatchResult)
    }
}
