package sportscenter

import android.view.View

/**
 * Merged click listener of the sports center's buttons; kind picks the button: 0 settings,
 * 1 sport, 2 expand, 3 search toggle, 4 search, 5 clear search. None of the bodies can be read
 * from the call sites.
 */
class FragmentClickListener(
    @JvmField val fragment: Any,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        throw UnsupportedOperationException("FragmentClickListener kind $kind")
    }
}
