package app.sports

import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Background bodies of the guide, picked by [kind]. Kind 4 is the reminder popup's OK
 * (ReminderActionListener, on the IO dispatcher): the reminder has been acted on, so its row is
 * deleted and the app told (REMINDERS_CHANGED, with [context]); then the reminded channel plays in
 * the guide's player, as a click on its programme plays it. No caller builds another kind.
 */
class EpgBackgroundTask(
    private val fragment: EpgFragment,
    private val reminder: ReminderEntity,
    private val context: Context?,
    private val continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        check(kind == 4) { "EpgBackgroundTask kind $kind has no body in this build" }
        val channel = fragment.findReminderChannel(reminder)
        fragment.database.reminderDao().deleteByUserAndId(reminder.userId, reminder.id)
        if (context != null) {
            context.sendBroadcast(
                Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED").setPackage(context.packageName)
                    .putExtra("extra_user_id", reminder.userId).putExtra("extra_playlist_id", reminder.playlistId)
            )
        }
        withContext(Dispatchers.Main) {
            if (fragment.activeReminder?.id == reminder.id) {
                fragment.activeReminder = null
            }
            if (channel != null && fragment.isAdded) {
                EpgFragment.fetchEpgEntry(
                    fragment, reminder.title, "", EpgFragment.reminderStartMillis(reminder), reminder.programEndUtcMillis,
                    channel.logoUrl, channel.streamUrl, channel.id.toString(), channel.name,
                    true, EpgFragment.supportsReplay(channel), false, false
                )
            }
        }
        return Unit
    }
}
