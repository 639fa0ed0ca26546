// Kinds of DialogClickListener3 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.content.DialogInterface
import app.privavia.PrivaViaLibraryCommands
import app.privavia.PrivaViaSyncController
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import org.json.JSONObject

class DialogClickListener3UnbuiltKinds(
    private val first: Any?,
    private val second: Any?,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        when (type) {
            5 -> {
                val controller = first as PrivaViaSyncController
                val actions = second as List<() -> Unit>
                // Without authorization the click asks for it and the action is not run.
                if (controller.isAuthorized()) {
                    actions[which].invoke()
                } else {
                    controller.requestAuthorization()
                }
                return
            }
            6 -> {
                val fragment = first as PrivaViaLibraryDialogFragment
                val listId = second as String
                if (fragment.model.isAuthorized()) {
                    // Sends a DELETE with an empty JSON body; without authorization nothing is
                    // sent.
                    fragment.model.updateList(
                        "delete_list_$listId", "DELETE", "/lists/$listId", JSONObject(),
                        PrivaViaLibraryCommands(fragment, 18)
                    )
                }
                return
            }
        }
    }
}
