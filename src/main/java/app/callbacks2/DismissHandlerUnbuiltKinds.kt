// Kinds of DismissHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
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
