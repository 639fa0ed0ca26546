// Kinds of DialogActionClickListener that nothing in this tree builds (type 4, the list edit dialog of PrivaViaLibraryDialogFragment, which nothing constructs); set apart as they are, out of the build.
package app.epg3

import android.widget.CheckBox
import android.widget.EditText
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import java.util.UUID
import jsonutil.JsonUtils
import org.json.JSONObject
import android.view.View

class DialogActionClickListenerUnbuiltKinds(
    @JvmField val type: Int,
    @JvmField val instance: Any?,
    @JvmField val group: Any?,
    @JvmField val source: Any?,
    @JvmField val label: Any?,
    @JvmField val payload: Any?
) : View.OnClickListener {

    constructor(
        source: EditText?,
        instance: PrivaViaLibraryDialogFragment?,
        group: JSONObject?,
        label: CheckBox?,
        payload: androidx.appcompat.app.AlertDialog?
    ) : this(4, instance, group, source, label, payload)

    override fun onClick(v: View?) {
        when (type) {
            else -> {
                val editText = source as EditText
                val fragment = instance as PrivaViaLibraryDialogFragment
                val json = group as JSONObject?
                val checkBox = label as CheckBox
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val text = editText.text.toString().trim()
                if (text.isEmpty()) return
                if (!fragment.model.isConfigured()) return
                val listId = if (json != null) JsonUtils.listId(json) else null
                val model = fragment.model
                // A new list has no id yet, so a random UUID is used to build its request key
                // instead.
                val requestKey = androidx.media3.exoplayer.hls.c_2.i(listId ?: UUID.randomUUID(), "list_edit_")
                // A new list is created, an existing one is updated.
                val method = if (listId == null) "POST" else "PUT"
                val path = if (listId == null) "/lists/user/add" else "/lists/$listId"
                val body = JSONObject().put("name", text).put("private", checkBox.isChecked)
                model.sendRequest(requestKey, method, path, body) { result ->
                    fragment.onListSaved(listId, result)
                }
                // The dialog closes right after the request is sent; onListSaved receives the
                // result later, with a null listId for a newly created list.
                dialog.dismiss()
            }
        }
    }
}
