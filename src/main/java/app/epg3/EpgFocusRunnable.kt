/*
 * Runs one step of a timed focus sequence on the EPG fragment, chosen by mode. Every step first
 * checks that timeMillis still names the current focus request, so a step posted for an older
 * request does nothing.
 */
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class EpgFocusRunnable(val fragment: EpgFragment, val timeMillis: Long, val keepCurrent: Boolean, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                if (fragment.isCurrentFocusRequest(timeMillis)) {
                    fragment.refreshFocus()
                    // Mode 0 chains into the final step 600 ms later with the same request time
                    // and flag; the else branch handles that mode 2 step.
                    fragment.view?.postDelayed(EpgFocusRunnable(fragment, timeMillis, keepCurrent, 2), 600L)
                }
            }
            1 -> {
                if (fragment.isCurrentFocusRequest(timeMillis)) {
                    // For today's date the grid scroll is handed to a task posted 200 ms later;
                    // for other dates only the last focused view is refocused.
                    if (fragment.selectedDate == LocalDate.now()) {
                        val view: View? = fragment.view
                        if (view != null) {
                            view.postDelayed(GridScrollTask(5, timeMillis, fragment), 200L)
                        }
                    } else {
                        fragment.lastFocusedView?.requestFocus()
                    }
                    if (!keepCurrent) {
                        fragment.isFocusPending = false
                    }
                }
            }
            else -> {
                if (fragment.isCurrentFocusRequest(timeMillis)) {
                    fragment.isFocusRestoring = false
                    if (!keepCurrent) {
                        fragment.isFocusPending = false
                    }
                }
            }
        }
    }
}
