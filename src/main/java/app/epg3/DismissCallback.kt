/*
 * Adapts a dialog's option callbacks to a single SportsFragmentAction, using a Ref.BooleanRef
 * shared with the caller to remember whether an option was picked.
 */
package app.epg3

import kotlin.jvm.internal.Ref
import app.playback.OptionsCallback
import app.sports.SportsFragmentAction

/**
 * Runs onConfirm when the dialog is cancelled, or dismissed without a selection.
 */
internal class DismissCallback(
    hasSelection: Ref.BooleanRef,
    onConfirm: SportsFragmentAction
) : OptionsCallback {
    private val hasSelection = hasSelection
    private val onConfirm = onConfirm

    override fun onOptionSelected(selectedOption: Int) {
        // A pick made before dismissal makes onDismiss skip onConfirm; nothing here resets the
        // flag.
        hasSelection.element = true
    }

    override fun onCancelled() {
        onConfirm.invoke()
    }

    override fun onDismiss() {
        if (!hasSelection.element) {
            onConfirm.invoke()
        }
    }
}
