/*
 * Wraps fragment actions as a no-argument function, and actionId picks which action runs on
 * invoke. The actions focus the list, cancel a pending update, jump to the selected calendar day
 * or the mode buttons, start a scroll-to-top portal, remember focus before hiding the modes,
 * dismiss the event dialog, or report whether the fragment is resumed with sports enabled. Actions
 * 2, 3 and 6 return false when sports is disabled. Actions 1, 4 and 5 return Unit.
 */
package app.sports

import androidx.recyclerview.widget.LinearLayoutManager
import app.expand.PortalWrap
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

class SportsFragmentAction(
    private val fragment: TvMyWaveSportsFragment,
    private val actionId: Int
) : kotlin.Function0<Any?> {

    override fun invoke(): Any? {
        when (actionId) {
            0 -> {
                return fragment.focusList()
            }
            1 -> {
                fragment.cancelPendingUpdate()
                return Unit
            }
            2 -> {
                if (!fragment.isSportsEnabled()) {
                    return false
                }
                // If the calendar scrolls to the selected day, true is returned. Otherwise the
                // result of showing the modes from the current mode button is returned.
                return if (fragment.calendarControls.scrollToSelectedDay()) {
                    true
                } else {
                    fragment.showModes(fragment.currentModeButton(), true)
                }
            }
            3 -> {
                if (!fragment.isSportsEnabled() || !fragment.isResumed || !fragment.isTabActive) {
                    return false
                }
                // A hidden or empty list has nothing to scroll, so the action reports false.
                if (!fragment.recyclerView.isShown || fragment.adapter.itemCount == 0) {
                    return false
                }
                // A portal already running on the list counts as handled and is not restarted.
                if (PortalWrap.isRunning(fragment.recyclerView)) {
                    return true
                }
                val layoutManager = fragment.recyclerView.layoutManager as? LinearLayoutManager
                val focusedRowInfo = fragment.captureFocusState()
                // With row 0 focused and fully visible, the list is already at the top, so true is
                // returned without scrolling.
                if (focusedRowInfo != null &&
                    focusedRowInfo.position == 0 &&
                    layoutManager != null &&
                    layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                ) {
                    return true
                }
                // Scroll targets, the pending request, focus tracking, pending updates and any
                // running scroll are all cleared before the portal starts. The modes are hidden
                // with false.
                val scrollController = fragment.scrollController
                scrollController.cancel()
                scrollController.topTarget = null
                scrollController.fallbackTarget = null
                scrollController.pendingRequest = null
                fragment.focusTracker.reset()
                fragment.cancelPendingUpdate()
                fragment.hideModes(false)
                fragment.recyclerView.stopScroll()
                return PortalWrap.startPortal(fragment.recyclerView)
            }
            4 -> {
                if (fragment.isSportsEnabled()) {
                    val scrollController = fragment.scrollController
                    val recyclerView = fragment.recyclerView
                    // The focused row is remembered only when no scroll is running or pending. If
                    // no target is found, the previous fallbackTarget is kept.
                    if (scrollController.topTarget == null && !scrollController.running) {
                        scrollController.fallbackTarget =
                            scrollController.findFocusTarget(recyclerView.findFocus(), recyclerView) ?: scrollController.fallbackTarget
                    }
                    val rootView = fragment.rootView
                    // The modes are hidden only while the root view exists and is active.
                    if (rootView != null && fragment.isViewActive(rootView)) {
                        fragment.hideModes(true)
                    }
                }
                return Unit
            }
            5 -> {
                // The showing flag is cleared before the dialog, if any, is dismissed.
                fragment.eventDialogShowing = false
                fragment.eventDetailsDialog?.dismiss()
                return Unit
            }
            6 -> {
                return fragment.isResumed && fragment.isSportsEnabled()
            }
            else -> {
                // The search field gets focus if the search layout is shown. Otherwise the modes
                // are shown.
                return if (fragment.searchLayout.isShown) {
                    fragment.searchEdit.requestFocus()
                } else {
                    fragment.showModes(fragment.currentModeButton(), true)
                }
            }
        }
    }
}
