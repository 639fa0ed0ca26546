/*
 * Handles key events for views of the guide fragment, and kind selects the branch. Kind 3 consumes
 * only key-down of code 19, which is KEYCODE_DPAD_UP, and moves focus to the focused channel list
 * when there is one. Every other kind passes each event to the guide-entry handler while a
 * favourite move is active. Without a move, key-down of code 19 focuses the player overlay and
 * code 4, KEYCODE_BACK, dismisses it. Both keys are consumed even when there is no overlay state,
 * while other keys and every key-up pass through.
 */
package app.epg3

import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.playback.PlayerOverlayViews
import app.remote.ColorButton
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

/** Key listeners of [EpgFragment]; [kind] selects the view the listener serves. */
class EpgViewKeyListener(
    val fragment: EpgFragment,
    val kind: Int,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            3 -> {
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == 19) {
                    // Returns true even when no list is focused, so the key is consumed either
                    // way.
                    fragment.focusedRecyclerView?.let { fragment.focusChannelRow(it, 0, 0) }
                    true
                } else false
            }
            else -> {
                // A favourite move in progress takes every event, key-up included. The overlay
                // handling below runs only when there is none.
                if (fragment.favoriteMoveState != null) {
                    // The property is read again into a local so it can be smart-cast; the inner
                    // null check guards against it changing between the two reads.
                    val rv = fragment.favoriteMoveState
                    if (rv != null) {
                        val request = rv.request
                        val selectedChannelId = rv.selectedChannelId
                        // Position of the selected channel in the list, or -1.
                        val index = rv.items.indexOfFirst { item ->
                            EpgFragment.channelKey(item.channel) == rv.selectedChannelId
                        }
                        // The handler's return value decides whether the event is consumed, and it
                        // receives an index of -1 when the selected channel is not among the
                        // items.
                        return fragment.handleGuideEntryKey(request, selectedChannelId, index, keyCode, event)
                    }
                    // Reached only if the move state became null between the two reads; the event
                    // is then left unconsumed.
                    false
                } else if (event.action == KeyEvent.ACTION_DOWN) {
                    when {
                        keyCode == 19 -> {
                            fragment.overlayState?.let { gf ->
                                val overlay = gf.overlayHolder as PlayerOverlayViews?
                                if (overlay != null) {
                                    // The true argument is passed through unchanged, and nothing
                                    // happens when the holder is null.
                                    fragment.focusOverlay(overlay, true)
                                }
                            }
                            true
                        }
                        keyCode == 4 -> {
                            fragment.overlayState?.let { gf ->
                                val overlay = gf.overlayHolder as PlayerOverlayViews?
                                if (overlay != null) {
                                    fragment.dismissOverlay(overlay)
                                }
                            }
                            true
                        }
                        else -> false
                    }
                } else false
            }
        }
    }
}
