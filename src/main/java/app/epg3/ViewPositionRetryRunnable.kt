/*
 * Retries putting focus on one position of a guide row's RecyclerView, found through
 * RowIds.viewIdFor. Each run checks that the row view exists, the playlist panel overlay is
 * visible, the row still uses the same adapter, the fragment allows focus there and focusRequestId
 * still equals expectedTime. Any failed check ends the run silently.
 */
package app.epg3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.layout.RowIds
import app.playback.PlayerOverlayViews
import app.playback.PlaylistPanelController
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class ViewPositionRetryRunnable(val rootView: View, val viewId: Int, val fragment: EpgFragment, val adapter: androidx.recyclerview.widget.ListAdapter<*, *>, val expectedTime: Long, val position: Int, val attempt: Int) : Runnable {
    override fun run() {
        val row = viewId
        val recyclerId = RowIds.viewIdFor(row)
        val root = rootView
        val view = root.findViewById<RecyclerView?>(recyclerId)
        if (view != null) {
            val epg = fragment
            val panelController = epg.panelController
            val overlayState = epg.overlayState
            if (overlayState != null) {
                val overlay = overlayState.overlayHolder as PlayerOverlayViews?
                if (overlay != null) {
                    if (PlaylistPanelController.isPanelVisible(overlay)) {
                        val adapterNow = view.adapter
                        val expectedAdapter = adapter
                        // This is an identity check, because with a new adapter the stored
                        // position may refer to another item.
                        if (adapterNow === expectedAdapter) {
                            if (epg.canFocusPosition(row, expectedAdapter)) {
                                val requestTime = epg.focusRequestId
                                val expected = expectedTime
                                // A newer focus request changes focusRequestId, which turns this
                                // pending run into a no-op.
                                if (expected == requestTime) {
                                    val ref = Ref.BooleanRef()
                                    val focusHelper = epg.focusHelper

                                    // ref starts false and is read only after the focus call, so
                                    // only that call can set it.
                                    val rankedItem = RankedItem(ref, (5))
                                    val targetPosition = position
                                    val focused = focusHelper.requestFocusOnRecycler(root, row, targetPosition, rankedItem)
                                    // Retry a limited number of times until the row reports focus
                                    if (!ref.element) {
                                        val retry = attempt
                                        // Follow-ups are posted only while attempt is 0 or 1: 180
                                        // ms later if the helper reported focus, otherwise 50 ms
                                        // later. For example, attempt 1 with focused false posts
                                        // after 50 ms, and attempt 2 posts nothing.
                                        if (retry < 2) {
                                            val delay = if (focused) 180 else 50
                                            view.postDelayed(RowFocusAttemptRunnable(expected, epg, view, expectedAdapter, row, root, targetPosition, retry), delay.toLong())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
