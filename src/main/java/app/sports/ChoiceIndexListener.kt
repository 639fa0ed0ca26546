package app.sports

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/**
 * Single-choice listener that keeps the picked index. Kind 8: the index is written into [selected],
 * where the dialog's OK handler reads it.
 */
class ChoiceIndexListener(val selected: Ref.IntRef, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            8 -> selected.element = which
            else -> {} // no other kind is built; nothing to do (W4)
        }
    }
}
