package sportscenter

import android.view.KeyEvent
import android.view.View

/**
 * Merged key listener of the sports centre; kind picks the view: 0 settings button, 1 sport
 * button, 2 date button, 3 result list, 4 search field and its buttons. None of the bodies can be
 * read from the call sites.
 */
class FragmentKeyListener(
    @JvmField val fragment: Any,
    @JvmField val kind: Int,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        throw UnsupportedOperationException("FragmentKeyListener kind $kind")
    }
}
