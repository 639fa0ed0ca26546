/*
 * Runs one of two suspend jobs for an EpgFragment, chosen by caseIndex. Case 4 loads the user's
 * groups for the playlist under the normalized LIVE content type and sorts them. Case 3 deletes a
 * reminder, broadcasts the change within the app and notifies the fragment on the main thread.
 * Both cases return early when EpgFragment.isActive() is false.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import app.epg3.AscendingFieldComparator
import app.sports.SportsCenterSettings
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class EpgReminderTask(
    val caseIndex: Int,
    val userId: Long,
    val playlistId: Long,
    val owner: Any?,
    val item: Any?,
    val context: Any?
) {
    // Each case is a separate coroutine body, selected by caseIndex.
    suspend fun invoke(): Any? = when (caseIndex) {
        // Case 3 needs item to be the fragment and context to be a Context, and any other type
        // throws ClassCastException here.
        3 -> runCase3(item as EpgFragment, context as Context)
        // Case 4 takes the fragment from context, not from item.
        4 -> runCase4(context as EpgFragment)
        else -> null // kinds nothing builds
    }

    private suspend fun runCase4(fragment: EpgFragment): Any? {
        if (!EpgFragment.isActive()) {
            return emptyList<Any?>()
        }
        // Any exception from the DAO call or the sort is swallowed and gives null, so callers get
        // an empty list when the fragment is inactive and null on failure.
        return runCatching {
            val repository = fragment.customGroupRepository
            repository.groupDao.getGroupsByUser(userId, playlistId, app.groupmenu.GroupMenuCache.normalizeContentType("LIVE"))
        }.mapCatching { groups ->
            groups.sortedWith(AscendingFieldComparator(12))
        }.getOrNull()
    }

    private suspend fun runCase3(fragment: EpgFragment, context: Context): Any? {
        if (!EpgFragment.isActive()) {
            return Unit
        }
        try {
            val database = fragment.database
            database.reminderDao().deleteByUserAndId(userId, playlistId)
            val appContext = context.applicationContext
            appContext.sendBroadcast(
                Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED").apply {
                    // setPackage limits delivery of the broadcast to this app's own package.
                    setPackage(appContext.packageName)
                    putExtra("extra_user_id", userId)
                    putExtra("extra_playlist_id", -1L)
                },
            )
            // withContext switches to Main only for the fragment callback, then resumes on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                fragment.onRemindersChanged()
            }
        } catch (e: Exception) {
            // An exception from the delete, the broadcast or the success callback all end up here,
            // so this callback can run even after the delete succeeded.
            withContext(Dispatchers.Main) {
                fragment.onRemindersChangeFailed()
            }
        }
        return Unit
    }
}
