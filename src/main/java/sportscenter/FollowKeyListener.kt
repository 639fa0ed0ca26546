package sportscenter

import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * Key listener of the event details dialog's follow button (kind 4): down goes to the tab that is
 * shown, the broadcasts tab or the channels tab. The tabs' DetailsKeyListener sends up back here.
 */
class FollowKeyListener(
    private val broadcastsShown: Ref.BooleanRef,
    private val broadcastsTab: TextView,
    private val localTab: TextView,
    private val kind: Int,
) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null || event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        if (kind == 4 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return if (broadcastsShown.element) broadcastsTab.requestFocus() else localTab.requestFocus()
        }
        return false
    }
}
