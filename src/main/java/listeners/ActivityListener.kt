package listeners

import android.app.Activity
import android.content.DialogInterface

/** A dialog dismiss listener of a screen; kind picks what the dismissal does. */
class ActivityListener(
    @JvmField val activity: Any?,
    @JvmField val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            // The recording editor's "recording unavailable" dialog: with no recording to edit,
            // the screen closes with the dialog.
            3 -> (activity as Activity).finish()
            // Other kinds: their work is not shown by any caller, so they do nothing.
            else -> {}
        }
    }
}
