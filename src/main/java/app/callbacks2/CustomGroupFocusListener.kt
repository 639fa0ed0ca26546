package app.callbacks2

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.core.FocusLock
import app.epg3.GlobalSearchViewHolder
import app.epg3.SearchResultAdapter2
import app.jalmevan.TaskRunner
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * owner, target and extra are cast by type, so each type must be built with matching argument
 * classes.
 */
class CustomGroupFocusListener(val owner: Any?, val target: Any?, val extra: Any?, val type: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (type) {
            0 -> { val activity: CustomGroupManagementActivity = owner as CustomGroupManagementActivity
                    val editText: EditText? = target as EditText?
                    val delayRef: Ref.ObjectRef<Runnable?> = extra as Ref.ObjectRef<Runnable?>
                    activity.searchView.isActivated = hasFocus
                    // Gaining focus hides the cursor. Losing it cancels any earlier task and
                    // schedules a new ViewFocusTask after 120 ms.
                    when (hasFocus) { true -> { if (editText!= null) editText.setCursorVisible(false) }
                        false -> { if (editText != null) {
                                val obj: Runnable? = delayRef.element
                                if (obj != null) {
                                    editText.removeCallbacks(obj)
                                }
                                val task: ViewFocusTask = ViewFocusTask(editText, activity, 0)
                                delayRef.element = task
                                editText.postDelayed(task, 120L)
                            }
                        }
                    }
            }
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
                    // A pending delayed task is cancelled on every change, so only the latest
                    // change can act.
                    fragment.pendingFocusTask?.let { uiHandler.removeCallbacks(it) }
                    fragment.pendingFocusTask = null
                    // The lock is checked again after onFocusEntered has run.
                    if ((fragment.activeOverlay == null) && !focusLock.isFocusLocked) {
                        val menu: ViewGroup? = fragment.view?.findViewById(R.id.static_menu)
                        // A menu blocking descendant focus skips the panel handling below
                        if (menu?.descendantFocusability != 393216) {
                            val targetHasFocus: Boolean = targetView.hasFocus()
                            // Every branch below returns, so the navigation check at the end runs
                            // only with an overlay open, a locked focus or a blocking menu.
                            if (fragment.searchMode && !targetHasFocus) {
                                fragment.showSearchPanel()
                                return
                            }
                            if (fragment.suppressRefocus) {
                                if (!hasFocus && !targetView.hasFocus()) {
                                    fragment.hideSearchPanel()
                                    return
                                }
                                fragment.restoreFocus()
                                return
                            }
                            val task = TaskRunner(fragment, targetView, buttons, 26)
                            // Gaining focus runs the task at once. Losing it defers the task by 50
                            // ms, so a following focus change can cancel it above.
                            if (hasFocus) {
                                task.run()
                                return
                            }
                            fragment.pendingFocusTask = task
                            uiHandler.postDelayed(task, 50L)
                            return
                        }
                    }
                    // A navigation view that gains focus here gives it up.
                    if (hasFocus && EpgFragment.isNavigationId(view.id)) { view.clearFocus() }
                }
            }
            else -> { val adapter: SearchResultAdapter2 = owner as SearchResultAdapter2
                val holder: GlobalSearchViewHolder = target as GlobalSearchViewHolder
                // Holders show the scale and overlay only while focused, then pass extra and the
                // new state to the fragment.
                holder.focusScaler.updateFocus(hasFocus, true)
                holder.titleView.isSelected = hasFocus
                holder.focusOverlayView.visibility = if (hasFocus) 0 else 8
                adapter.fragment.onFocusChanged(view, extra, hasFocus)
            }
        }
    }
}
