/*
 * Shows a short reminder toast: variants 0 and 2 report success and refresh the reminders, while
 * any other variant reports an error. Nothing happens once the fragment is no longer added.
 */
package app.epg3

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import app.core.PlaylistUtils

internal class ReminderToastAction(
    private val variant: Int,
    private val fragment: EpgFragment,
    private val context: Context
) {
    suspend fun invoke() {
        when (variant) {
            0, 2 -> {
                if (!fragment.isAdded) return
                PlaylistUtils.makeToast(context, R.string.reminder_set_success, Toast.LENGTH_SHORT).show()
                fragment.refreshReminders()
            }

            else -> {
                if (!fragment.isAdded) return
                PlaylistUtils.makeToast(context, R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
