// Kinds of CustomGroupFocusListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import app.core.FocusLock
import app.jalmevan.TaskRunner
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

/**
 * owner is the fragment, target the group view and extra the button list; only type 1 is handled.
 */
class CustomGroupFocusListenerUnbuiltKinds(val owner: Any?, val target: Any?, val extra: Any?, val type: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (type) {
            1 -> { val fragment: EpgFragment = owner as EpgFragment
                val targetView: View = target as View
                val buttons: List<*> = extra as List<*>
                val focusLock: FocusLock = fragment.focusLock
                val uiHandler: Handler = fragment.uiHandler
                // While focus is locked, the view is deselected and gives up any focus it gains.
                if (focusLock.isFocusLocked) {
                    view.isSelected = false
                    if (hasFocus) view.clearFocus()
                } else {
                    if (hasFocus) fragment.onFocusEntered()
                    // A delayed task left by an earlier focus change is cancelled before anything
                    // else, so only the latest change acts.
                    fragment.pendingFocusTask?.let { uiHandler.removeCallbacks(it) }
                    fragment.pendingFocusTask = null
                    // The panel handling runs only when no overlay is shown; the lock is checked
                    // again after onFocusEntered.
                    if ((fragment.activeOverlay == null) && !focusLock.isFocusLocked) {
                        val menu: ViewGroup? = fragment.view?.findViewById(R.id.static_menu)
                        // A menu blocking descendant focus skips the panel handling below
                        if (menu?.descendantFocusability != 393216) {
                            val targetHasFocus: Boolean = targetView.hasFocus()
                            // In search mode, focus outside the target view reopens the search
                            // panel.
                            if (fragment.searchMode && !targetHasFocus) {
                                fragment.showSearchPanel()
                                return
                            }
                            // With suppressRefocus set, losing focus while the target also has
                            // none hides the search panel; any other case restores the focus.
                            if (fragment.suppressRefocus) {
                                if (!hasFocus && !targetView.hasFocus()) {
                                    fragment.hideSearchPanel()
                                    return
                                }
                                fragment.restoreFocus()
                                return
                            }
                            val task = TaskRunner(fragment, targetView, buttons, 26)
                            // Gaining focus runs the task at once. Losing focus delays it 50 ms,
                            // so a following focus change can remove it before it runs.
                            if (hasFocus) {
                                task.run()
                                return
                            }
                            fragment.pendingFocusTask = task
                            uiHandler.postDelayed(task, 50L)
                            return
                        }
                    }
                    // This is reached when an overlay is shown, the lock is set or the menu blocks
                    // its descendants; a navigation view then drops any focus it gains.
                    if (hasFocus && EpgFragment.isNavigationId(view.id)) { view.clearFocus() }
                }
            }
        }
    }
}
