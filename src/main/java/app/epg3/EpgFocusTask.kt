/*
 * Restores focus or selection in an EpgFragment only while the token the task was made with is
 * still current, so a task posted earlier does nothing once a newer token exists. Kind adds
 * further conditions, and any kind other than 4, 5, 7 or 9 does nothing.
 */
package app.epg3

import androidx.recyclerview.widget.GridLayoutManager
import app.playlist.ValueHolder
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class EpgFocusTask(
    private val kind: Int,
    private val token: Long,
    private val fragment: EpgFragment
) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                if (fragment.isCurrentToken(token) && !fragment.focusLocked) {
                    fragment.restoreDefaultFocus()
                }
            }

            // Kind 5 also waits until no popup is open and input is not blocked.
            5 -> if (fragment.isCurrentToken(token) && fragment.activePopup == null && !fragment.isInputBlocked()) {
                fragment.restoreDefaultFocus()
            }

            7 -> if (fragment.isCurrentToken(token)) {
                fragment.restoreDefaultFocus()
            }

            9 -> if (fragment.restoreSelectionPending && fragment.isCurrentToken(token)) {
                fragment.restoreSelection()
            }

        }
    }
}
