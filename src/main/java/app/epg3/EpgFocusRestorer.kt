/*
 * Re-establishes keyboard focus in the EPG grid as a two-stage chain of posted runnables, with
 * kind choosing the stage. Kinds 0 and 1 are the first stage: when
 * fragment.isCurrentRequest(state) holds, they re-post a copy of themselves as kind 2 or kind 3 on
 * the RecyclerView after 80 ms. Kind 2 also requires no active overlay and a non-busy fragment,
 * and reports success through onFocusRestored. Kind 3 falls back to focusing view when precise
 * restoration fails. The IntRef is read only when the second stage runs, so a value written into
 * it after posting is the one used.
 */
package app.epg3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class EpgFocusRestorer(
    private val fragment: EpgFragment,
    private val state: Long,
    private val recyclerView: RecyclerView,
    private val context: Ref.IntRef,
    private val view: View?,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                if (fragment.isCurrentRequest(state) && fragment.activeOverlay == null && !fragment.isBusy) {
                    if (!fragment.focusHost().hasFocus()) {
                        fragment.focusHost().requestFocus()
                    }
                    recyclerView.postDelayed(
                        EpgFocusRestorer(fragment, state, recyclerView, context, view, 2),
                        80L,
                    )
                }
            }
            1 -> {
                if (fragment.isCurrentRequest(state)) {
                    recyclerView.postDelayed(
                        EpgFocusRestorer(fragment, state, recyclerView, context, view, 3),
                        80L,
                    )
                }
            }
            2 -> {
                if (fragment.isCurrentRequest(state) && fragment.activeOverlay == null && !fragment.isBusy) {
                    if (fragment.restorePreciseFocus(
                            recyclerView,
                            context.element,
                            view,
                            true,
                        )
                    ) {
                        fragment.onFocusRestored("restorePreciseFocus:program")
                    }
                }
            }
            else -> {
                if (fragment.isCurrentRequest(state)) {
                    if (!fragment.restorePreciseFocus(
                            recyclerView,
                            context.element,
                            view,
                            true,
                        )
                    ) {
                        // Does nothing when view is null, leaving focus where it is.
                        view?.requestFocus()
                    }
                }
            }
        }
    }
}
