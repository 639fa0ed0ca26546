/*
 * Drawer listener that moves focus as a side drawer opens and closes, for either the guide
 * fragment (kind 0) or the films activity (any other kind). While the drawer is dragging or
 * settling, its children are kept from taking focus, and once it is idle they may take focus
 * again. When the drawer is idle and open, the guide focuses a pending or remembered channel group
 * and the films screen posts a scroll. When it is idle and closed, focus returns to the content.
 * Slide and the private view callbacks do nothing.
 */
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import kotlin.math.max
import androidx.drawerlayout.widget.DrawerLayout

/**
 * kind must match target's type: 0 needs an EpgFragment and any other value needs a FilmsActivity,
 * because each callback casts target by kind.
 */
class PanelCallback(
    private val target: Any,
    private val kind: Int
) : DrawerLayout.DrawerListener {

    override fun onDrawerClosed(panel: View) {
        if (kind == 0) {
            (target as EpgFragment).focusScheduler.cancelPending()
        }
    }

    override fun onDrawerOpened(panel: View) {
        if (kind == 0) {
            val epg = target as EpgFragment
            epg.setDrawerActive(false)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
        if (kind == 0) {
            val epg = target as EpgFragment
            if (!epg.isAdded) return

            when (newState) {
                0 -> {
                    // Idle again: children may take focus
                    epg.requireDrawer().setDescendantFocusability(262144)
                    if (epg.requireDrawer().isOpen()) {
                        // -1 means no pending position; the selected group's adapter position is
                        // used instead, and 0 if there is no adapter, no selected group (-1L), or
                        // positionOf returns -1.
                        var selectedIndex = epg.pendingGroupPosition
                        if (selectedIndex == -1) {
                            val adapter = epg.channelGroupAdapter
                            val groupId = epg.selectedGroupId
                            selectedIndex = if (adapter != null && groupId != -1L) {
                                adapter.positionOf(groupId).takeIf { it != -1 } ?: 0
                            } else {
                                0
                            }
                        }

                        if (epg.isAdded && epg.channelGroupAdapter != null && epg.channelGroupView != null && epg.requireDrawer().isOpen()) {
                            // Clamps the index to the adapter, so with 5 items an index of 7
                            // becomes 0.
                            val targetIndex = if (selectedIndex >= 0 && selectedIndex < epg.channelGroupAdapter.itemCount) selectedIndex else 0

                            epg.focusScheduler.focusWhenReady(
                                epg.recyclerViewChannelGroups,
                                ChannelGroupSelectTask(epg, targetIndex, 4),
                                { _: Boolean -> },
                            )
                        }
                        // Cleared after each open-idle pass so the next open falls back to the
                        // selected group.
                        epg.pendingGroupPosition = -1
                    } else {
                        epg.restoreContentFocus()
                        if (epg.restoreFocusPending) epg.restoreFocusPending = false
                    }
                }
                1, 2 -> {
                    // Dragging or settling: keep focus out of the children
                    epg.requireDrawer().setDescendantFocusability(393216)
                }
            }
        } else {
            val film = target as FilmsActivity
            when (newState) {
                0 -> {
                    film.drawerLayout.setDescendantFocusability(262144)
                    if (film.drawerLayout.isOpen()) {
                        val pos = film.columnCount
                        if (film.contentRecyclerView != null && film.drawerLayout.isOpen()) {
                            // columnCount serves as the scroll target here; max turns its reset
                            // value of -1 into 0.
                            val targetPos = max(0, pos)
                            film.contentRecyclerView?.post(ScrollTask(film, targetPos, 2))
                        }
                        film.columnCount = -1
                    } else {
                        film.focusFirstItem()
                    }
                }
                1, 2 -> {
                    film.drawerLayout.setDescendantFocusability(393216)
                }
            }
        }
    }

    override fun onDrawerSlide(panel: View, offset: Float) {
    }

    private fun onViewReleased(view: View) {
    }

    private fun onViewCaptured(view: View) {
    }

    private fun onViewDragged(view: View, deltaX: Float) {
    }
}
