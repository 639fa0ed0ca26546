package listeners

import android.content.DialogInterface

/**
 * Item listener of a choice dialog whose entries pair by position with [values]. Kind 5 is
 * PrivaViaSyncController.showChoiceDialog: its caller (PrivaViaLibraryAction's rating choices)
 * passes one action per label, in the same order and length, so the picked index runs the action
 * at that index. The list dialog closes itself on a pick.
 */
class ListChoiceDispatcher(
    @JvmField val target: Any,
    @JvmField val values: List<*>,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            5 -> {
                val action = values.getOrNull(which) as? Function0<*>
                action?.invoke()
            }
        }
    }
}
