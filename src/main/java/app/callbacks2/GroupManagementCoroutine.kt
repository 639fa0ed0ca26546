/*
 * Runs one of two actions on the group management screen, chosen by type, with str used as a delay
 * in milliseconds in one branch and as an argument to ActivityTaskCoroutine in the other. The
 * refresh branch sleeps, clears the scheduled refresh, then reloads cloud groups only if the
 * activity is alive and signed in. The other branch loads playlist pairs on the IO dispatcher and
 * shows them as a single-choice dialog, with the current source playlist checked.
 */
package app.callbacks2

import ui.DialogUtils
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class GroupManagementCoroutine(
    private val type: Int,
    private val groupManagementActivity: CustomGroupManagementActivity,
    private val str: Long
) {
    // Type 0 refreshes after a delay; any other type shows the playlist filter picker.
    suspend operator fun invoke() {
        if (type == 0) {
            delay(str)
            // This runs before the liveness check, so the scheduled refresh is cleared even when
            // the activity is finishing.
            groupManagementActivity.clearScheduledRefresh()
            if (!groupManagementActivity.isFinishing && !groupManagementActivity.isDestroyed) {
                if (groupManagementActivity.isAuthenticated()) {
                    groupManagementActivity.refreshCloudGroups()
                }
            }
        } else {
            // Each pair's first value is matched against sourcePlaylistId and its second is used
            // as the row label.
            val playlists = withContext(Dispatchers.IO) { ActivityTaskCoroutine(groupManagementActivity, str) }
            // An empty list shows no dialog at all.
            if (playlists.isEmpty()) return
            val lst = playlists.map { it.second }.toTypedArray()
            val selectedIndex = playlists.indexOfFirst { it.first == groupManagementActivity.sourcePlaylistId }
            // If the current source is not listed, the first row is checked instead: with ids [4,
            // 7] and source 9, indexOfFirst gives -1, so the first row is checked.
            val checkedItem = if (selectedIndex >= 0) selectedIndex else 0
            val builder = DialogUtils.createBuilder(groupManagementActivity)
                .setTitle(R.string.custom_groups_playlist_filter_dialog_title)
                .setSingleChoiceItems(
                    lst,
                    checkedItem,
                    androidx.media3.ui.MultiDialogClickListener(playlists, groupManagementActivity, 5)
                )
                .setNegativeButton(android.R.string.cancel, null)
            CustomGroupManagementActivity.showDialog(builder, null).show()
        }
    }
}
