/*
 * Replaces a stored reminder with an updated copy, notifies listeners in the app's own package
 * through a broadcast, and shows a toast on the main thread for success or failure. The database
 * work and the broadcast run on the caller's dispatcher.
 */
package app.epg3

import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object ReminderRemoveAction {
    suspend fun removeReminder(fragment: EpgFragment, reminder: ReminderEntity, updated: ReminderEntity, context: Context, userId: Long, playlistId: Long, shouldProceed: (() -> Boolean)?) {
        // A null callback counts as approval; only an explicit false returns early, with no
        // database change and no toast.
        val proceed = shouldProceed?.invoke()
        if (proceed != null && !proceed) {
            return
        }
        try {
            val database = fragment.database
            // Deletes by the old reminder's user and id, while the broadcast extras use the userId
            // and playlistId parameters.
            database.reminderDao().deleteByUserAndId(reminder.userId, reminder.id)
            val database2 = fragment.database
            database2.reminderDao().insertReminder(updated)
            val appContext = context.applicationContext
            val intent = Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED").apply {
                `package` = appContext.packageName
                putExtra("extra_user_id", userId)
                putExtra("extra_playlist_id", playlistId)
            }
            appContext.sendBroadcast(intent)
            withContext(Dispatchers.Main) {
                ReminderToastAction(0, fragment, context).invoke()
            }
        } catch (e: Exception) {
            EpgFragment.REGEX
            withContext(Dispatchers.Main) {
                ReminderToastAction(1, fragment, context).invoke()
            }
        }
    }
}
