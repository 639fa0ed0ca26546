/*
 * Handles global focus changes for many kinds of screen objects by casting target according to
 * kind and running that kind's branch. Kinds 1 to 9 each have their own case, and any other value
 * treats target as a SubtitleAppearanceController. Most branches first find out whether newFocus
 * lies inside a particular container by walking up its parent chain, and then update flags,
 * pending views or scheduled work on the target. No state is shared between branches. Each
 * listener instance serves exactly one target for its whole lifetime.
 */
package app.focus

import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.KeyEvent
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.core.FocusAttachListener
import app.epg3.ChannelRowHolder
import app.epg3.GuideScheduleUtils
import app.epg3.ProgramGuideKeyListener
import app.expand.DpadNavigator
import app.expand.FocusKeyHandler
import app.grid.RowGridOverlay
import app.settings.panel.FocusScrollTask
import app.settings.panel.SettingsSectionsPanel
import app.subtitle.SubtitleAppearanceController
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideItemView

/**
 * kind fixes the branch and the cast for this instance; kind 0 and any value above 9 fall to the
 * subtitle case.
 */
class FocusChangeDispatcher(
    private val target: Any,
    private val kind: Int,
) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(
        oldFocus: View?,
        newFocus: View?,
    ) {
        when (kind) {
            1 -> {
                val overlay = target as RowGridOverlay
                val contentView = overlay.root
                if (overlay.visible && contentView.visibility == View.VISIBLE && contentView.hasWindowFocus()) {
                    // A null newFocus skips the ancestor check and goes straight to restoreFocus.
                    // Focus on the root or anywhere inside it returns early, so only focus that
                    // leaves the overlay is pulled back.
                    if (newFocus != null) {
                        if (contentView === newFocus) {
                            return
                        }
                        var parent: ViewParent? = newFocus.parent
                        while (parent is View) {
                            if (parent === contentView) {
                                return
                            }
                            parent = parent.parent
                        }
                    }
                    overlay.restoreFocus()
                }
            }

            2 -> {
                val fragment = target as MyWaveFragment
                // Focus that lands outside the tabs resyncs the selected type.
                if (!MyWaveFragment.isDescendantOf(fragment.tabsView, newFocus)) {
                    fragment.syncSelectedType()
                }
                val focusInHero = MyWaveFragment.isDescendantOf(fragment.heroContainer, newFocus)
                // pendingAutoAdvance stores whether focus was last inside the hero, so this block
                // runs only when focus crosses the hero boundary. On entering the hero with
                // pauseOnHeroFocus on, auto advance is cancelled. On leaving the hero, or entering
                // it with the feature off, auto advance is scheduled.
                if (fragment.pendingAutoAdvance != focusInHero) {
                    fragment.pendingAutoAdvance = focusInHero
                    if (!focusInHero || !fragment.features.pauseOnHeroFocus) {
                        fragment.scheduleAutoAdvance()
                    } else {
                        fragment.cancelAutoAdvance()
                    }
                }
            }

            3 -> {
                val listener = target as ProgramGuideKeyListener
                // While a long press is active, focus on the grid or inside it keeps the long
                // press. Focus anywhere else, or null focus, calls resetLongPress.
                if (listener.longPressActive) {
                    var current: View? = newFocus
                    while (current != null) {
                        if (current === listener.grid) {
                            return
                        }
                        current = current.parent as? View
                    }
                    listener.resetLongPress()
                }
            }

            4 -> {
                val grid = target as ProgramGuideGridView<*>
                val focusLockCheck = grid.pagingCondition
                // pagingCondition is an optional predicate; when it is set and returns false,
                // paging state is reset before any other handling.
                if (focusLockCheck != null && !focusLockCheck()) {
                    grid.resetPagingState()
                }
                // While focus is locked for paging, focus landing on the grid itself is accepted
                // without updating any state.
                if (grid.focusLockedForPaging && newFocus === grid) {
                    grid.pendingFocusView = null
                    return
                }
                // updateFocusState is skipped for the view the grid itself was waiting to focus;
                // pendingFocusView is cleared in both cases.
                if (newFocus !== grid.pendingFocusView) {
                    grid.updateFocusState(newFocus)
                }
                grid.pendingFocusView = null
                if (newFocus != null) {
                    var parent: ViewParent? = newFocus.parent
                    // For focus inside the grid, the view is remembered as lastFocusedItemView.
                    // For program item views, the adapter position is stored unless it is -1 (no
                    // position).
                    while (parent != null) {
                        if (parent === grid) {
                            grid.lastFocusedItemView = newFocus
                            val isItemView = newFocus is ProgramGuideItemView<*>
                            if (isItemView) {
                                grid.findContainingItemView(newFocus)?.let { itemView ->
                                    val position = (itemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                                    if (position != -1) {
                                        grid.storeTargetProgramId(position)
                                    }
                                }
                            }
                            if (isItemView) {
                                val anchor = grid.anchorView
                                // The selection listener hears about the schedule only when no
                                // anchor is set or the anchor is this view; the schedule is also
                                // kept in GuideScheduleUtils.pendingSchedule. anchorView is
                                // cleared after every focus change inside the grid.
                                if (anchor == null || anchor == newFocus) {
                                    val schedule = (newFocus as ProgramGuideItemView<*>).schedule
                                    val listener = grid.scheduleSelectionListener
                                    if (listener != null) {
                                        (listener as ProgramGuideFragment<*>).onScheduleSelected(schedule)
                                    }
                                    GuideScheduleUtils.pendingSchedule = schedule
                                }
                            }
                            grid.anchorView = null
                            return
                        }
                        parent = parent.parent
                    }
                }
                // Focus outside the grid, or null focus, does one of two things. With a paging
                // target pending, the grid takes focus back and runs a paging step. Otherwise the
                // listener receives a null schedule.
                if (grid.pendingPagingTarget != null) {
                    grid.requestFocus()
                    grid.runPagingStep()
                } else {
                    val listener = grid.scheduleSelectionListener
                    if (listener != null) {
                        (listener as ProgramGuideFragment<*>).onScheduleSelected(null)
                    }
                }
            }

            5 -> {
                val layout = target as ChannelRowHolder
                var current: View? = newFocus
                var inside = false
                // Reaching rowGrid while walking up sets inside. Reaching container first ends the
                // walk with inside false, so focus in another row's grid further up does not
                // count.
                while (current != null) {
                    when (current) {
                        layout.rowGrid -> {
                            inside = true
                            break
                        }
                        layout.container -> break
                    }
                    current = current.parent as? View
                }
                layout.dimmed = inside
                // isSelected equals !selected && (inside || hovered). For example, selected=false,
                // inside=false and hovered=true gives !(false || false) = true, while
                // selected=true always gives false.
                layout.channelName.isSelected = !(layout.selected || !inside && !layout.hovered)
                layout.updateBackground()
            }

            6 -> {
                val panel = target as SettingsSectionsPanel
                val rootForFocus = panel.rootView
                // Nothing is done after release, while suppressed, or when newFocus is null or the
                // same view as before.
                if (!panel.released && !panel.suppressed) {
                    val focus = newFocus
                    if (focus != null && focus !== oldFocus) {
                        // Focus inside the options area is mapped to a focusable target. The
                        // previously selected section row is then redrawn and the target becomes
                        // the panel's focus target.
                        if (panel.isInOptions(focus)) {
                            val target = panel.findFocusableIn(focus)
                            if (target != null) {
                                panel.sectionsAdapter.notifyItemChanged(panel.selectedIndex)
                                panel.setFocusTarget(target, true)
                                // Reaching the awaited pendingFocusView posts a scroll task with
                                // 2, and only when selectedIndex is within sections. Any other
                                // target posts one with 1 and no index check. Each post takes a
                                // fresh focusRequestId.
                                if (target === panel.pendingFocusView) {
                                    panel.pendingFocusView = null
                                    if (rootForFocus is ScrollView && SettingsSectionsPanel.isDescendantOf(target, rootForFocus)) {
                                        val index = panel.selectedIndex
                                        if (index >= 0 && index < panel.sections.size) {
                                            val id = ++panel.focusRequestId
                                            target.post(FocusScrollTask(panel, target, id, 2))
                                        }
                                    }
                                } else {
                                    panel.pendingFocusView = null
                                    if (rootForFocus is ScrollView && SettingsSectionsPanel.isDescendantOf(target, rootForFocus)) {
                                        val id = ++panel.focusRequestId
                                        target.post(FocusScrollTask(panel, target, id, 1))
                                    }
                                }
                            }
                        } else {
                            // Focus outside the options drops any view the panel was waiting to
                            // focus.
                            panel.pendingFocusView = null
                        }
                    }
                }
            }

            7 -> {
                val callback = target as FocusAttachListener
                // newFocus is forwarded only while attached is false, an observer is set and the
                // view is attached to a window.
                if (!callback.attached && callback.observer != null && callback.view.isAttachedToWindow) {
                    callback.callback.invoke(newFocus)
                }
            }

            8 -> {
                val navigator = target as DpadNavigator
                // When navigation is not possible, navigator state is reset and no edge key is
                // recorded.
                if (!navigator.canNavigate()) {
                    navigator.reset()
                    return
                }
                val recyclerView = navigator.recyclerView
                val focusedView = recyclerView.findFocus()
                // position becomes -1 when nothing in the recycler has focus or the focused view
                // is not inside an item.
                val itemView = focusedView?.let { recyclerView.findContainingItemView(it) }
                val position =
                    if (itemView != null) {
                        (itemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                    } else {
                        -1
                    }
                // A -1 position during an active key repeat is ignored rather than recorded.
                if (position == -1 && navigator.keyRepeatState.isActive()) {
                    return
                }
                navigator.recordEdgeKey(position)
            }

            9 -> {
                val handler = target as FocusKeyHandler
                val host = handler.focusHost
                val focused = handler.anchorView.findFocus()
                // This block runs when something under anchorView has focus, or when no key is
                // held and no scroll is pending (lastScrolledPosition -1); otherwise the event is
                // ignored.
                if (focused != null || !handler.keyHeld && handler.lastScrolledPosition == -1) {
                    if (handler.isActive() && handler.isInRecycler(focused)) {
                        val recyclerView = host.getRecyclerView()
                        val focusedView = recyclerView?.findFocus()
                        val itemView = focusedView?.let { recyclerView?.findContainingItemView(it) }
                        val position =
                            if (itemView != null) {
                                (itemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                            } else {
                                -1
                            }
                        // Arriving at the position of the last scheduled scroll clears it back to
                        // -1.
                        if (position == handler.lastScrolledPosition) {
                            handler.lastScrolledPosition = -1
                        }
                        // A held key, or lastKeyCode 0 (no key recorded), ends handling here
                        // without cancelling the scroll.
                        if (handler.keyHeld || handler.lastKeyCode == 0) {
                            return
                        }
                        // DPAD_UP onto a usable view schedules a scroll to the last item index.
                        if (handler.lastKeyCode == KeyEvent.KEYCODE_DPAD_UP && handler.isUsable(focused)) {
                            handler.scheduleScrollTo(handler.getLastItemIndex())
                            return
                        }
                        var hasFocusableChild = false
                        // When canMoveFocus allows the last key, DPAD_DOWN schedules a scroll to
                        // index 0. Any other key scrolls to the last item unless the host's
                        // focused view is shown, enabled and focusable.
                        if (handler.canMoveFocus(handler.lastKeyCode)) {
                            if (handler.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                handler.scheduleScrollTo(if (handler.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) 0 else handler.getLastItemIndex())
                                return
                            }
                            val fallbackView = host.getFocusedView()
                            if (fallbackView != null &&
                                fallbackView.isShown &&
                                fallbackView.isEnabled &&
                                fallbackView.isFocusable
                            ) {
                                hasFocusableChild = true
                            }
                            if (!hasFocusableChild) {
                                handler.scheduleScrollTo(if (handler.lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) 0 else handler.getLastItemIndex())
                                return
                            }
                        }
                        // All remaining cases in the recycler cancel any pending scroll.
                        handler.cancelPendingScroll()
                        return
                    }
                    // Focus outside the recycler, or an inactive handler, resets the handler.
                    handler.reset()
                }
            }

            else -> {
                val controller = target as SubtitleAppearanceController
                // Moving focus onto previewStage from another view saves that view as focusTarget;
                // focus arriving from nowhere or from previewStage itself leaves focusTarget
                // unchanged.
                if (newFocus === controller.previewStage &&
                    oldFocus != null &&
                    oldFocus !== controller.previewStage
                ) {
                    controller.focusTarget = oldFocus
                }
            }
        }
    }
}
