/*
 * Moves focus between the sports screen's controls with the D-pad, and the case id picks which
 * control's rules apply. Cases 0 to 2 act only on key-down: up goes to the sports tab, down to
 * focusBelowModes, and left or right go to a neighbouring button chosen by which buttons are
 * shown. Case 3 holds keys while the list's wrap tag is set, and every other id handles the
 * calendar.
 */
package app.sports

import android.view.KeyEvent
import android.view.View
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

class SportsKeyListener(
    private val fragment: TvMyWaveSportsFragment,
    private val caseId: Int
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // caseId is fixed per instance; 0, 1, 2 and 3 have their own branches, and any other value
        // takes the calendar branch.
        return when (caseId) {
            0 -> {
                // Returning false for key-up and other actions leaves them to the view's normal
                // handling.
                if (event?.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        fragment.requestSportsTabFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        fragment.focusBelowModes()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left goes to the search toggle while it is shown, otherwise to
                        // firstFilterButton().
                        if (fragment.toggleSearchButton.isShown) fragment.toggleSearchButton.requestFocus() else fragment.firstFilterButton().requestFocus()
                        true
                    }
                    // Right is consumed without moving focus, so focus stays on this control.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    else -> false
                }
            }
            1 -> {
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        fragment.requestSportsTabFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        fragment.focusBelowModes()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        fragment.followsButton.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Right goes to the first shown of the date button and the search toggle,
                        // else to the settings button.
                        if (fragment.dateButton.isShown) {
                            fragment.dateButton.requestFocus()
                        } else if (fragment.toggleSearchButton.isShown) {
                            fragment.toggleSearchButton.requestFocus()
                        } else {
                            fragment.settingsButton.requestFocus()
                        }
                        true
                    }
                    else -> false
                }
            }
            2 -> {
                if (event!!.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        fragment.requestSportsTabFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        fragment.focusBelowModes()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left prefers the sport button and falls back to the follows button when
                        // it is hidden.
                        if (fragment.sportButton.isShown) fragment.sportButton.requestFocus() else fragment.followsButton.requestFocus()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (fragment.toggleSearchButton.isShown) fragment.toggleSearchButton.requestFocus() else fragment.settingsButton.requestFocus()
                        true
                    }
                    else -> false
                }
            }
            3 -> {
                // The action is not checked here: while the tag is true, every key except Back is
                // consumed, both down and up; when it is not true, nothing is consumed.
                val running = fragment.recyclerView.getTag(R.id.tag_portal_wrap_running) == true
                running && keyCode != KeyEvent.KEYCODE_BACK
            }
            else -> {
                // Up on key-down reopens the modes for the current mode button, and the result of
                // showModes is returned.
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    fragment.showModes(fragment.currentModeButton(), true)
                } else {
                    if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Scrolling to the selected day is tried first; focusList runs only
                        // when that returns false. Down is consumed if either succeeds.
                        if (!(fragment.calendarControls.scrollToSelectedDay() || fragment.focusList())) {
                            false
                        } else {
                            true
                        }
                    } else {
                        false
                    }
                }
            }
        }
    }
}
