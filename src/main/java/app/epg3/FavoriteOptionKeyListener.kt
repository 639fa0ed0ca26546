package app.epg3

import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow

/**
 * Key listener of the two rows of the favourite options popup. Each row gets the other row:
 * kind 0 sits on the delete row (top) and moves down to it, kind 1 sits on the reorder row and
 * moves up to it. Other keys are left to the popup.
 */
class FavoriteOptionKeyListener(
    val other: View?,
    val popup: PopupWindow,
    val kind: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN || !popup.isShowing) return false
        val towardOther = if (kind == 0) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_UP
        if (keyCode != towardOther) return false
        val target = other ?: return false
        if (target.visibility != View.VISIBLE || !target.isFocusable) return false
        return target.requestFocus()
    }
}
