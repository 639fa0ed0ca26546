package app.epg3

import androidx.fragment.app.Fragment
import app.callbacks.PostedTask
import com.albevo.wave_iptv.EpgFragment
import app.core.MenuCallback

/**
 * Mode 2 switches the EPG to favorites. Other modes show program info over the player, or dismiss
 * the menu when it cannot be shown.
 */
class FavoritesActionListener(
    @JvmField val fragment: EpgFragment,
    private val mode: Int
) : MenuCallback {

    /**
     * Does nothing if the fragment has no context or no view.
     */
    fun postContextTask(value: Int) {
        val host: Fragment = fragment
        val context = host.context ?: return
        host.view?.post(PostedTask(host, context, value, 27))
    }

    override fun onActionComplete() {
        when (mode) {
            // Mode 2 leaves the menu open when the action completes.
            2 -> {}
            else -> fragment.dismissMenu()
        }
    }

    override fun onCancel2() {
        // kinds nothing builds
    }
}
