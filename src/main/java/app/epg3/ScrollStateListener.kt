/*
 * Waits for the list's scroll to settle. Each time the state turns idle, it posts an
 * EpgTaskRunnable in mode 2 to the view's queue. The error and attempts holders are passed by
 * reference, so repeated posts share the same mutable state.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class ScrollStateListener(val position:Int, val currentItem: Long, val recyclerView: RecyclerView, val fragment:EpgFragment, val guideLoaderJob: String, val error: Ref.BooleanRef, val attempts: Ref.ObjectRef<Any?>) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(view: RecyclerView,newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            view.post(
                EpgTaskRunnable(error, attempts, currentItem, fragment, recyclerView, position, guideLoaderJob, 2)
            )
        }
    }
}
