// Kinds of TaskRunnable2 that nothing in this tree builds and that cannot compile here (members that exist nowhere / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DispatchTask as UiDispatchTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import kotlin.jvm.internal.Ref
import com.albevo.wavetvplayer.R

class TaskRunnable2UnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val requestId: Long,
    @JvmField val payload: Any?,
    @JvmField val secondary: Any?,
    @JvmField val extra: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val kind: Int,
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            KIND_MOREINFO_KR -> {
                val c = target as EpgFragment
                val b = requestId
                val d = payload as Ref.ObjectRef<PendingFocusRequest>
                val e = secondary as ProgramGuideGridView<*>
                val f = extra as Int
                val n = tertiary as String?
                if (!c.isCurrentFocusRequest(b)) return

                // A pending request with a different start time belongs to a later restore, so
                // this task stops.
                val pending = c.focusRequest
                if (pending == null || pending.startedAt != d.element.startedAt) return

                val row = e.findViewHolderForAdapterPosition(f)
                val rv: View? = row?.itemView
                // The row is not laid out: the restore finishes with false when a retry is
                // allowed, otherwise it is cleared.
                if (rv == null) {
                    if (c.canRetryFocus(d.element)) {
                        c.finishFocusRestore(false)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                // Outside EPG mode only the row itself takes focus.
                if (c.viewMode != ViewMode.EPG) {
                    if (c.focusRowFallback(rv, e))
                        c.finishFocusRestore(true)
                    else {
                        c.clearFocusRestore()
                    }
                    return
                }

                val xr = rv.findViewById<RecyclerView>(R.id.row)
                if (xr == null || xr.adapter == null) {
                    if (c.focusRowFallback(rv, e)) {
                        c.finishFocusRestore(true)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                val targetPos: Ref.IntRef = Ref.IntRef()
                targetPos.element = c.findTargetPosition(f, n)
                // An unknown target falls back to the first item when the row has items; an empty
                // row keeps the negative position.
                if (targetPos.element < 0 && (xr.adapter?.itemCount ?: 0) > 0) {
                    targetPos.element = 0
                }

                val lm = xr.layoutManager
                // Anything other than a LinearLayoutManager falls back to focusing the row.
                if (lm !is LinearLayoutManager) {
                    if (c.focusRowFallback(rv, e)) {
                        c.finishFocusRestore(true)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                val focusAction = EpgFocusAction(c, b, d, xr, targetPos, rv, e, n)
                // Posted to the inner row so it runs after work already queued there; the request
                // id is checked again then.
                xr.post(UiDispatchTask(c, b, d, focusAction, 8))
                return
            }

            KIND_MOREINFO_TR -> {
                val c = target as EpgFragment
                val b = requestId
                val d = payload as RecyclerView
                val e = secondary as RecyclerView
                val f = extra as Ref.IntRef
                val n = tertiary as View?
                if (!c.isCurrentFocusRequest(b)) return
                // The outer list takes focus before the item; if the item cannot be focused, the
                // fallback view n is focused.
                if (!d.hasFocus()) {
                    d.requestFocus()
                }
                if (!c.focusRowItem(e, f.element, n, true)) {
                    if (n != null) {
                        n.requestFocus()
                    }
                }

                return
            }
        }
    }

    companion object {
        private const val KIND_MOREINFO_KR = 2
        private const val KIND_MOREINFO_TR = 3
    }
}
