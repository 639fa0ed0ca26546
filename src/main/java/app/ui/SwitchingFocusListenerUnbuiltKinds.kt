// Kinds of SwitchingFocusListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.view.View
import androidx.core.widget.NestedScrollView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wavetvplayer.R
import app.epg3.ScrollIntoViewTask
import app.epg3.TabGroupAdapter
import app.epg3.TabViewHolder
import app.player.controls.PlayerControlsTheme
import app.playback.PlayerOverlayViews

private const val TIME_UNSET = -9223372036854775807L

class SwitchingFocusListenerUnbuiltKinds(
    val first: Any,
    val second: Any?,
    val kind: Int
) : View.OnFocusChangeListener {

    @Suppress("UNCHECKED_CAST")
    override fun onFocusChange(v: View?, isFocused: Boolean) {
        when (kind) {
            11 -> {
                val channelListAdapter = first as TabGroupAdapter
                val channelListVisibilityHolder = second as TabViewHolder
                if (isFocused) {
                    val fragment = channelListAdapter.fragment
                    if (fragment != null) {
                        channelListVisibilityHolder.bindingAdapterPosition
                        fragment.showHelp(R.string.help_channel_visibility_default)
                    }
                }
            }
            13 -> {
                val epgFragment = first as EpgFragment
                val overlay = second as PlayerOverlayViews
                PlayerControlsTheme.applyTimeBarFocusColor(v, isFocused)
                if (isFocused) {
                    // The pending hide is cancelled while the guide row holds focus. Auto-hide is
                    // rescheduled below.
                    epgFragment.focusHandler.removeCallbacks(epgFragment.hideGuideRunnable)
                    val program = epgFragment.currentProgram()
                    // When there is no current program, TIME_UNSET is passed as the time.
                    epgFragment.scrollToTime(
                        if (program != null) epgFragment.startTimeOf(program) else TIME_UNSET,
                        overlay
                    )
                    epgFragment.setRowFocused(overlay, true)
                    epgFragment.scheduleAutoHide(false)
                } else {
                    // The restore request is one-shot. It is cleared, and both focus times are
                    // reset, before the row focus is restored.
                    if (epgFragment.restoreFocusPending) {
                        epgFragment.restoreFocusPending = false
                        epgFragment.pendingFocusTime = TIME_UNSET
                        epgFragment.lastFocusTime = TIME_UNSET
                        EpgFragment.restoreRowFocus(epgFragment, overlay)
                        epgFragment.setRowFocused(overlay, false)
                    }
                    else
                    {
                        epgFragment.lastFocusTime = TIME_UNSET
                        epgFragment.setRowFocused(overlay, false)
                    }
                }
            }
            21 -> {
                val activity = first as VideoPlayerActivity
                val targetView = second as NestedScrollView?
                if (isFocused) {
                    if (targetView != null && v != null) {
                        // The scroll is posted so it runs after the current layout pass. It runs
                        // only when both the scroll view and the focused view exist.
                        targetView.post(ScrollIntoViewTask(activity, v, targetView, 3))
                    }
                    activity.onPanelItemFocused()
                }
            }
        }
    }
}
