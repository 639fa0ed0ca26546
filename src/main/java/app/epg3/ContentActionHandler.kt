/*
 * Turns a numeric menu action into a cleanup confirmation on the content management fragment: 0
 * asks to clear the cache, 1 to 4 confirm deleting channels, movies, series or EPG data, and
 * anything else asks for smart cleanup.
 */
package app.epg3

import com.albevo.wave_iptv.PlaylistContentManagementFragment

class ContentActionHandler(
    private val fragment: PlaylistContentManagementFragment,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                fragment.viewModel.postConfirmation(app.contentmanagement.RankedItem.CLEAR_CACHE)
            }
            1 -> {
                fragment.confirmDelete(app.contentmanagement.CleanupStep.CHANNELS)
            }
            2 -> {
                fragment.confirmDelete(app.contentmanagement.CleanupStep.MOVIES)
            }
            3 -> {
                fragment.confirmDelete(app.contentmanagement.CleanupStep.SERIES)
            }
            4 -> {
                fragment.confirmDelete(app.contentmanagement.CleanupStep.EPG)
            }
            else -> {
                fragment.viewModel.postConfirmation(app.contentmanagement.RankedItem.SMART_CLEANUP)
            }
        }
    }
}
