/*
 * Runs one deferred operation on an EpgFragment as a no-argument function, and the result type
 * depends on the case. Case 1 returns the player overlay's root view. Case 3 builds a DeviceCode.
 * Case 4 switches the visible player overlay into multi-tile view and reports success as a
 * Boolean. The remaining cases hide the fragment's panels, and case 7 also moves focus to the
 * channel list. Case 4 leans on shared state in the fragment's MultiTileController: it sets the
 * callbacks, focus indices and tile count there before laying out and focusing the first tile.
 */
package app.epg3

import android.view.View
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
     * Returns a View, a DeviceCode, a Boolean or Unit depending on caseIndex, so callers must know
     * which case they built before using the result.
     */
    override fun invoke(): Any? {
        val fragment = fragment
            when (caseIndex) {
                1 -> {
                    val context = fragment.playerOverlay
                    // A null result covers both a missing overlay and one that is already visible;
                    // only a hidden overlay with views yields its root.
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
                    // requireContext throws if the fragment is not attached, and DeviceCode is
                    // given the application context rather than the fragment's own.
                    return DeviceCode(fragment.requireContext().applicationContext)
                }
                4 -> {
                    val overlayHolder1 = fragment.overlayHolder
                    // This is the reverse of case 1: multi-view needs the overlay to exist and be
                    // visible.
                    if (overlayHolder1 != null && overlayHolder1.visible) {
                        val context = overlayHolder1.overlayHolder as PlayerOverlayViews?
                        if (context != null) {
                            // Without a current channel nothing is changed and the result is
                            // false.
                            val params = fragment.playbackViewModel.selectedChannel.value as PlaybackParams?
                            if (params != null) {
                                fragment.releasePlayerViews(context)
                                fragment.prepareMultiView(context)
                                val scope = fragment.multiTileController
                                val callbacks = EpgFragmentCallbacks(fragment)
                                // The callbacks are attached before activation is attempted; if
                                // activation does not happen they are cleared again below.
                                scope.playbackHolder = callbacks
                                scope.bindListeners(context, callbacks)
                                // If the controller is already active, setup is skipped, the
                                // callbacks stay attached and the result is false.
                                if (!scope.active) {
                                    val grid = context.multiScreenGrid
                                    val localPlayer = context.playerView
                                    if (grid != null && scope.getTile(0) != null) {
                                        scope.generation++
                                        scope.active = true
                                        // The tile count is capped at two, for example 4 tiles
                                        // gives 2 and 1 tile gives 1.
                                        scope.tileCount = minOf(2, scope.tiles.size)
                                        scope.focusIndex = 0
                                        scope.mainIndex = -1
                                        scope.fullscreenIndex = -1
                                        if (localPlayer != null) {
                                            // The player's previous resize mode is kept on the
                                            // controller before it is forced to 0.
                                            scope.resizeMode = localPlayer.resizeMode
                                            localPlayer.resizeMode = 0
                                            // The single player gives up its controller and focus
                                            // so the tiles can take input.
                                            localPlayer.hideController()
                                            localPlayer.useController = false
                                            localPlayer.isFocusable = false
                                            localPlayer.isFocusableInTouchMode = false
                                        }
                                        val container = context.topMetadataContainer
                                        if (container != null) {
                                            container.visibility = View.GONE
                                        }
                                        val tile = scope.getTile(0)
                                        if (tile != null) {
                                            // The first tile takes over the current channel's
                                            // parameters and name.
                                            tile.controls = params
                                            tile.label = params.channelName
                                            scope.showLabel(tile, tile.label)
                                        }
                                        // Tiles are reset and the overlay is shown before focus
                                        // and layout run, and focus neighbours are updated before
                                        // the first tile requests focus.
                                        scope.resetTiles()
                                        MultiTileController.setOverlayVisible(context, true)
                                        scope.setTilesFocusable(true)
                                        scope.layoutWhenMeasured(context, true)
                                        scope.updateFocusNeighbors()
                                        if (tile != null) {
                                            val view = tile.container
                                            if (view != null) {
                                                view.requestFocus()
                                            }
                                        }
                                        // The view model is told multi-view is on only on this
                                        // success path, the only one that returns true.
                                        fragment.playbackViewModel.setMultiViewActive(true)
                                        return true
                                    }
                                }
                                if (!scope.active) {
                                    scope.playbackHolder = null
                                }
                                return false
                            }
                            return false
                        }
                        return false
                    }
                    return false
                }
                7 -> {
                    // When input is blocked, nothing happens at all, not even hiding panels.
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
                    // Any case value not handled above, including 0, 2, 5, 6 and 8, behaves like
                    // case 9.
                    fragment.hidePanels()
                    return Unit
                }
            }
    }
}
