/*
 * Handles keys for the activity's edit field in one of two modes. The two public constructors take
 * the same arguments in a different order, and that order alone selects the mode. Mode 0 sends
 * back keys to the activity. On key down, up moves focus to a group action button, down moves
 * focus to the content list, and confirm keys open the keyboard. Mode 1 handles only back keys and
 * confirm keys; it focuses the field and opens the keyboard. Every other key returns false, so the
 * view's default handling still runs.
 */
package app.callbacks2

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class CustomGroupKeyListener private constructor(val type: Int, val editText: EditText?, val activity: CustomGroupManagementActivity) : View.OnKeyListener {
    /**
     * Passing (activity, editText) selects mode 0, and passing (editText, activity) selects mode
     * 1.
     */
    constructor(activity: CustomGroupManagementActivity, editText: EditText?) : this(0, editText, activity)
    constructor(editText: EditText?, activity: CustomGroupManagementActivity) : this(1, editText, activity)

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        var handled: Boolean = false
        when (type) {
            0 -> {
                when {
                    CustomGroupManagementActivity.isBackKey(keyCode) -> {
                        handled = activity.onBackKey(editText!!, event)
                    }
                    event.action == KeyEvent.ACTION_DOWN -> {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // Focus goes to the first button that is both enabled and focusable.
                            // Example: if rename is disabled and delete is focusable, delete gets
                            // focus. If none qualifies, nothing moves, but the event is still
                            // consumed.
                            listOf(
                                activity.renameGroupButton,
                                activity.deleteGroupButton,
                                activity.editPaletteButton
                            ).firstOrNull({ it.isEnabled && it.isFocusable })?.requestFocus()
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            activity.contentRecycler.requestFocus()
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                                activity.showKeyboard(editText!!)
                            } else {
                                // Unlisted keys on key down are left unhandled. Non-back key-up
                                // events also fall through to false.
                                return false
                            }
                        }
                        handled = true
                    }
                }
            }
            else -> {
                handled = if (editText != null && CustomGroupManagementActivity.isBackKey(keyCode)) {
                    activity.onBackKey(editText, event)
                } else { if (event.action == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                            if (editText != null) {
                                editText.requestFocus()
                                activity.showKeyboard(editText)
                            }
                            // The confirm key is consumed even when editText is null, although
                            // nothing is focused then.
                            return true
                        }
                        false
                    } else { false }
                }
            }
        }
        return handled
    }
}
