package clicks

import android.view.View

/**
 * Merged click listener; kind picks the click. Kind 11 is the negative button of the backup
 * selection dialog; its body cannot be read from the call site.
 */
class ClickHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        throw UnsupportedOperationException("ClickHandler kind $kind")
    }
}
