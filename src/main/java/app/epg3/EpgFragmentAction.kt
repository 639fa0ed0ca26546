package app.epg3

import app.playback.MultiTileController
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.recording.DeviceCode
import com.albevo.wave_iptv.EpgFragment

/** Deferred actions of an [EpgFragment]; [caseIndex] selects which one [invoke] runs. */
class EpgFragmentAction(
    val fragment: EpgFragment,
    val caseIndex: Int
) : Function0<Any?> {
    /**
     * Runs the action chosen by caseIndex. Boolean results report whether the action took effect,
     * and Unit results mean fire-and-forget. Any index not matched below, including the 11 queued
     * by case 10, falls to the else branch.
     */
    override fun invoke(): Any? {
        val fragment = fragment
            when (caseIndex) {
                // Returns the overlay root only when the overlay exists but is not visible. A
                // visible or absent overlay gives null.
                1 -> {
                    val context = fragment.playerOverlay
                    if (context == null || context.visible) {
                        return null
                    }
                    val holder2 = context.overlayHolder as PlayerOverlayViews?
                    if (holder2 != null) {
                        return holder2.root
                    }
                    return null
                }
                3 -> {
                    // Built on the application context, so the manager does not hold the fragment
                    // or activity. requireContext throws when the fragment is not attached.
                    return DeviceCode(fragment.requireContext().applicationContext)
                }
                7 -> {
                    if (!fragment.isInputBlocked()) {
                        fragment.hidePanels()
                        fragment.focusChannelList()
                    }
                    return Unit
                }
                9 -> {
                    fragment.hidePanels()
                    return Unit
                }
                else -> {
                    fragment.hidePanels()
                    return Unit
                }
            }
    }
}
