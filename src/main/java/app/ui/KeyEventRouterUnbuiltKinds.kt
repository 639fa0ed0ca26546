// Kinds of KeyEventRouter that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg3.GuideChannelViewHolder
import app.epg3.GuideChannelAdapter
import app.playback.PlaybackParams
import app.core.MenuOrderUtils
import app.epg3.ViewMode
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

/**
 * One key listener type serves several screens: kind picks the branch in onKey, and first and
 * second are cast to that branch's types. A listener built with objects of other types fails with
 * a ClassCastException on the first key.
 */
class KeyEventRouterUnbuiltKinds(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : View.OnKeyListener {

    /**
     * The return value tells the framework whether the key was consumed. Every branch acts only on
     * ACTION_DOWN (action 0), so the matching key-up events return false. Any kind not listed also
     * returns false.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        return when(kind) {
        13 -> {
                val fragment = first as EpgFragment
                val view1 = second as View
                var handled = false

                // event!! throws a NullPointerException if a null event is passed in.
                if (event!!.action == 0) {
                    // While the side menu is locked or animating, DPAD_DOWN (20) and DPAD_UP (19)
                    // are consumed without moving focus. This keeps focus from leaving during the
                    // transition.
                    if ((fragment.menuLocked || fragment.menuAnimating) &&
                        (keyCode == 20 || keyCode == 19)
                    ) {
                        handled = true
                    } else if (keyCode == 19 || keyCode == 20) {
                        val views = fragment.visibleMenuItems(
                            MenuOrderUtils.loadMenuLayout(1, fragment.requireContext())
                        )
                        // With no visible menu rows, the key is consumed so focus stays where it
                        // is.
                        if (views.isEmpty()) {
                            handled = true
                        } else {
                            // The row is matched by view id, not by reference. If view1 is not
                            // among the visible rows, the index is -1, handled stays false and the
                            // framework's own focus search takes the key.
                            val currentIndex = views.indexOfFirst { it.id == view1.id }
                            if (currentIndex != -1) {
                                // The index moves one row and is clamped at the ends. With 5 rows
                                // and current index 4, DOWN gives 5, clamped to 4. With current
                                // index 0, UP gives -1, clamped to 0. Either way the key is still
                                // consumed, so focus stays on the edge row instead of leaving the
                                // menu.
                                var targetIndex = currentIndex + if (keyCode == 20) 1 else -1
                                targetIndex = if (keyCode == 20) {
                                    targetIndex.coerceAtMost(views.lastIndex)
                                } else {
                                    targetIndex.coerceAtLeast(0)
                                }

                                val targetView = views[targetIndex]
                                // If the target row is not focusable, nothing moves, but the key
                                // is still marked handled below.
                                if (EpgFragment.isFocusableTarget(targetView)) {
                                    // A collapsed menu is expanded before the target row gets
                                    // focus.
                                    if (!fragment.menuExpanded) {
                                        fragment.expandMenu()
                                    }
                                    if (!targetView.hasFocus()) {
                                        targetView.requestFocus()
                                    }
                                }
                                handled = true
                            }
                        }
                    } else if (keyCode == 22) {
                        if (fragment.channelGroupsPanel().isOpen()) {
                            fragment.recyclerViewChannelGroups.requestFocus()
                            handled = true
                        } else if (fragment.overlayActive) {
                            fragment.focusOverlay()
                            handled = true
                        } else {
                            val viewModel = fragment.channelSections()
                            // The section opens in the recycler that matches the current display
                            // mode, grid or list.
                            val modeSection = if (fragment.displayMode == ViewMode.GRID) {
                                fragment.gridRecyclerView
                            } else {
                                fragment.listRecyclerView()
                            }
                            // Only the favorites menu entry opens favoriteChannels; every other
                            // menu row opens allChannels.
                            val browserSection = if (view1.id == R.id.menuFavorisClickableEpg) {
                                viewModel.favoriteChannels
                            } else {
                                viewModel.allChannels
                            }
                            fragment.openChannelSection(viewModel, browserSection, modeSection)
                            handled = true
                        }
                    }
                }

                handled
            }


        14 -> {
                val fragment = first as EpgFragment
                val request = second as PlaybackParams
                var handled = false

                if (event!!.action == 0) {
                    when (keyCode) {
                        // DPAD_CENTER (23) and ENTER (66) are consumed with no action. LEFT (21)
                        // and RIGHT (22) pass a direction flag of false or true, and
                        // navigateHorizontally's result decides whether they are consumed. Any
                        // other key returns false.
                        23 -> handled = true
                        21 -> handled = fragment.navigateHorizontally(request, false)
                        22 -> handled = fragment.navigateHorizontally(request, true)
                        66 -> handled = true
                    }
                }

                handled
            }

        20 -> {
                val holder = first as GuideChannelViewHolder
                val adapter = second as GuideChannelAdapter
                val fragment = adapter.fragment
                var handled = false

                if (event!!.action == 0) {
                    // If the item is not attached to a RecyclerView, no key is handled.
                    val recyclerView = holder.itemView.parent as? RecyclerView
                    if (recyclerView != null) {
                        when (keyCode) {
                            19 -> {
                                // For UP, the result of navigateChannelGrid is returned as is. A
                                // false result lets the framework's default focus search move
                                // focus up instead.
                                handled = fragment.navigateChannelGrid(
                                    recyclerView,
                                    keyCode,
                                    fragment.channelGridState.focusAnchor
                                )
                            }

                            20 -> {
                                // DOWN is always consumed, whatever navigateChannelGrid returns.
                                // Focus therefore never falls through to the default search below
                                // the grid.
                                fragment.navigateChannelGrid(recyclerView, keyCode, fragment.channelGridState.focusAnchor)
                                handled = true
                            }

                            21 -> {
                                val bindingAdapterPosition = holder.bindingAdapterPosition
                                // An item without a binding position is left to the framework.
                                if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                                    handled = false
                                } else {
                                    val gridLayoutManager =
                                        recyclerView.layoutManager as? GridLayoutManager ?: return false
                                    val columnCount = gridLayoutManager.spanCount
                                    // First column: move focus out to the side menu
                                    if (columnCount > 0 && bindingAdapterPosition % columnCount == 0) {
                                        // The menu view kept on the fragment is tried first, then
                                        // a lookup by id in the fragment's view. If neither is
                                        // focusable, fallbackMenuView is used. handled is true
                                        // only when requestFocus actually succeeds.
                                        var target = fragment.menuChainesView
                                        if (target == null) {
                                            target = fragment.view?.findViewById<View>(
                                                R.id.menuChainesClickable
                                            )
                                        }
                                        handled = if (EpgFragment.isFocusableTarget(target)) {
                                            target?.requestFocus() == true
                                        } else {
                                            fragment.fallbackMenuView()?.requestFocus() == true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                handled
            }

        else -> false
        }
    }
}
