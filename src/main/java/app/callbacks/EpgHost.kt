package app.callbacks

import androidx.media3.ui.PlayerView
import app.playback.PlaybackSession
import app.sports.SportsPreviewState

/**
 * The live-TV screen as seen by the TV "My Wave" panels it hosts: key handlers cast it back to
 * EpgFragment; the sports preview asks it for a preview session on its player view.
 */
interface EpgHost {
    fun createSportsPreviewSession(playerView: PlayerView, render: (SportsPreviewState) -> Unit): PlaybackSession?
}
