package app.epg3

import android.content.Intent
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistManagementActivity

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
            0 -> {
                fragment.menuAnchorView = menuButton
                val section = fragment.focusedSection
                // The same section is stored as both return and restore target so focus can land
                // back on it when this activity closes.
                fragment.returnSection = section
                fragment.restoredSection = section
                // Recorded before startActivity so the button id is saved before the fragment
                // leaves the screen.
                fragment.saveFocusedViewId(menuButton.id)
                fragment.markNavigation("playlist-management")
                fragment.startActivity(Intent(fragment.requireContext(), PlaylistManagementActivity::class.java))
            }

            1 -> {
                fragment.pendingFocusTarget = null
                menuButton.requestFocus()
            }

            else -> {
                fragment.pendingFocusTarget = null
                menuButton.requestFocus()
            }
        }
    }
}
