/*
 * Saves the dialog's focus position, then opens list listId as a "media" page titled from the
 * payload, with altTitle as the back title only when useAltTitle is set and null otherwise.
 */
package app.privavia

import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import app.common.media.MediaUtils
import org.json.JSONObject

class MediaUpdateTask(
    val fragment: PrivaViaLibraryDialogFragment,
    val listId: String,
    val payload: JSONObject,
    val useAltTitle: Boolean,
    val altTitle: String
) : () -> Unit {
    override fun invoke() {
        val returnTitle = MediaUtils.getTitle(payload)
        val backTitle = if (useAltTitle) altTitle else null
        fragment.saveFocusPosition()
        fragment.model.openList(listId, returnTitle, "media", backTitle)
    }
}
