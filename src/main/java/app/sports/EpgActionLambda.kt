/*
 * Stamps a reminder with a given time, marks it active, stores it through the fragment's database
 * and broadcasts the change inside the app, then has the fragment refresh on the main thread.
 */
package app.sports

import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-activates a reminder, notifies listeners and refreshes the reminder UI on the main thread.
 */
class EpgActionLambda6(
    private val reminderEntity: ReminderEntity,
    private val scheduledAtMillis: Long,
    private val fragment: EpgFragment,
    private val context: Context?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The epoch millis are read as UTC wall time with no local offset, so 0 becomes
            // 1970-01-01T00:00.
            reminderEntity.scheduledAt = org.threeten.bp.LocalDateTime.ofInstant(org.threeten.bp.Instant.ofEpochMilli(scheduledAtMillis), org.threeten.bp.ZoneOffset.UTC)
            reminderEntity.isActive = true
            fragment.database.reminderDao().insertReminder(reminderEntity)
            // Without a context the reminder is still stored and only the broadcast is skipped.
            if (context != null) {
                val appContext = context.applicationContext
                val intent = Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED").apply {
                    // Setting the package limits delivery to receivers in this app.
                    setPackage(appContext.packageName)
                    putExtra("extra_user_id", reminderEntity.userId)
                    putExtra("extra_playlist_id", reminderEntity.playlistId)
                }
                appContext.sendBroadcast(intent)
            }
        } catch (_: Exception) {
            // the reminder UI is refreshed below either way
        } finally {
            // The refresh runs on the main dispatcher after success or a caught failure, so a
            // failed insert or broadcast still triggers it.
            withContext(Dispatchers.Main) {
                fragment.refreshReminders()
            }
        }
    }
}
