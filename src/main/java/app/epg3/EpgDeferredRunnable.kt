/*
 * Wraps a deferred EPG update as a Runnable that forwards its captured arguments to
 * EpgFragment.runDeferredUpdate when run. The counter is a shared Ref.IntRef cell, so any change
 * made through it is seen by both the creator and the update.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import app.playback.PlayerOverlayViews

class EpgDeferredRunnable(
    private val counter: Ref.IntRef,
    private val flag: Boolean,
    private val fragment: EpgFragment,
    private val holder: PlayerOverlayViews,
    private val autoSelect: Boolean,
    private val forceRefresh: Boolean,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> EpgFragment.runDeferredUpdate(counter, flag, fragment, holder, autoSelect, forceRefresh)
            else -> EpgFragment.runDeferredUpdate(counter, flag, fragment, holder, autoSelect, forceRefresh)
        }
    }
}
