package common

import android.view.KeyEvent
import android.view.View

/**
 * Merged key listener of the country filter dialog; kind picks the role of the four values.
 * Kind 3 is the list's listener (focus index, list, top padding, buttons), kind 4 each button's
 * (dialog, list, focus index, top padding); neither body can be read from its call site.
 */
class KeyHandler(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The bodies of kinds 3 and 4 can't be told from DialogShowListener3: the key is left
        // to the view's default handling.
        return false
    }
}
