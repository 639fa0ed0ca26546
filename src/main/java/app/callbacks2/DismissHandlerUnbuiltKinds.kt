// Kind 2 of DismissHandler (a guide dialog's list, cleared on dismiss): nothing in this tree builds it (no
// DismissHandler(RecyclerView, EpgFragment, Ref.ObjectRef, Ref.BooleanRef) call). The file compiles and stands in the
// build unused; set apart as it is.
package app.callbacks2

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class DismissHandlerUnbuiltKinds(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : DialogInterface.OnDismissListener {

    // The flag is accepted for callers but not used.
    constructor(
        list: RecyclerView,
        fragment: EpgFragment,
        dialogRef: Ref.ObjectRef<*>,
        flag: Ref.BooleanRef
    ) : this(list, fragment, dialogRef, 2)

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            2 -> {
                val dlg_rv = first as RecyclerView
                val fragment = second as EpgFragment
                val dialog_ref = third as Ref.ObjectRef<*>
                dlg_rv.adapter = null
                // Throws if the dialog ref was never assigned. The fragment's field is cleared
                // only when it still points at this dialog.
                if (fragment.activeDialog === ((dialog_ref.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")) as AlertDialog)) fragment.activeDialog = null
            }
        }
    }
}
