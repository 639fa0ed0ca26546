/*
 * One editor-action listener serves several screens. The kind number picks a branch that casts
 * target to that screen's type and reacts to IME actions or hardware Enter keys. Returning true
 * tells the TextView the action is consumed. Some branches act but still return false, so the
 * editor's default handling also runs. The secondary constructor builds kind 3 with a plain View
 * as target.
 */
package app.sports

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.epg3.EpgListScrollTask
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wavetvplayer.R

// Editor action listener shared by several screens; kind selects the screen-specific handling.
class EditorActionHandler(
    val target: Any,
    val kind: Int
) : TextView.OnEditorActionListener {

    companion object {
        /**
         * Key codes that count as Enter for kind 7 and the last branch, tested with `in`.
         */
        private val enterKeys = intArrayOf(
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
            KeyEvent.KEYCODE_SEARCH
        )
    }

    /**
     * The fragment is not stored; only currentView becomes target. Kind 3 therefore calls the
     * fragment class's static helper instead of an instance.
     */
    constructor(fragment: ConnectionMenuSlideFragment, currentView: View) : this(currentView, 3)

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                val target = this.target as TvMyWaveSportsFragment

                // Enter counts only on ACTION_DOWN. A single press sends down then up, so it
                // submits once, and the up event returns false.
                val shouldSearch = actionId == EditorInfo.IME_ACTION_SEARCH || 
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                
                if (shouldSearch) {
                    target.submitSearch(true)
                    return true
                }
                return false
            }
            1 -> {
                val target = this.target as CustomGroupManagementActivity

                // Search or done actions qualify, and so does the key-down of any of the three
                // Enter-like keys.
                val isDonePressed = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || event.keyCode == KeyEvent.KEYCODE_SEARCH))
                
                if (isDonePressed) {
                    // The keyboard is hidden and focus moves to the content list, pulling it away
                    // from the text field.
                    target.hideKeyboard(false, false, v)

                    // Focus moves to the content list so the next D-pad press lands on the list
                    // rather than the text field.
                    val recyclerView = target.contentRecycler

                    recyclerView.requestFocus()
                    return true
                }
                return false
            }
            2 -> {
                val target = this.target as SubscriptionActivity

                // Both the IME path and the Enter key-down submit. Returning false still lets the
                // editor run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    target.submitFireCode()
                } else if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    target.submitFireCode()
                }
                return false
            }
            3 -> {
                val target = this.target as View
                // With a key event, only the Enter key codes matter. Both down and up are
                // consumed, but focus moves only on up, so one press moves it once.
                if (event != null) {
                    val keyCode = event.keyCode
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            ConnectionMenuSlideFragment.moveFocusIfPossible(v, target)
                        }
                        return true
                    }
                } else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Without a key event, only next or done move focus.
                    ConnectionMenuSlideFragment.moveFocusIfPossible(v, target)
                    return true
                }
                return false
            }
            4 -> {
                val target = this.target as EditEpgSourceDialogFragment
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next moves down only when a focusable view exists there. Otherwise it falls
                    // through, and since next is not in the done test, false is returned.
                    val nextFocus = v.focusSearch(View.FOCUS_DOWN)
                    if (nextFocus != null) {
                        target.clearInputFocus(v, false)
                        nextFocus.requestFocus()
                        return true
                    }
                }
                // Done, search or an Enter-like key-down only clears focus from the field and
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || 
                    (event != null && event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || event.keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    target.clearInputFocus(v, false)
                    return true
                }
                return false
            }
            5 -> {
                val target = this.target as AddEditProfileActivity

                // Clears focus for done, go or next, but returns false so the default handling for
                // that action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
                    target.clearInputFocus()
                }
                return false
            }
            6 -> {
                val target = this.target as EditPlaylistActivity

                // Next hides the keyboard and moves to the view below, if any. Done and go only
                // hide the keyboard.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    target.hideKeyboard(v)
                    v.focusSearch(View.FOCUS_DOWN)?.requestFocus()
                    return true
                }
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    target.hideKeyboard(v)
                    return true
                }
                return false
            }
            7 -> {
                val target = this.target as EpgChannelAssignmentEditorFragment

                // Search or an Enter-like key-down hides the keyboard. Only the auto candidate
                // search field then schedules a search.
                val isDone = actionId == EditorInfo.IME_ACTION_SEARCH || 
                        (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode in enterKeys)

                if (isDone) {
                    target.hideKeyboardFor(v, false)
                    if (v.id == R.id.etAutoCandidateSearch) {
                        target.scheduleSearch(true, false)
                    }
                    return true
                }
                
                // Done or next on any field only hides the keyboard, with no search.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    target.hideKeyboardFor(v, false)
                    return true
                }
                return false
            }
            else -> {
                val target = this.target as EpgChannelAssignmentListFragment

                // Unlike kind 7, done here counts as finishing input.
                val isDone = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode in enterKeys)

                if (isDone) {
                    target.hideKeyboardAndFocus(v, false)
                    val list = target.channelList
                    // With channels to show, scrolling is posted from the first visible row. That
                    // row is clamped to 0 because the layout manager returns -1 when nothing is
                    // laid out, and it is 0 when there is no LinearLayoutManager. With no list or
                    // an empty filter, focus goes to the channels mode button instead.
                    if (list != null && target.filteredChannels.isNotEmpty()) {
                        val lm = list.layoutManager as? LinearLayoutManager
                        val first = lm?.findFirstVisibleItemPosition()?.coerceAtLeast(0) ?: 0
                        list.post(EpgListScrollTask(target, list, first, 1))
                    } else {
                        target.channelsModeButton?.requestFocus()
                    }
                    return true
                }
                return false
            }
        }
    }
}
