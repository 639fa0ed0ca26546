package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Menu action run as a function. Index 0 opens playlist management; every other index only
 * refocuses the menu button.
 */
class EpgFragmentAction6(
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
