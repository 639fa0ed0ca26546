package mywave

import android.view.KeyEvent
import android.view.View

/**
 * Merged key listener of the My Wave screen's buttons; kind picks the button: 0 row grid,
 * 1 playlist quick switch. None of the bodies can be read from the call sites.
 */
class FragmentKeyListener(
    @JvmField val fragment: Any,
    @JvmField val kind: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        throw UnsupportedOperationException("FragmentKeyListener kind $kind")
    }
}
