/*
 * Runs one of two deferred UI steps, and kind picks which one. Kind 0 moves focus to one adapter
 * position in the library dialog, but only while the dialog is added, its session is active, its
 * title still matches and its dismissable flag is set. Kind 1 handles a playback error on one tile
 * of a MultiTileController. It drops stale calls by checking the generation, resets the failed
 * tile, and then, through the playback holder's fragment, removes the tile from the overlay layout
 * and shows an error toast.
 */
package app.privavia

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R
import app.playback.MultiTileController
import app.playback.PlayerOverlayViews

/**
 * The fields are untyped and cast per kind; number holds an adapter position for kind 0 and a
 * controller generation for kind 1.
 */
class HttpException private constructor(
    val kind: Int,
    val host: Any,
    val first: Any,
    val second: Any,
    val number: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dialog = host as PrivaViaLibraryDialogFragment
                val str = first as String
                val i2 = number

                // The title check ties this run to the list that scheduled it, and any failed
                // condition ends the run with no effect.
                if (!dialog.isAdded || !dialog.model.isSessionActive() || dialog.title != str || !dialog.dismissable) {
                    return
                }

                (second as RecyclerView).findViewHolderForAdapterPosition(i2)?.itemView?.let {
                    // Clearing the flag means a later queued run for this dialog fails the guard
                    // above.
                    dialog.dismissable = false
                    it.requestFocus()
                }
            }

            else -> {

                val multiTileController = host as MultiTileController
                val exoPlayer = first as ExoPlayer
                val playbackException = second as PlaybackException
                val i = number

                // A run queued before the controller went inactive or moved to a new generation is
                // ignored.
                if (!multiTileController.active || i != multiTileController.generation) {
                    return
                }
                val tile = multiTileController.findTileByPlayer(exoPlayer)
                if (tile == null) {
                    return
                }
                // The tile's player is released and its label and controls are cleared, with the
                // subtitle view shown and the title view hidden.
                MultiTileController.releasePlayer(tile)
                tile.label = null
                tile.controls = null
                tile.subtitleView?.visibility = View.VISIBLE
                tile.titleView?.visibility = View.GONE

                val callbacks = multiTileController.playbackHolder
                if (callbacks != null) {
                    val tileIndex = tile.index
                    val fragment = callbacks.fragment
                    val overlay = fragment.overlay
                    val overlayHolder = overlay?.overlayHolder as PlayerOverlayViews?
                    // remove the failed tile from the fragment's tile layout
                    if (overlayHolder != null) {
                        val tiles = fragment.tileController
                        if (tiles.active) {
                            val failedTile = tiles.getTile(tileIndex)
                            if (failedTile != null) {
                                val idx = failedTile.index
                                // A fullscreen tile is left in the layout; only the toast and the
                                // volume update still happen.
                                if (!failedTile.fullscreen) {
                                    tiles.mainIndex = -1
                                    failedTile.controls = null
                                    failedTile.label = null
                                    MultiTileController.releasePlayer(failedTile)

                                    MultiTileController.applyTileVisibility(failedTile)
                                    MultiTileController.animateTileVisibility(failedTile, idx < tiles.tileCount, false)

                                    tiles.layoutWhenMeasured(overlayHolder, false)
                                    tiles.updateFocusNeighbors()
                                    // The overlay shows when fewer than min(2, tileCount) tiles
                                    // are active: with 4 tiles and 1 active it shows, and with 1
                                    // tile it shows only when none is active.
                                    MultiTileController.setOverlayVisible(
                                        overlayHolder,
                                        tiles.countActive() < Math.min(2, tiles.tileCount)
                                    )
                                    // Focus moves to the tile's container only if the overlay is
                                    // hidden and focus was on this tile.
                                    if (!tiles.overlayShown && tiles.focusIndex == idx) {
                                        failedTile.container?.requestFocus()
                                    }
                                    tiles.updateVolumes()
                                }
                            }
                        }
                    }
                    // The toast is shown whenever a playback holder exists, even if the layout
                    // steps above were skipped.
                    fragment.showToast(R.string.toast_erreur_de_lecture)
                }

                // Controller volumes are updated on every run that passes the generation and tile
                // checks.
                multiTileController.updateVolumes()

            }
        }
    }

    constructor(multiTileController: MultiTileController, i: Int, exoPlayer: ExoPlayer, playbackException: PlaybackException) : this(
        1, multiTileController, exoPlayer, playbackException, i
    )

    constructor(
        privaViaLibraryDialogFragment: PrivaViaLibraryDialogFragment,
        str: String,
        recyclerView: RecyclerView,
        i2: Int
    ) : this(
        0,
        privaViaLibraryDialogFragment,
        str,
        recyclerView,
        i2
    )
}
