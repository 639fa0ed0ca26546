/*
 * Runs a deferred fullscreen start for one PlaybackParams only while it is still current:
 * channelId must equal the fragment's request id, the selected channel's stream key must equal
 * channelName, and the fragment must be added and allow fullscreen. Otherwise it returns without
 * effect.
 */
package app.epg3

import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

// Starts fullscreen playback of the item if its request is still the current one
class FullscreenPlaybackAction(val fragment: EpgFragment, val channelId: Long, val channelName: String, val item: PlaybackParams, val fullscreen: Boolean) : () -> Unit {
    override fun invoke() {
        val currentParams = fragment.playbackViewModel.selectedChannel.value
        val currentKey = if (currentParams != null) EpgFragment.streamKeyOf(currentParams) else null
        if (channelId != fragment.currentRequestId || currentKey != channelName || !fragment.isAdded || !fragment.canGoFullscreen()) {
            return
        }
        val params = item
        val toFullscreen = fullscreen
        val started = if (toFullscreen) {
            fragment.startFullscreen(params)
        } else {
            fragment.isFullscreenPlayable(params)
        }
        // The toast shows only when nothing started and either fullscreen was not requested or the
        // params are not playable.
        if ((started || !toFullscreen || !fragment.isFullscreenPlayable(params)) && !started) {
            fragment.showToast(R.string.toast_erreur_lecture_plein_ecran)
        }

    }
}
