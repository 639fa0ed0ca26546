// Kinds of EpgFragmentAction that nothing running in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import app.database.dao.DispatchRunnable
import app.playback.MultiTileController
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.subtitle.SubtitleAppearanceHelper

/**
 * Runs one fragment action chosen by caseIndex each time it is invoked. The result type depends on
 * the case: cases 0 and 6 return a Boolean, case 5 returns what openSidePanel returns, and cases
 * 2, 8, 10 and any other index return Unit.
 */
class EpgFragmentActionUnbuiltKinds(
    val fragment: EpgFragment,
    val caseIndex: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        val fragment = fragment
            // The when has no else branch, so an index that is not listed skips every case and
            // reaches the final return of Unit.
            when (caseIndex) {
                0 -> {
                    val context = fragment.playerOverlay
                    // Case 0 opens the subtitle appearance dialog only while the overlay is
                    // visible and multi-tile mode is off. Every later step also needs a non-null
                    // activity, player, overlay views, player view and subtitle view.
                    if (context != null && context.visible && !fragment.multiTileController.active) {
                        val conversation = fragment.activity
                        if (conversation != null) {
                            val resource = fragment.player
                            if (resource != null) {
                                val subtitle = fragment.playerOverlay
                                // The safe call yields null when there is no overlay, and the cast
                                // then keeps it null, so the null check below covers both cases.
                                val entryIndex = subtitle?.overlayHolder as PlayerOverlayViews?
                                if (entryIndex != null) {
                                    val localPlayer = entryIndex.playerView
                                    if (localPlayer != null) {
                                        val view = localPlayer.subtitleView
                                        if (view != null) {
                                            // The confirm callback is a DispatchRunnable of kind
                                            // 22 that carries the fragment, the player, the
                                            // activity and the subtitle view. The second callback
                                            // is an EpgDeferredAction of kind 2 that carries
                                            // restoreAfterSubtitleDialog.
                                            val dialog = SubtitleAppearanceHelper.showAppearanceDialog(conversation, view, DispatchRunnable(22, fragment, resource, conversation, view), EpgDeferredAction(2, fragment, fragment.restoreAfterSubtitleDialog))
                                            // The action counts as handled only when a dialog was
                                            // actually created; that dialog is kept in
                                            // subtitleDialog.
                                            if (dialog != null) {
                                                fragment.subtitleDialog = dialog
                                                return true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached whenever any link in the chain above is null or the overlay
                    // conditions fail.
                    return false
                }
                2 -> {
                    // Case 2 does nothing while overlay hiding is suppressed or blocked.
                    if (!fragment.overlayHideSuppressed && !fragment.isOverlayHideBlocked()) {
                        var context = fragment.playerOverlay
                        // A visible overlay, an open panel or an open dialog stops the hide and
                        // returns before beforeOverlayHide runs.
                        if ((context != null && context.visible) || fragment.isPanelOpen || fragment.isDialogOpen) {
                            return Unit
                        }
                        fragment.beforeOverlayHide()
                        // The overlay is read again after beforeOverlayHide, so any change that
                        // call makes is taken into account here.
                        var view = fragment.playerOverlay
                        if (view == null || !view.visible) {
                            fragment.isOverlayShown = false
                            if (view != null){
                                view.hideOverlay(null)
                            }
                        }
                        // refreshUiState runs even when the overlay was not hidden, as long as
                        // hiding was not suppressed or blocked.
                        fragment.refreshUiState()
                    }
                    return Unit
                }
                8 -> {
                    // When key forwarding is on, key code 21 is forwarded. Otherwise, unless input
                    // is blocked, action 9 is queued to run when idle. Case 10 works the same way
                    // but queues action 11.
                    if (fragment.isKeyForwardingEnabled) {
                        fragment.forwardKey(21)
                    }
                    else if (!fragment.isInputBlocked()) {
                        fragment.runWhenIdle(EpgFragmentAction(fragment, 9))
                    }
                    return Unit
                }
                10 -> {
                    if (fragment.isKeyForwardingEnabled) {
                        fragment.forwardKey(21)
                    }
                    else if (!fragment.isInputBlocked()) {
                        fragment.runWhenIdle(EpgFragmentAction(fragment, 11))
                    }
                    return Unit
                }
                5 -> {
                    return fragment.openSidePanel(0, true)
                }
                6 -> {
                    val view = fragment.playerOverlay
                    if (view != null && view.visible) {
                        // Guards against re-entry: a second trigger during a launch returns true
                        // and does not start another activity.
                        if (fragment.isLaunchingVod) {
                            return true
                        }
                        // This check runs before the launch flag is set, so returning false here
                        // leaves isLaunchingVod untouched.
                        if (fragment.context?.applicationContext == null) {
                            return false
                        }
                        var sessionManager = fragment.sessionManager
                        val currentUserId = sessionManager.getActiveUserId()
                        var sessionManager2 = fragment.sessionManager
                        val currentPlaylistId = sessionManager2.getActivePlaylistId()
                        // The flag is set before the activity check, and every exit path after
                        // this point clears it again.
                        fragment.isLaunchingVod = true
                        val activity = fragment.activity
                        if (activity == null || !fragment.isAdded) {
                            fragment.isLaunchingVod = false
                            return true
                        }
                        // The intent is built with the section "films", while the section
                        // remembered below is "vod".
                        val intent = fragment.buildSectionIntent(currentUserId, currentPlaylistId, activity, "films")
                        // The player views are released and the playback state is reset before
                        // startActivity, so the new screen starts with no player attached here.
                        try {
                            val port = fragment.playerOverlay
                            if (port != null) {
                                val view = port.overlayHolder as PlayerOverlayViews?
                                if (view != null) {
                                fragment.releasePlayerViews(view)
                                }
                            }
                            fragment.rememberSection("vod")
                            fragment.refreshUiState()
                            fragment.playbackViewModel.resetState()
                            fragment.startActivity(intent)
                            fragment.isLaunchingVod = false
                            return true
                        }
                        catch (exception: Throwable) {
                            fragment.isLaunchingVod = false
                            fragment.onSectionLaunchFailed(true)
                            return true
                        }
                    }
                    return false
                }
            }
        return Unit
    }
}
