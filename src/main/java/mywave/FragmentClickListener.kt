package mywave

import android.view.View

/**
 * Merged click listener of the My Wave screen's buttons; kind picks the button: 0 row grid,
 * 1 create (empty state and footer), 2 playlist quick switch, 3 sports tab, 4 recordings tab.
 * None of the bodies can be read from the call sites.
 */
class FragmentClickListener(
    @JvmField val fragment: Any,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        throw UnsupportedOperationException("FragmentClickListener kind $kind")
    }
}
