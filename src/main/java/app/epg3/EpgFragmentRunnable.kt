/*
 * Runs one EpgFragment action on request, picked by the integer code in channel. Only code 1
 * checks that the fragment is still attached. Code 6 does not act itself but passes another
 * EpgFragmentTask to the activity's UI thread. Any code not listed calls refreshRecordings.
 */
package app.epg3

import android.content.Intent
import android.os.SystemClock

import androidx.lifecycle.Lifecycle

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


class EpgFragmentRunnable(@JvmField val fragment: EpgFragment, @JvmField val channel: Int) : Runnable {
    override fun run() {
        val fragment = fragment
        when (channel) {
            1 -> {
                // A detached or removed fragment skips the channel list, header and focus refresh.
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.refreshChannelList()
                    fragment.updateHeader()
                    fragment.refreshFocus()
                }
            }
            4 -> fragment.showOverlay(true)
            5 -> fragment.updateClock()
            6 -> {
                val activity = fragment.activity
                if (activity != null) {
                    // runOnUiThread runs the task at once when already on the UI thread, and posts
                    // it otherwise. With no activity, nothing happens.
                    activity.runOnUiThread(EpgFragmentTask(fragment, 22))
                }
            }
            8 -> fragment.reloadGuide(true)
            11 -> {
                val guideView = fragment.guideView()
                if (guideView != null) {
                    guideView.invalidate()
                }
            }
            12 -> {
                val activity = fragment.activity
                val currentFocus = if (activity != null) activity.currentFocus else null
                // Focus moves to the guide only when nothing has focus or the focused view is not
                // shown. A visible focus is left alone.
                if (currentFocus == null || !currentFocus.isShown) {
                    fragment.focusGuide()
                }
            }
            14 -> fragment.refreshOverlay(fragment.currentOverlayViews())
            15 -> {
                val overlay = fragment.playerOverlay
                // The settings button gets focus only while the player overlay exists and is
                // visible.
                if (overlay != null && overlay.visible) {
                    fragment.focusControl(R.id.btnSettings)
                }
            }
            16 -> fragment.reloadChannels()
            17 -> {
                fragment.refreshGuide()
                fragment.logCheckpoint("groupRendered")
            }
            26 -> {
                fragment.clearSelection()
                fragment.focusGuide()
            }
            27 -> fragment.applyPanelBgAlpha()
            else -> fragment.refreshRecordings()
        }
    }
}
