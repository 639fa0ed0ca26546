package core

import android.content.DialogInterface

/**
 * A dialog button listener of a screen; kind picks what the click does.
 */
class ClickAction(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // OK of the recording editor's "recording unavailable" dialog: the dialog closes, and
            // its dismiss listener closes the screen.
            0 -> dialog.dismiss()
            // Other kinds: no caller shows their work, so they do nothing.
            else -> {}
        }
    }
}
