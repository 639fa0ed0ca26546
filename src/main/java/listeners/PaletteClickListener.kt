package listeners

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.callbacks2.ColorOption
import app.callbacks2.GroupRefreshCoroutine
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch

/**
 * Kind 1: a pick in the custom group screen's colour dialog. The chosen colour is saved on the
 * group by GroupRefreshCoroutine (authenticated only; it reopens the palette through
 * runWhenAuthenticated otherwise) and the group list reloads. The "none" entry has no hex and
 * saves an empty colour.
 */
class PaletteClickListener(
    private val activity: CustomGroupManagementActivity,
    private val options: List<ColorOption>,
    private val groupId: Long,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind != 1) {
            // kinds nothing builds
            return
        }
        val option = options.getOrNull(which) ?: return
        activity.lifecycleScope.launch {
            GroupRefreshCoroutine(activity, groupId, option.hex ?: "").run()
        }
    }
}
