// Kinds of EpgViewKeyListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import app.expand.PortalWrap
import app.playback.PlayerOverlayViews
import app.remote.ColorButton
import app.remote.RemoteControlMapping
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

/**
 * Key listener for the guide screen's views. kind picks which view's key rules apply. Each branch
 * returns true when it consumed the key, which stops further handling of that key.
 */
class EpgViewKeyListenerUnbuiltKinds(
    val fragment: EpgFragment,
    val kind: Int,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            0 -> {
                // Key codes are Android KeyEvent values: 4 is BACK, 19 is DPAD_UP, 21 is DPAD_LEFT
                // and 22 is DPAD_RIGHT. Only key-down is handled here; every key-up returns false.
                val rv = (event.action == KeyEvent.ACTION_DOWN)
                if (!rv) rv else {
                    when (keyCode) {
                        // Up moves focus into the overlay kept in overlayState. With no overlay
                        // state or no holder, it returns true (rv on a key-down) without moving
                        // focus.
                        19 -> {
                            val pw = fragment.overlayState
                            if (pw != null) {
                                val epgOverlay = pw.overlayHolder as PlayerOverlayViews?
                                if (epgOverlay != null) {
                                    fragment.focusOverlay(epgOverlay, true)
                                    return true
                                }
                            }
                            rv
                        }
                        // Back dismisses that overlay. Without one, it likewise returns true with
                        // nothing done.
                        4 -> {
                            val pw = fragment.overlayState
                            if (pw != null) {
                                val epgOverlay = pw.overlayHolder as PlayerOverlayViews?
                                if (epgOverlay != null) {
                                    fragment.dismissOverlay(epgOverlay)
                                    return true
                                }
                            }
                            rv
                        }
                        else -> false
                    }
                }
            }
            1 -> {
                // Only a right key-down is handled. The drawer counts as open if either isOpen or
                // isDrawerOpen(START) says so.
                val rv = if (!(event.action == KeyEvent.ACTION_DOWN && keyCode == 22)) false else {
                    val drawerOpen = fragment.requireDrawer().isOpen() || fragment.requireDrawer().isDrawerOpen(GravityCompat.START)

                    if (!drawerOpen) {
                        // With the drawer closed, the first available action wins: the side panel
                        // when rightKeyOpensPanel is set, else a click on the channel menu view
                        // (the cached one, else the one found by id), else a click on
                        // fallbackMenuView. The key is consumed even when none of them exists.
                        if (fragment.rightKeyOpensPanel) {
                            fragment.openSidePanel()
                            return true
                        }

                        (fragment.menuChainesView
                            ?: fragment.view?.findViewById<View>(R.id.menuChainesClickable)).let { rv0: View? ->
                            if (EpgFragment.canPerformClick(rv0)) {
                                rv0?.performClick()
                                return true
                            }
                        }

                        val rv1 = fragment.fallbackMenuView()

                        if (rv1 != null) {
                            rv1.performClick()
                        }
                        return true
                    }

                    // With the drawer open, right moves focus to the channel-groups list instead.
                    fragment.recyclerViewChannelGroups.requestFocus()
                    true
                }
                rv
            }
            2 -> {
                // On key-down, up focuses the first item of the focused list and left navigates
                // back when canNavigateLeft allows. Both keys are consumed even when nothing
                // happens; other keys pass through.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    ((
                            if (keyCode == 19) {
                                fragment.focusedRecyclerView?.let { PortalWrap.focusFirstItem(it) }
                                true
                            } else if (keyCode == 21) {
                                if (fragment.canNavigateLeft) {
                                    fragment.navigateLeft()
                                }
                                true
                            } else false
                            ))
                } else {
                    false
                }
            }
            4 -> {
                // A left key-down goes to onLeftKey and is always consumed.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == 21) {
                    fragment.onLeftKey()
                    true
                } else false
            }
            5 -> {
                // The navigator sees the key first when shown. Then a first key-down (repeatCount
                // 0, fragment attached) that maps to a color button runs that button's configured
                // action, if color actions are enabled, so holding the key fires it once. Only
                // back is left for handleBackKey.
                if (fragment.isNavigatorShown() && fragment.handleNavigatorKey(event, FocusScope.GUIDE_LIST)) {
                    true
                } else {
                    if (event.action == KeyEvent.ACTION_DOWN &&
                        event.repeatCount == 0 &&
                        fragment.isAdded
                    ) {
                        val context = fragment.requireContext()
                        val action = ColorButton.findByKeyCode(keyCode)?.let {
                            RemoteControlMapping.loadEpgColorActions(context)[it]
                        }
                        if (action != null && fragment.colorActionsEnabled() && fragment.performColorAction(action)) {
                            return true
                        }
                    }
                    keyCode == 4 && fragment.handleBackKey(event)
                }
            }
            6 -> {
                // Each key-down goes to handleGuideKeyDown, and its answer is returned.
                if (event.action == KeyEvent.ACTION_DOWN) fragment.handleGuideKeyDown(keyCode) else false
            }
            7 -> {
                // Kinds 7 to 10 share one chain, tried in order: global keys, then (kinds 8 to 10)
                // list keys, left or right through handleHorizontalKey, back closes the navigator,
                // and other navigation keys move focus from the list named by its id. A key
                // consumed by an earlier handler never reaches a later one.
                when {
                    fragment.handleGlobalKey(keyCode, event) -> true
                    (keyCode == 21 || keyCode == 22) && fragment.handleHorizontalKey(event) -> true
                    event.action == KeyEvent.ACTION_DOWN && keyCode == 4 -> {
                        fragment.closeNavigator()
                        true
                    }
                    event.action == KeyEvent.ACTION_DOWN && EpgFragment.isNavigationKey(keyCode) -> {
                        fragment.moveFocus(R.id.playlistsRecyclerView, keyCode)
                        true
                    }
                    else -> false
                }
            }
            8 -> {
                when {
                    fragment.handleGlobalKey(keyCode, event) -> true
                    fragment.handleListKey(R.id.epgRecyclerView, event) -> true
                    (keyCode == 21 || keyCode == 22) && fragment.handleHorizontalKey(event) -> true
                    event.action == KeyEvent.ACTION_DOWN && keyCode == 4 -> {
                        fragment.closeNavigator()
                        true
                    }
                    event.action == KeyEvent.ACTION_DOWN && EpgFragment.isNavigationKey(keyCode) -> {
                        fragment.moveFocus(R.id.epgRecyclerView, keyCode)
                        true
                    }
                    else -> false
                }
            }
            9 -> {
                when {
                    fragment.handleGlobalKey(keyCode, event) -> true
                    fragment.handleListKey(R.id.groupsRecyclerView, event) -> true
                    (keyCode == 21 || keyCode == 22) && fragment.handleHorizontalKey(event) -> true
                    event.action == KeyEvent.ACTION_DOWN && keyCode == 4 -> {
                        fragment.closeNavigator()
                        true
                    }
                    event.action == KeyEvent.ACTION_DOWN && EpgFragment.isNavigationKey(keyCode) -> {
                        fragment.moveFocus(R.id.groupsRecyclerView, keyCode)
                        true
                    }
                    else -> false
                }
            }
            10 -> {
                when {
                    fragment.handleGlobalKey(keyCode, event) -> true
                    // Only this kind lets handleNavigatorKey, with the channels scope, see the key
                    // before the channel list does.
                    fragment.handleNavigatorKey(
                        event,
                        FocusScope.INTEGRATED_NAVIGATOR_CHANNELS,
                    ) -> true
                    fragment.handleListKey(R.id.channelsRecyclerView, event) -> true
                    (keyCode == 21 || keyCode == 22) && fragment.handleHorizontalKey(event) -> true
                    event.action == KeyEvent.ACTION_DOWN && keyCode == 4 -> {
                        fragment.closeNavigator()
                        true
                    }
                    event.action == KeyEvent.ACTION_DOWN && EpgFragment.isNavigationKey(keyCode) -> {
                        fragment.moveFocus(R.id.channelsRecyclerView, keyCode)
                        true
                    }
                    else -> false
                }
            }
            11 -> {
                // A key-up returns false at once. On key-down, left collapses the panel, and right
                // is consumed with no action.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when {
                    keyCode == 21 -> {
                        fragment.collapsePanel()
                        true
                    }
                    keyCode == 22 -> true
                    else -> false
                }
            }
            else -> false
        }
    }
}
