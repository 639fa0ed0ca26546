// Members of SportsPreviewController that only the sports preview's PlaybackSession reaches. Nothing in this tree
// constructs a PlaybackSession or its PlaybackStarter (EpgFragment.createSportsPreviewSession returns null), so
// playbackSession is never set and these lines never run; they cannot compile while PlaybackStarter reads members
// of another version of EpgFragment. Set apart as they are, out of the build.
package app.sports

import android.view.View
import androidx.media3.ui.PlayerView
import app.callbacks.EpgHost
import app.playback.PlaybackSession

internal abstract class SportsPreviewControllerUnbuiltKinds {
    abstract val root: View
    abstract val onOpen: () -> EpgHost?
    abstract val playerView: PlayerView
    abstract val released: Boolean
    abstract fun render(status: SportsPreviewState)

    var playbackSession: PlaybackSession? = null

    // From release(), after cancelPending() and the poster animation's cancel.
    fun release() {
        val session = playbackSession
        playbackSession = null
        session?.close(PlaybackAction.RESTORE)
    }

    // From play(match), after the channel lookup.
    fun play(channel: app.callbacks.TvMyWaveItem) {
        // With no session, the ERROR overlay is shown instead of starting playback.
        val session = playbackSession ?: run { render(SportsPreviewState.ERROR); return }
        // The session asks this to see whether the preview is still wanted: the controller is not
        // released and the root is on screen.
        session.start(channel) { !released && root.isShown }
    }

    fun attachPlayer() {
        // Create the session at most once, and only while the root is attached. If onOpen gives
        // null, the session stays unset.
        if (released || playbackSession != null || !root.isAttachedToWindow) return
        playbackSession = onOpen()?.createSportsPreviewSession(playerView, ::render)
    }
}
