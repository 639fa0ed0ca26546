/*
 * Dialog callback that runs onCancel when the dialog is cancelled, or dismissed without an option
 * picked; selected records a pick.
 */
package app.epg3

import app.playback.OptionsCallback
import kotlin.jvm.internal.Ref

class SelectionDialogListener(
    private val selected: Ref.BooleanRef,
    private val onCancel: EpgFragmentFunction
    ) : OptionsCallback {

    override fun onOptionSelected(position: Int) {
        selected.element = true
    }

    override fun onCancelled() {
        onCancel()
    }

    override fun onDismiss() {
        if (!selected.element) {
            onCancel()
        }
    }
}
