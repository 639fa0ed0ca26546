// Kinds of ViewActionTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.effect

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior
import app.epg3.ChannelHistoryAdapter
import app.epg3.PlaylistNavigatorAdapter
import app.playback.DelayedLayoutRunnable
import app.playback.RecyclerFocusHelper
import com.google.android.recaptcha.internal.MiscUtils

class ViewActionTaskUnbuiltKinds(val target: Any, val position: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val h = target as DefaultGlFrameProcessor
                DefaultGlFrameProcessor.e(h, position)
            }
            9 -> {
                val b = target as SideSheetBehavior<*>
                // Nothing happens if the reference no longer yields a view.
                val view1 = b.A.get() as View?
                if (view1 != null) {
                    b.z(position, view1, false)
                }
            }
            12 -> {
                val c = target as ChannelHistoryAdapter
                val w = c.recyclerView
                if (w != null) {
                    val itemCount = c.getItemCount()
                    // An empty adapter skips everything, and x of -1 also skips the post.
                    if (itemCount > 0) {
                        val x = MiscUtils.clampIndex(itemCount, 1, position, 0)
                        // The counter is increased and read inside the same lock. Each posted
                        // runnable therefore gets the value that this call set, even when several
                        // calls run at once.
                        val a1 = RecyclerFocusHelper.lock
                        if (x != -1) {
                            // Pending work for this RecyclerView is cancelled before a new
                            // runnable is posted, so only the latest request stays queued.
                            RecyclerFocusHelper.nextRequestId(w)
                            val i1 = synchronized(a1) {
                                RecyclerFocusHelper.requestCounter += 1
                                RecyclerFocusHelper.requestCounter
                            }
                            w.post(DelayedLayoutRunnable(x, i1, 1, w, null))
                        }
                    }
                }
            }
            // Built only by PlaylistNavigatorAdapter.scheduleScrollTo (:399), and nothing builds that adapter.
            26 -> {
                val c = target as PlaylistNavigatorAdapter
                // As with the other navigator adapters, out-of-range positions are ignored and the
                // SELECTION_CHANGED payload is sent.
                if (position >= 0 && position < c.getItemCount()) {
                    c.notifyItemChanged(position, "SELECTION_CHANGED")
                }
            }
        }
    }
}
