package common

import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import kotlin.jvm.internal.Ref

/**
 * Merged key listener of the country filter dialog; kind picks the role of the four values.
 * Kind 3 is the list's listener (focus index, list, top padding, buttons): LEFT or RIGHT on any
 * row, or DOWN on the last, leaves the list, remembering the row, for the first shown button.
 * Kind 4 is each button's (dialog, list, focus index, top padding): UP goes back to the list at
 * the remembered row.
 */
class KeyHandler(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val list = second as ListView
        val sideways = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        if (kind == 3 && (sideways || keyCode == KeyEvent.KEYCODE_DPAD_DOWN && list.selectedItemPosition == list.count - 1)) {
            val button = (fourth as List<*>).firstOrNull { (it as View).isShown && it.isFocusable } as View?
            if (button != null) {
                (first as Ref.IntRef).element = list.selectedItemPosition
                return button.requestFocus()
            }
        } else if (kind == 4 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            list.requestFocus()
            list.setSelectionFromTop((third as Ref.IntRef).element, (fourth as Ref.IntRef).element)
            return true
        }
        return false
    }
}
