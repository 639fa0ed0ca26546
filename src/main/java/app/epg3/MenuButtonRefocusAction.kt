package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Menu action run as a function. Every index here only refocuses the menu button; index 0 (playlist
 * management) is set apart in MenuButtonRefocusActionUnbuiltKinds.
 */
class MenuButtonRefocusAction(
    private val actionIndex: Int,
    private val menuButton: View,
    private val fragment: EpgFragment
) : () -> Unit {
    override fun invoke() {
        when (actionIndex) {
            else -> {
                fragment.pendingFocusTarget = null
                menuButton.requestFocus()
            }
        }
    }
}
