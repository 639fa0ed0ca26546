/*
 * Routes key presses from many kinds of list rows, buttons and text fields to focus moves, clicks,
 * callbacks and dialog launches, picking the behaviour by an integer kind given at construction.
 * One instance is set as a view's key listener. onKey switches on kind, casts the two untyped
 * references to the types that kind expects, and returns true only when the key should be consumed
 * so the framework's own focus search does not also run. Most branches act on ACTION_DOWN, while a
 * few act on ACTION_UP so a click or keyboard dismissal happens once per press. Kinds 9, 21 and 23
 * share one edge rule: at the first or last row they hand off to PortalWrap or scroll the holder
 * back into view instead of letting focus leave the list.
 */
package app.ui

import android.content.ContextWrapper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.dispatch.MixedListAdapter
import app.epg3.GroupAdapterHolder
import app.epg3.ChannelInfoHolder
import app.epg3.ChannelNavigatorAdapter
import app.epg3.ChannelViewHolder
import app.epg3.EpgMiniFocusTask
import app.epg3.EpgChannelViewHolder
import app.epg3.EpgMiniAdapter
import app.epg3.MenuRowHolder
import app.epg3.FilmAdapter
import app.epg3.FilmViewHolder
import app.epg3.FocusRunnable
import app.epg3.GlobalSearchViewHolder
import app.epg3.GroupAdapter
import app.epg3.GroupItemViewHolder
import app.epg3.SidebarGroupListAdapter
import app.epg3.RowBinder
import app.epg3.ProgressChannelViewHolder
import app.epg3.RowHolder
import app.epg3.SearchSectionItemAdapter
import app.epg3.AnimatedViewHolder
import app.epg3.SettingsViewHolder
import app.epg3.SidebarItemHolder
import app.epg3.SimpleViewHolder
import app.epg3.SubtitleOptionsAdapter
import app.epg3.TrackDescriptor
import app.epg3.ViewMode
import app.expand.PortalWrap
import app.remote.EpgAction
import app.remote.RemoteAction
import app.sports.BroadcastViewHolder
import app.sports.FocusRequester
import app.sports.FocusTask
import app.sports.OptionsAdapter
import app.sports.PreferenceKeys
import app.sports.TabViewHolder
import app.sports.SportsFragmentAction
import app.ui.adapter.MixedRowAdapter

import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R

/**
 * One key listener class serves every screen; first and second hold the objects a branch needs,
 * and kind decides which casts apply. A mismatch between kind and the stored objects fails with a
 * ClassCastException at the first key press, not at construction.
 */
class KeyEventRouter(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : View.OnKeyListener {

    /**
     * Returns true to consume the key. False lets the view and the framework's default directional
     * focus search handle it. Several branches use the non-null assertion on event, so those throw
     * if called with a null event.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        // Each branch is self-contained and reads only first, second, the view and the event, so
        // adding a kind means adding a branch with its own casts. Any kind value without its own
        // branch falls to the final else, which expects SubtitleOptionsAdapter and
        // TrackDescriptor.
        return when(kind) {
        // Card inside a horizontal row of a sectioned list. LEFT on the first card leaves the row,
        // RIGHT on the last card is blocked, and UP/DOWN move between rows.
        0 -> {
                val holder = first as MyWaveCardViewHolder
                val viewHolder = second as CardAdapter

                // Acts only on key-down, and only while both the card and its enclosing section
                // row are bound to positions. During a rebind either can report NO_POSITION, and
                // then the key falls through unhandled.
                if (event != null && event.action == KeyEvent.ACTION_DOWN &&
                    holder.bindingAdapterPosition != RecyclerView.NO_POSITION &&
                    (viewHolder.listener.owner as MyWaveSectionViewHolder).bindingAdapterPosition != RecyclerView.NO_POSITION
                ) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            MyWaveCardViewHolder.refreshParentAdapter(view)
                            val position = holder.bindingAdapterPosition
                            if (position == RecyclerView.NO_POSITION || position <= 0) {
                                // First card: leave the row towards the section header, the activity or the side menu
                                MyWaveCardViewHolder.navigationGeneration += 1L
                                // The generation counter is bumped for every LEFT on the first
                                // card, but only the initial press goes on. An auto-repeated LEFT
                                // is swallowed, so holding the key cannot carry focus out of the
                                // row and then onward through the menus.
                                if (event.repeatCount > 0) {
                                    return true
                                }
                                val listener = viewHolder.listener
                                if (listener != null) {
                                    // The section's open button comes first. Focus goes there only
                                    // if it is currently shown, so a hidden button falls through
                                    // to the activity and menu lookups below.
                                    val button = (listener.owner as MyWaveSectionViewHolder).openButton
                                    if (button != null && button.isShown) {
                                        button.requestFocus()
                                        return true
                                    }
                                }
                                // Unwraps the context chain until it reaches FilmsActivity or a
                                // context that is not a ContextWrapper. This way the lookup also
                                // works when the view was inflated with a themed or otherwise
                                // wrapped context.
                                var context = view.context
                                while (context is ContextWrapper && context !is FilmsActivity) {
                                    context = context.baseContext
                                }

                                // Outside FilmsActivity, focus goes to the root view's My Wave
                                // menu item, but only if it is shown and focusable. Otherwise
                                // false hands LEFT back to default focus search.
                                if (context !is FilmsActivity) {
                                    val rootView = view.rootView ?: return false
                                    val myWaveMenu = rootView.findViewById<View>(R.id.menuMyWaveClickable)
                                    if (myWaveMenu != null && myWaveMenu.isShown && myWaveMenu.isFocusable) {
                                        myWaveMenu.requestFocus()
                                        return true
                                    }
                                    return false
                                }

                                // Tries the activity's initial focus target first and falls back
                                // to its side menu. The key is consumed either way.
                                if (!context.requestInitialFocus()) {
                                    context.focusSideMenu()
                                }
                                return true
                            }

                            // Moves one card to the left through the adapter's own item lookup
                            // rather than the view at that index. For example, position 3 asks
                            // CardAdapter.itemAt for index 2 and passes that item's key, the sort
                            // and a fresh generation to scrollToAndFocus. If no parent
                            // RecyclerView, CardAdapter or item is found, the branch ends and
                            // false is returned.
                            val previousIndex = position - 1
                            val parent = view.parent as? RecyclerView
                            if (parent != null) {
                                val adapter = parent.adapter
                                if (adapter is CardAdapter) {
                                    val targetItem = CardAdapter.itemAt(adapter, previousIndex)
                                    if (targetItem != null) {
                                        // The prefix increment stores the new generation before
                                        // passing it, so the call receives the same value the
                                        // shared counter now holds.
                                        return holder.scrollToAndFocus(view, parent, adapter, adapter.sort, targetItem.buildKey(), ++MyWaveCardViewHolder.navigationGeneration)
                                    }
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            MyWaveCardViewHolder.refreshParentAdapter(view)
                            val parent = view.parent as? RecyclerView
                            val adapter = parent?.adapter
                            if (adapter != null) {
                                val position = holder.bindingAdapterPosition
                                // On the last card RIGHT is swallowed so focus stays in the row.
                                // With 6 items, position 5 returns true, while position 4 falls
                                // through to false and the default search moves right.
                                if (position != RecyclerView.NO_POSITION && position >= adapter.itemCount - 1) {
                                    return true
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // When shouldAcceptKey returns true the key is consumed without moving
                            // focus. Otherwise moveFocus moves one row down and its result decides
                            // whether the key is consumed.
                            if (MyWaveCardViewHolder.shouldAcceptKey(event)) {
                                return true
                            }
                            return MyWaveCardViewHolder.moveFocus(view, 1, null)
                        }

                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (MyWaveCardViewHolder.shouldAcceptKey(event)) {
                                return true
                            }
                            // Moving up uses direction -1 and also passes the card adapter's
                            // trailerLoader, which the downward move does not.
                            return MyWaveCardViewHolder.moveFocus(view, -1, viewHolder.trailerLoader)
                        }
                    }
                }

                // Reached for other keys, non-down events, unbound holders, and LEFT/RIGHT cases
                // that did not return above.
                false
            }

        // Tab strip row. UP and DOWN are delegated to two stored actions, and LEFT/RIGHT are
        // blocked at the strip's ends.
        1 -> {
                val adapter = first as OptionsAdapter
                val viewHolder = second as TabViewHolder
                var handled = false

                // Only key-down events are routed, and a null event throws here.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // The stored action's result is cast to Boolean and decides whether UP
                            // is consumed.
                            handled = (adapter.ref3 as SportsFragmentAction).invoke() as Boolean
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            val position = viewHolder.bindingAdapterPosition
                            val tabView = viewHolder.tabView
                            // The layout direction is compared with 1 to pick the reading
                            // direction. isForward compares the key with that flag. In this LEFT
                            // branch, (keyCode == RIGHT) is false, so isForward equals the
                            // direction flag: with direction false, LEFT counts as backward, and
                            // with direction true, as forward.
                            val direction = tabView.layoutDirection == 1
                            val isForward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT != direction
                            if (position != RecyclerView.NO_POSITION) {
                                val recyclerView = tabView.parent as? RecyclerView
                                // Consumed while the RecyclerView still has adapter updates
                                // pending, or at the edge in the chosen direction. For example,
                                // with 4 tabs, a forward move from position 3 gives 3 + 1 >= 4, so
                                // it is blocked, and a backward move from position 0 is blocked
                                // too. Otherwise focus search moves to the neighbour tab.
                                handled = recyclerView?.hasPendingAdapterUpdates() == true || if (isForward) position + 1 >= (adapter.ref5 as List<*>).size else position == 0
                            } else {
                                // An unbound holder swallows the key so focus cannot jump while
                                // the row is being rebound.
                                handled = true
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            val position = viewHolder.bindingAdapterPosition
                            val tabView = viewHolder.tabView
                            val direction = tabView.layoutDirection == 1
                            // Here (keyCode == RIGHT) is true, so isForward is the negated
                            // direction flag: with direction false, RIGHT moves forward.
                            val isForward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT != direction
                            handled = if (position != RecyclerView.NO_POSITION) {
                                val recyclerView = tabView.parent as? RecyclerView
                                recyclerView?.hasPendingAdapterUpdates() == true || if (isForward) position + 1 >= (adapter.ref5 as List<*>).size else position == 0
                            } else {
                                true
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // DOWN is delegated to the second stored action, with the same Boolean
                            // cast as UP.
                            handled = (adapter.ref4 as SportsFragmentAction).invoke() as Boolean
                        }
                    }
                }

                handled
            }

        // Broadcast row in a mixed list. Confirm keys click, UP/DOWN are blocked at the list ends,
        // and LEFT asks a focus callback.
        2 -> {
                val holder = first as BroadcastViewHolder
                val adapter = second as MixedListAdapter
                var handled = false

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_BUTTON_A -> {
                        // The click fires only on key-up, and the down event is still consumed.
                        // One press gives exactly one click, and the view's own confirm handling
                        // never runs.
                        if (event != null && event.action == KeyEvent.ACTION_UP) {
                            holder.itemView.performClick()
                        }
                        handled = true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // DOWN on the last item is swallowed so focus stays in the list. The items
                        // list is asserted non-null, so a null list throws.
                        if (event != null && event.action == KeyEvent.ACTION_DOWN && holder.bindingAdapterPosition == adapter.items!!.size - 1) {
                            handled = true
                        }
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                            // The adapter's focusRequester decides whether LEFT is consumed, and
                            // it is asserted non-null.
                            handled = adapter.focusRequester!!.invoke() as Boolean
                        }
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (event != null && event.action == KeyEvent.ACTION_DOWN && holder.bindingAdapterPosition == 0) {
                            // UP from the first row asks the adapter's focusTask. UP from any
                            // other row is left to default focus search.
                            handled = adapter.focusTask!!.invoke() as Boolean
                        }
                    }

                    else -> {
                    }
                }

                handled
            }

        // Selection list where UP/DOWN move the selection through the stored keys object and LEFT
        // calls a supplied lambda.
        3 -> {
                val launcher = first as () -> Boolean
                val adapter = second as PreferenceKeys
                var handled = false

                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // moveSelection's Boolean result is returned as-is, so a refused move
                            // lets default handling see the key.
                            handled = adapter.moveSelection(-1)
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            handled = adapter.moveSelection(1)
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            handled = launcher.invoke()
                        }
                    }
                }

                handled
            }

        // Two fixed neighbours: UP focuses the checkbox and DOWN the second view. The key is
        // consumed only when requestFocus succeeds.
        4 -> {
                val view1 = first as CheckBox
                val view2 = second as View
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            handled = view1.requestFocus()
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            handled = view2.requestFocus()
                        }
                    }
                }

                handled
            }

        // Filter button on the sports screen. UP and DOWN on key-down are consumed regardless of
        // the button.
        5 -> {
                val fragment = first as TvMyWaveSportsFragment
                val button = second as Button
                var handled = false

                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            fragment.requestSportsTabFocus()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            fragment.focusBelowModes()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // LEFT is routed only from forMeButton, to expandButton. On other
                            // buttons it stays unhandled.
                            when (button) {
                                fragment.forMeButton -> {
                                    fragment.expandButton.requestFocus()
                                    handled = true
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            when (button) {
                                fragment.followsButton -> {
                                    // RIGHT from followsButton goes to the first available of:
                                    // sport (must be shown and enabled), date, search toggle, and
                                    // settings last. Only the sport button checks isEnabled, so
                                    // the others are chosen on visibility alone.
                                    when {
                                        fragment.sportButton.isShown && fragment.sportButton.isEnabled -> {
                                            fragment.sportButton.requestFocus()
                                            handled = true
                                        }
                                        fragment.dateButton.isShown -> {
                                            fragment.dateButton.requestFocus()
                                            handled = true
                                        }
                                        fragment.toggleSearchButton.isShown -> {
                                            fragment.toggleSearchButton.requestFocus()
                                            handled = true
                                        }
                                        else -> {
                                            fragment.settingsButton.requestFocus()
                                            handled = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                handled
            }

        // Image button on the sports screen. This is a null-asserting variant with its own
        // LEFT/RIGHT targets.
        6 -> {
                val fragment = first as TvMyWaveSportsFragment
                val button = second as ImageButton
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            fragment.requestSportsTabFocus()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            fragment.focusBelowModes()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            when (button) {
                                fragment.expandButton -> {
                                    // LEFT on the expand button hands navigation to the host
                                    // EpgFragment if one resolves. The key is consumed even when
                                    // no host is found.
                                    val epgFragment = fragment.resolveHost()
                                    if (epgFragment != null) {
                                        (epgFragment as EpgFragment).handleDpadLeft()
                                    }
                                    handled = true
                                }
                                else -> {
                                    // LEFT on any other image button jumps back to the first
                                    // filter button.
                                    fragment.firstFilterButton().requestFocus()
                                    handled = true
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // RIGHT from expand goes to forMeButton, and from any other image
                            // button to settingsButton.
                            val target = when (button) {
                                fragment.expandButton -> fragment.forMeButton
                                else -> fragment.settingsButton
                            }
                            target.requestFocus()
                            handled = true
                        }
                    }
                }

                handled
            }

        // Two fixed neighbours, like kind 4. The key is consumed only if the focus request
        // succeeds.
        7 -> {
                val button = first as Button
                val textView = second as TextView
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            handled = button.requestFocus()
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            handled = textView.requestFocus()
                        }
                    }
                }

                handled
            }

        // Group row in a sidebar list. showPlaceholder gates whether keys are forwarded to the
        // fragment's group list handler.
        8 -> {
                val adapter = first as SidebarGroupListAdapter
                val fragment = adapter.fragment
                val showPlaceholder = adapter.showPlaceholder
                val holder = second as SidebarItemHolder
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            // BACK is forwarded only while showPlaceholder is set. Otherwise it
                            // stays unhandled for the default back handling.
                            handled = showPlaceholder && fragment.handleGroupListKey(keyCode)
                        }

                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER -> {
                            val bindingAdapterPosition = holder.bindingAdapterPosition
                            val rowAt = adapter.itemAt(bindingAdapterPosition)
                            val onSelectionChanged = adapter.onSelectionChanged
                            if (rowAt != null) {
                                val group = rowAt.group
                                if (group != null) {
                                    // A held key selects the group instead of forwarding the key
                                    val heldFor = event.repeatCount == 1 || (event.flags and 128) != 0
                                    // holdUntil(450L) runs before the selection callback so the
                                    // adapter can hold off other input briefly. If showPlaceholder
                                    // or the callback is missing, a held key is ignored, not
                                    // forwarded.
                                    if (heldFor && showPlaceholder && onSelectionChanged != null) {
                                        adapter.holdUntil(450L)
                                        onSelectionChanged.invoke(group)
                                        handled = true
                                    } else if (showPlaceholder) {
                                        handled = fragment.handleGroupListKey(keyCode)
                                    }
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // LEFT always runs the optional refresh callback and is always
                            // consumed.
                            adapter.onRefresh?.invoke()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_UP,
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Returns straight from onKey, so the fragment's answer is the result.
                            if (showPlaceholder) {
                                return fragment.handleGroupListKey(keyCode)
                            }

                            if (fragment.recyclerViewChannelGroups.adapter == null) {
                                return false
                            }

                            // Without placeholder mode, focus is moved by hand one row at a time
                            // so the layout manager's sticky scrolling can be used. A null adapter
                            // returns false above.
                            val focus = fragment.recyclerViewChannelGroups.findFocus()
                            if (focus == null) {
                                // When the list claims focus but no focused child is found, the
                                // first attached row gets focus. The key is consumed either way.
                                if (fragment.recyclerViewChannelGroups.hasFocus()) {
                                    val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
                                    val child0 = layoutManager?.findViewByPosition(0)
                                    child0?.requestFocus()
                                }
                                handled = true
                            } else {
                                val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
                                val linearLayoutManager = layoutManager as? LinearLayoutManager
                                if (linearLayoutManager == null) {
                                    return false
                                }

                                val stickyLayoutManager = linearLayoutManager as? StickyFocusLinearLayoutManager
                                // Uses the layout position of the focused row, so the move follows
                                // what is on screen even while adapter updates are pending. A -1
                                // position returns false.
                                val focusedPosition = (focus.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                                if (focusedPosition == -1) {
                                    return false
                                }

                                val itemCount = fragment.recyclerViewChannelGroups.adapter?.itemCount ?: 0
                                when (keyCode) {
                                    KeyEvent.KEYCODE_DPAD_UP -> {
                                        // Example: focus on row 3 of 10. UP targets row 2. If row
                                        // 2 is not attached, the list scrolls first, with the
                                        // sticky variant when available. The focus request is then
                                        // posted so it runs after that layout pass.
                                        if (focusedPosition > 0) {
                                            val nextPosition = focusedPosition - 1
                                            if (linearLayoutManager.findViewByPosition(nextPosition) == null) {
                                                if (stickyLayoutManager != null) {
                                                    stickyLayoutManager.scrollToPositionSticky(fragment.recyclerViewChannelGroups, nextPosition)
                                                } else {
                                                    linearLayoutManager.scrollToPosition(nextPosition)
                                                }
                                            }
                                            fragment.recyclerViewChannelGroups.post(FocusRunnable(linearLayoutManager, nextPosition, 0))
                                        }
                                        // Consumed even on row 0, so UP cannot leave the list from
                                        // the top row.
                                        handled = true
                                    }

                                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                                        // With 10 rows, DOWN from row 8 targets row 9, and DOWN
                                        // from row 9 moves nothing but is still consumed below.
                                        if (focusedPosition < itemCount - 1) {
                                            val nextPosition = focusedPosition + 1
                                            if (linearLayoutManager.findViewByPosition(nextPosition) == null) {
                                                if (stickyLayoutManager != null) {
                                                    stickyLayoutManager.scrollToPositionSticky(fragment.recyclerViewChannelGroups, nextPosition)
                                                } else {
                                                    linearLayoutManager.scrollToPosition(nextPosition)
                                                }
                                            }
                                            fragment.recyclerViewChannelGroups.post(FocusRunnable(linearLayoutManager, nextPosition, 1))
                                        }
                                        handled = true
                                    }
                                }
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // RIGHT is forwarded like BACK, only while showPlaceholder is set.
                            handled = showPlaceholder && fragment.handleGroupListKey(keyCode)
                        }
                    }
                }

                handled
            }

        // Channel list row. The adapter's own key handling runs first, then the shared edge rule,
        // which hands off to PortalWrap at the ends and re-scrolls at a stale position.
        9 -> {
                val adapter = first as ChannelNavigatorAdapter
                val holder = second as ChannelViewHolder

                if (adapter.onKey(event)) {
                    true
                } else if (event!!.action == KeyEvent.ACTION_DOWN) {
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    when {
                        // DOWN on the last row starts PortalWrap from the top edge, and UP on row
                        // 0 starts it from the end. Both are consumed even when no RecyclerView is
                        // attached.
                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN && bindingAdapterPosition != RecyclerView.NO_POSITION && bindingAdapterPosition == adapter.itemCount - 1 -> {
                            adapter.recyclerView?.let { PortalWrap.startPortal(it) }
                            true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_UP && bindingAdapterPosition == 0 -> {
                            adapter.recyclerView?.let { PortalWrap.startPortalFromEnd(it) }
                            true
                        }

                        // Keys other than up/down, page and channel keys are not handled here.
                        keyCode != KeyEvent.KEYCODE_DPAD_UP &&
                            keyCode != KeyEvent.KEYCODE_DPAD_DOWN &&
                            keyCode != KeyEvent.KEYCODE_PAGE_UP &&
                            keyCode != KeyEvent.KEYCODE_CHANNEL_UP &&
                            keyCode != KeyEvent.KEYCODE_PAGE_DOWN &&
                            keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN -> false

                        // If the list is empty or this holder is unbound, the adapter scrolls to
                        // the holder and the key is consumed. This keeps focus from escaping
                        // during a rebind.
                        adapter.itemCount == 0 ||
                            bindingAdapterPosition == RecyclerView.NO_POSITION -> {
                            adapter.scrollToHolder(holder)
                            true
                        }

                        // DPAD_UP at 0 was already taken above, so this scroll case is reached by
                        // PAGE_UP or CHANNEL_UP on the first row. Higher rows return false so the
                        // default scroll runs.
                        keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                            keyCode == KeyEvent.KEYCODE_PAGE_UP ||
                            keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> {
                            if (bindingAdapterPosition <= 0) {
                                adapter.scrollToHolder(holder)
                                true
                            } else {
                                false
                            }
                        }

                        // Remaining down-type keys. With 5 items, PAGE_DOWN at position 4
                        // re-scrolls and is consumed, while PAGE_DOWN at position 2 returns false.
                        bindingAdapterPosition >= adapter.itemCount - 1 -> {
                            adapter.scrollToHolder(holder)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                } else {
                    // Non-down events that adapter.onKey did not take are left unhandled.
                    false
                }
            }

        // Channel row in the assignment picker. RIGHT moves to the picker's buttons, and UP on the
        // first row returns to its search field.
        10 -> {
                val adapter = first as MixedListAdapter
                val holder = second as EpgChannelViewHolder
                // The picker callback is asserted non-null before any key check, so every event
                // through this kind needs it set.
                val targetTag = adapter.pickerCallback!!
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when {
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            val fragment = targetTag.target as EpgChannelAssignmentCatalogFragment
                            val applyButton = fragment.pickerApplyButton
                            // Apply is tried first, then Cancel, each only if shown, enabled and
                            // focusable. Because of short-circuiting, requestFocus is called only
                            // on a button that passed those checks. If neither takes focus, RIGHT
                            // stays unhandled.
                            if (applyButton != null &&
                                applyButton.isShown &&
                                applyButton.isEnabled &&
                                applyButton.isFocusable &&
                                applyButton.requestFocus()
                            ) {
                                handled = true
                            } else {
                                val cancelButton = fragment.pickerCancelButton
                                if (cancelButton != null &&
                                    cancelButton.isShown &&
                                    cancelButton.isEnabled &&
                                    cancelButton.isFocusable &&
                                    cancelButton.requestFocus()
                                ) {
                                    handled = true
                                }
                            }
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_UP && holder.bindingAdapterPosition == 0 -> {
                            val fragment = targetTag.target as EpgChannelAssignmentCatalogFragment
                            if (fragment.pickerVisible) {
                                val searchField = fragment.pickerSearchInput
                                if (searchField != null) {
                                    // The cursor is hidden before focusing, so the field's
                                    // LEFT/RIGHT handling in kind 12 sees it as not being edited.
                                    searchField.isCursorVisible = false
                                    handled = searchField.requestFocus()
                                }
                            }
                        }
                    }
                }

                handled
            }

        // Radio button in the assignment editor. Any confirm key checks it and moves the
        // fragment's focus to the view.
        11 -> {
                val fragment = first as EpgChannelAssignmentEditorFragment
                val radioButton = second as RadioButton
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                        keyCode == KeyEvent.KEYCODE_SEARCH)
                ) {
                    radioButton.isChecked = true
                    fragment.focusView(view)
                    handled = true
                }

                handled
            }

        // Search field in the assignment list. The visibility of its cursor decides whether
        // LEFT/RIGHT move the caret or leave the field.
        12 -> {
                val fragment = first as EpgChannelAssignmentListFragment
                val editText = second as EditText
                var handled = false

                when {
                    // Back-type keys are consumed on down and acted on at key-up, so the keyboard
                    // is hidden once per press. A null event throws here.
                    keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B -> {
                        if (event!!.action == KeyEvent.ACTION_DOWN) {
                            handled = true
                        } else if (event.action == KeyEvent.ACTION_UP) {
                            fragment.hideKeyboardAndFocus(view, true)
                            handled = true
                        }
                    }

                    event!!.action == KeyEvent.ACTION_DOWN -> {
                        when {
                            // With the cursor hidden, LEFT/RIGHT move to the neighbouring view
                            // found by focusSearch, with the direction picked by the key. The
                            // field itself as a result is ignored. With the cursor visible, the
                            // keys stay unhandled so the caret moves.
                            !editText.isCursorVisible && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) -> {
                                val direction = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 17 else 66
                                val nextFocus = editText.focusSearch(direction)
                                if (nextFocus != null && nextFocus !== editText) {
                                    nextFocus.requestFocus()
                                    handled = true
                                }
                            }

                            keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                                keyCode == KeyEvent.KEYCODE_ENTER ||
                                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                                keyCode == KeyEvent.KEYCODE_SEARCH -> {
                                // Confirm keys focus the field and tell the fragment to focus it,
                                // and are consumed.
                                view.requestFocus()
                                fragment.focusView(view)
                                handled = true
                            }
                        }
                    }
                }

                handled
            }

        // Films screen control. On key-down, RIGHT is blocked when the category is the literal
        // "series", and DOWN asks the activity to restore focus.
        15 -> {
                val activity = first as FilmsActivity
                val category = second as String?
                var handled = false

                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    // The literal comparison is written with the literal first, so a null category
                    // simply fails the match.
                    when {
                        "series" == category && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            handled = true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                            activity.restoreFocus(view)
                            handled = true
                        }
                    }
                }

                handled
            }

        // Group row in a group list, the GroupAdapter counterpart of kind 8. Keys are forwarded to
        // the host activity only while headersEnabled is set.
        16 -> {
                val adapter = first as GroupAdapter
                val holder = second as GroupItemViewHolder
                val listener = adapter.listener
                val host = adapter.hostActivity
                val headersEnabled = adapter.headersEnabled
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER -> {
                            val bindingAdapterPosition = holder.bindingAdapterPosition
                            val rowAt = adapter.rowAt(bindingAdapterPosition)
                            val group = rowAt?.group
                            if (group != null) {
                                // A held key edits the group instead of forwarding the key
                                val isLongPress =
                                    event.repeatCount == 1 || (event.flags and 128) != 0
                                if (isLongPress && headersEnabled) {
                                    // Marks the adapter suspended for 450 ms of uptime before the
                                    // edit callback. A held key does nothing when headers are
                                    // disabled.
                                    adapter.suspendUntil = SystemClock.uptimeMillis() + 450L
                                    listener?.onGroupEdited(group)
                                    handled = true
                                } else {
                                    // A short press is forwarded only with headers enabled, and
                                    // the host's answer decides consumption.
                                    handled = headersEnabled && host.handleKeyCode(keyCode)
                                }
                            }
                        }

                        KeyEvent.KEYCODE_BACK -> {
                            handled = headersEnabled && host.handleKeyCode(keyCode)
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            handled = headersEnabled && host.handleKeyCode(keyCode)
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // LEFT always notifies the listener, if any, and is always consumed.
                            listener?.onDismiss()
                            handled = true
                        }

                        KeyEvent.KEYCODE_DPAD_UP,
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // UP/DOWN go to the host by either of two routes depending on
                            // headersEnabled, and the host's result is returned.
                            handled = if (headersEnabled) {
                                host.handleKeyCode(keyCode)
                            } else {
                                host.handleDpadNavigation(keyCode)
                            }
                        }
                    }
                }

                handled
            }

        // Film grid item. The adapter's item key listener gets the first chance, and the parent
        // activity's grid navigation handles UP/DOWN afterwards.
        17 -> {
                val adapter = first as FilmAdapter
                val holder = second as FilmViewHolder
                var handled = false

                if (event != null) {
                    // Nothing is handled while the holder has no adapter position.
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val keyListener = adapter.itemKeyListener
                        // The item listener gets the position as well as the key. When it returns
                        // true, grid navigation is skipped.
                        if (keyListener != null && keyListener.onKey(view, adapterPosition, keyCode, event)) {
                            handled = true
                        } else if (event.action == KeyEvent.ACTION_DOWN && adapter.layoutMode != 2) {
                            val recyclerView = view.parent as? RecyclerView
                            if (recyclerView != null) {
                                val parentActivity = adapter.parentActivity
                                if (parentActivity != null) {
                                    when (keyCode) {
                                        KeyEvent.KEYCODE_DPAD_UP -> {
                                            // UP is consumed only if the activity reports it
                                            // handled.
                                            handled = parentActivity.handleGridKeyNavigation(recyclerView, keyCode)
                                        }

                                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                                            // DOWN is consumed whatever the activity returns, so
                                            // focus never falls to the default search below the
                                            // grid.
                                            parentActivity.handleGridKeyNavigation(recyclerView, keyCode)
                                            handled = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                handled
            }

        // Global search text field. BACK on key-up runs the typed query, and confirm keys submit
        // when no search view was passed in.
        18 -> {
                val activity = first as GlobalSearchActivity
                val searchView = second as EditText?
                var handled = false

                // The non-null assertion throws on a null event and smart-casts event for the
                // branches below.
                event!!.action

                when {
                    keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                        val query = activity.currentQueryText()
                        // Searches only for queries of at least 3 characters that differ from the
                        // stored current query. For example, "ab" is ignored, and "news" typed
                        // again after a search for "news" does not repeat it. When nothing is
                        // searched, BACK stays unhandled.
                        if (!query.isEmpty() && query.length >= 3 && query != activity.currentQuery) {
                            activity.searchState.record(query)
                            activity.currentQuery = query
                            activity.performSearch(query)
                            handled = true
                        }
                    }

                    // Only reached when the BACK branch did not match. Confirm keys submit only if
                    // no search view was given to this listener.
                    searchView == null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_ENTER) -> {
                        activity.submitSearch()
                        handled = true
                    }
                }

                handled
            }

        // Item in a horizontal search results section. LEFT on the first item jumps to the
        // section's action button, and RIGHT on the last item is blocked.
        19 -> {
                val adapter = first as SearchSectionItemAdapter
                val holder = second as GlobalSearchViewHolder
                var handled = false

                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        when {
                            keyCode == KeyEvent.KEYCODE_DPAD_LEFT && bindingAdapterPosition == 0 -> {
                                // Repeats are swallowed, and the first press is consumed even when
                                // the action button is hidden, so focus never leaves the section
                                // leftwards from item 0.
                                if (event.repeatCount > 0) {
                                    handled = true
                                } else {
                                    val sectionHolder =
                                        adapter.fragment.delegate as AnimatedViewHolder
                                    val actionButton = sectionHolder.actionButton
                                    if (actionButton != null && actionButton.isShown) {
                                        actionButton.requestFocus()
                                    }
                                    handled = true
                                }
                            }

                            // RIGHT on the last item is consumed so focus stays in the section.
                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                                bindingAdapterPosition == adapter.items.size - 1 -> {
                                handled = true
                            }
                        }
                    }
                }

                handled
            }

        // Same edge rule as kind 9, applied to GroupAdapterHolder and SimpleViewHolder.
        21 -> {
                val adapter = first as GroupAdapterHolder
                val holder = second as SimpleViewHolder

                if (adapter.onKey(event)) {
                    true
                } else if (event!!.action == KeyEvent.ACTION_DOWN) {
                    val bindingAdapterPosition = holder.bindingAdapterPosition
                    when {
                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN && bindingAdapterPosition != RecyclerView.NO_POSITION && bindingAdapterPosition == adapter.itemCount - 1 -> {
                            adapter.recyclerView?.let { PortalWrap.startPortal(it) }
                            true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_UP && bindingAdapterPosition == 0 -> {
                            adapter.recyclerView?.let { PortalWrap.startPortalFromEnd(it) }
                            true
                        }

                        keyCode != KeyEvent.KEYCODE_DPAD_UP &&
                            keyCode != KeyEvent.KEYCODE_DPAD_DOWN &&
                            keyCode != KeyEvent.KEYCODE_PAGE_UP &&
                            keyCode != KeyEvent.KEYCODE_CHANNEL_UP &&
                            keyCode != KeyEvent.KEYCODE_PAGE_DOWN &&
                            keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN -> false

                        adapter.itemCount == 0 ||
                            bindingAdapterPosition == RecyclerView.NO_POSITION -> {
                            adapter.scrollToHolder(holder)
                            true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                            keyCode == KeyEvent.KEYCODE_PAGE_UP ||
                            keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> {
                            if (bindingAdapterPosition <= 0) {
                                adapter.scrollToHolder(holder)
                                true
                            } else {
                                false
                            }
                        }

                        bindingAdapterPosition >= adapter.itemCount - 1 -> {
                            adapter.scrollToHolder(holder)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                } else {
                    false
                }
            }

        // All keys for this settings row go to the visibility list fragment along with the
        // holder's position, and the fragment's answer is returned.
        22 -> {
                val adapter = first as MixedRowAdapter
                val holder = second as SettingsViewHolder
                (adapter.primary as GroupVisibilityListFragment).handleKeyEvent(
                        holder.bindingAdapterPosition,
                        event
                    )
                }

        // EPG mini-list rows need press timing across down and up events, handled in the helper
        // below.
        23 -> handleCenterKey(view, keyCode, event)

        // Text scroll area with a button below. DOWN moves to the button only once the scroll view
        // cannot scroll further down, so earlier presses still scroll the text.
        24 -> {
                val scrollView = first as ScrollView
                val button = second as Button
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !scrollView.canScrollVertically(1)) {
                    button.requestFocus()
                    handled = true
                }

                handled
            }

        // Confirm keys on this remote mapping row open the EPG choice dialog for the row's binder.
        25 -> {
                val fragment = first as RemoteControlMappingFragment
                val targetHolder = second as RowBinder
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    fragment.showEpgChoiceDialog(targetHolder)
                    handled = true
                }

                handled
            }

        // Confirm keys on this remote mapping row open the TV choice dialog for the channel
        // holder.
        26 -> {
                val fragment = first as RemoteControlMappingFragment
                val channelHolder = second as ChannelInfoHolder
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    fragment.showTvChoiceDialog(channelHolder)
                    handled = true
                }

                handled
            }

        // Both remote mapping helpers below read the same RemoteControlMappingFragment from first.
        27 -> handleRemoteControlKey(view, keyCode, event)

        28 -> handleSelectionKey(view, keyCode, event)

        else -> {
                // Subtitle or track option. Confirm keys pass the option to the selection
                // listener, and are consumed even when no listener is set.
                val adapter = first as SubtitleOptionsAdapter
                val targetOption = second as TrackDescriptor
                var handled = false

                if (event!!.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    adapter.selectionListener?.attachDrmSession(targetOption)
                    handled = true
                }

        handled
            }
        }
    }

    /**
     * VOD row in the remote mapping screen. Confirm opens the VOD choice dialog, and UP climbs to
     * the nearest focusable target above through a chain of fallbacks.
     */
    private fun handleRemoteControlKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = first as RemoteControlMappingFragment
        val holder = second as RowHolder
        var handled = false

        if (event!!.action == KeyEvent.ACTION_DOWN) {
            when {
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER -> {
                    fragment.showVodChoiceDialog(holder)
                    handled = true
                }

                // Keys other than confirm and UP are left to default handling.
                keyCode != KeyEvent.KEYCODE_DPAD_UP -> {
                    return handled
                }

                else -> {
                    // The first choice is whatever focusSearch finds above the title, as long as
                    // it is another focusable view.
                    val upFocus = holder.titleView.focusSearch(View.FOCUS_UP)
                    if (upFocus != null && upFocus !== holder.titleView && upFocus.isFocusable) {
                        upFocus.requestFocus()
                        handled = true
                    } else if (holder.owner == RemoteAction.SHOW_CONTROLS_PANEL) {
                        val contentEpg = fragment.contentEpg
                        val contentVisible = contentEpg != null && contentEpg.visibility == View.VISIBLE
                        if (contentVisible) {
                            // Walks the EPG actions in reverse declaration order and focuses the
                            // first row with a visible label. That is the lowest visible EPG row,
                            // next above this section. Actions without a row are skipped.
                            for (action in EpgAction.values().reversed()) {
                                val row = fragment.epgRows[action] ?: continue
                                if (row.label.visibility == View.VISIBLE) {
                                    row.label.requestFocus()
                                    handled = true
                                    break
                                }
                            }
                        }

                        // If no EPG row took focus, the EPG header is tried, then the TV player
                        // header. Whichever exists counts as handled, whatever requestFocus
                        // returns.
                        if (!handled) {
                            val epgHeader = fragment.headerEpg
                            if (epgHeader != null) {
                                epgHeader.requestFocus()
                                handled = true
                            } else {
                                val tvHeader = fragment.headerTvPlayer
                                if (tvHeader != null) {
                                    tvHeader.requestFocus()
                                    handled = true
                                }
                            }
                        }
                    }
                }
            }
        }

        return handled
    }

    /**
     * Gesture mapping row. Confirm keys on key-down open the gesture choice dialog, and all other
     * keys stay unhandled.
     */
    private fun handleSelectionKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = first as RemoteControlMappingFragment
        val holder = second as MenuRowHolder

        return if (event!!.action == KeyEvent.ACTION_DOWN &&
            (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            fragment.showGestureChoiceDialog(holder)
            true
        } else {
            false
        }
    }

    /**
     * EPG mini-list row. Confirm keys are timed across down and up events using pendingFocusTask,
     * focusedView and hasPendingFocus on the adapter. Other keys then go through the focus helper
     * and the shared list edge rule. hasPendingFocus set means a long-click has already fired for
     * the current press.
     */
    private fun handleCenterKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        val adapter = first as EpgMiniAdapter
        val holder = second as ProgressChannelViewHolder
        val handler = adapter.mainHandler
        var handled = false

        // Center/Enter: a short press clicks, a held key long-clicks
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            when {
                // A cancelled event resets the adapter's focus state and is consumed, so no click
                // or long-click follows.
                event!!.isCanceled -> {
                    adapter.clearFocusState()
                    handled = true
                }

                event.action == KeyEvent.ACTION_DOWN -> {
                    // The first repeat, or a long-press event, fires one long-click. It sets
                    // hasPendingFocus first so later repeats in the same press do not fire again,
                    // and it cancels the timed task so that task cannot act on this press.
                    if ((event.repeatCount > 0 || event.isLongPress) && !adapter.hasPendingFocus) {
                        adapter.hasPendingFocus = true
                        adapter.pendingFocusTask?.let {
                            handler.removeCallbacks(it)
                            adapter.pendingFocusTask = null
                        }
                        adapter.focusedView = view
                        view.performLongClick()
                        handled = true
                    } else if (event.repeatCount <= 0) {
                        adapter.pendingFocusTask?.let { handler.removeCallbacks(it) }
                        adapter.focusedView = view
                        adapter.hasPendingFocus = false
                        val pendingTask = EpgMiniFocusTask(adapter, 2)
                        adapter.pendingFocusTask = pendingTask
                        handler.postDelayed(
                            pendingTask,
                            ViewConfiguration.getLongPressTimeout().toLong()
                        )
                        handled = true
                    } else {
                        // Further repeats after a long-click are swallowed.
                        handled = true
                    }
                }

                event.action == KeyEvent.ACTION_UP -> {
                    adapter.pendingFocusTask?.let {
                        handler.removeCallbacks(it)
                        adapter.pendingFocusTask = null
                    }
                    // The view recorded at key-down gets the action, falling back to this view,
                    // and the record is cleared for the next press.
                    val actionView = adapter.focusedView ?: view
                    adapter.focusedView = null
                    // After a long-click already fired for this press, the release only resets the
                    // flag. A held key never gives a click as well.
                    if (adapter.hasPendingFocus) {
                        adapter.hasPendingFocus = false
                        handled = true
                    } else {
                        // Otherwise the press length is measured from the event times. If the
                        // timeout were 400 ms, down at 1000 and up at 1300 gives 300 and a click,
                        // while up at 1500 gives 500 and a long-click.
                        val duration = event.eventTime - event.downTime
                        if (duration < ViewConfiguration.getLongPressTimeout()) {
                            adapter.hasPendingFocus = false
                            handled = actionView.performClick()
                        } else {
                            adapter.hasPendingFocus = false
                            actionView.performLongClick()
                            handled = true
                        }
                    }
                }

                else -> {
                    // Other actions on confirm keys are consumed without effect.
                    handled = true
                }
            }
        }

        if (handled) {
            return true
        }

        // Non-confirm keys, and confirm keys that were not handled, go to the focus helper with
        // the resolved position. A hit also clears the adapter's focus state.
        if (adapter.focusHelper.handleChannelKey(adapter.resolveAdapterPosition(holder), event)) {
            adapter.clearFocusState()
            return true
        }

        // From here the shared edge rule of kinds 9 and 21 applies, using the resolved adapter
        // position and sticky scrolling.
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            val bindingAdapterPosition = adapter.resolveAdapterPosition(holder)
            when {
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                    bindingAdapterPosition != RecyclerView.NO_POSITION &&
                    bindingAdapterPosition == adapter.itemCount - 1 -> {
                    adapter.recyclerView?.let { PortalWrap.startPortal(it) }
                    return true
                }

                keyCode == KeyEvent.KEYCODE_DPAD_UP && bindingAdapterPosition == 0 -> {
                    adapter.recyclerView?.let { PortalWrap.startPortalFromEnd(it) }
                    return true
                }

                // handled is false on every path reaching here, so these returns leave the key to
                // default handling.
                keyCode != KeyEvent.KEYCODE_DPAD_UP &&
                    keyCode != KeyEvent.KEYCODE_DPAD_DOWN &&
                    keyCode != KeyEvent.KEYCODE_PAGE_UP &&
                    keyCode != KeyEvent.KEYCODE_CHANNEL_UP &&
                    keyCode != KeyEvent.KEYCODE_PAGE_DOWN &&
                    keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    return handled
                }

                // An empty list or an unresolved position scrolls the holder back into view and
                // consumes the key.
                adapter.itemCount == 0 ||
                    bindingAdapterPosition == RecyclerView.NO_POSITION -> {
                    adapter.scrollStickyToHolder(holder)
                    return true
                }

                // Only PAGE_UP or CHANNEL_UP can reach this on row 0, since DPAD_UP at 0 was taken
                // above.
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_PAGE_UP ||
                    keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> {
                    if (bindingAdapterPosition <= 0) {
                        adapter.scrollStickyToHolder(holder)
                        return true
                    }

                    return handled
                }

                // Remaining down-type keys on the last row re-scroll and are consumed, and on
                // other rows they are left to the default.
                bindingAdapterPosition >= adapter.itemCount - 1 -> {
                    adapter.scrollStickyToHolder(holder)
                    return true
                }

                else -> {
                    return handled
                }
            }
        }

        return handled
    }
}
