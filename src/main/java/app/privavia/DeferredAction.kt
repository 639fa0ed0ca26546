package app.privavia

import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.playback.MultiTileController
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment

/**
 * Posted follow-up of a callback; the constructor picks the mode. Each mode checks again, when it
 * runs, that the state it was posted for is still current.
 */
class DeferredAction private constructor(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int,
    val mode: Int,
) : Runnable {

    /** A tile player's error, handled on the UI thread: the failed tile is stopped. */
    constructor(owner: MultiTileController, requestId: Int, player: ExoPlayer, error: PlaybackException) :
        this(owner, player, error, requestId, 0)

    /** Focus of the library list after the next layout pass. */
    constructor(fragment: PrivaViaLibraryDialogFragment, activeTitle: String, recyclerView: RecyclerView, targetIndex: Int) :
        this(fragment, activeTitle, recyclerView, targetIndex, 1)

    override fun run() {
        when (mode) {
            0 -> {
                val owner = first as MultiTileController
                val player = second as ExoPlayer
                if (!owner.active || index != owner.generation) return
                val tile = owner.findTileByPlayer(player) ?: return
                owner.stopTile(tile)
            }
            else -> {
                val fragment = first as PrivaViaLibraryDialogFragment
                val activeTitle = second as String
                val recyclerView = third as RecyclerView
                if (!fragment.isAdded || fragment.title != activeTitle) return
                recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
            }
        }
    }
}
