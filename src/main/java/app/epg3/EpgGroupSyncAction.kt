/*
 * Writes EPG groups in a database transaction, asks a GroupSyncCoordinator to sync them, then
 * reports the outcome on the main thread; it also maps fetched schedules to items. The transaction
 * and coordinator calls run on the caller's dispatcher, and only showResult is moved to Main.
 */
package app.epg3

import androidx.media3.common.video.TaskRunnable
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EpgGroupSyncAction {
    suspend fun syncGroups(fragment: EpgFragment, playlistId: Long, groups: ArrayList<GroupEntity>, userId: Long, timeWindow: Long) {
        var shouldSyncCustom = false
        if (EpgFragment.isSyncEnabled()) {
            try {
                val now = System.currentTimeMillis()
                val database = fragment.database
                database.runInTransaction(TaskRunnable(groups, fragment, now, 11))
                // -1 means no playlist was given; fall back to the first group's playlist
                val playlistIdLong = if (playlistId == -1L) null else playlistId
                // Example: playlistId -1 with a first group on playlist 7 resolves to 7, while -1
                // with an empty list gives null and skips the coordinator.
                val resolvedPlaylistId = playlistIdLong ?: groups.firstOrNull()?.playlistId
                if (resolvedPlaylistId != null && userId != -1L) {
                    val coordinator = GroupSyncCoordinator(fragment.database)
                    coordinator.requestGroupSync(userId, resolvedPlaylistId)
                    val allPlaylistGroups = groups.filter { it.isCustom && it.isAllPlaylists }
                    allPlaylistGroups.forEach { group ->
                        coordinator.onGroupUpdated(group.playlistId, group)
                    }
                }
                // Reached only if nothing above threw, even when the coordinator step was skipped.
                shouldSyncCustom = true
            } catch (e: Exception) {
                EpgFragment.REGEX
            }
        }
        // Read again here, so syncCustom reflects the setting at reporting time, separately from
        // whether the write succeeded.
        val syncCustom = EpgFragment.isSyncEnabled()
        withContext(Dispatchers.Main) {
            GroupSyncResultAction.showResult(fragment, timeWindow, syncCustom, shouldSyncCustom, groups, playlistId)
        }
    }

    suspend fun loadSchedules(fragment: EpgFragment, playlistId: Long, userId: Long, timeWindow: Long): Any? {
        EpgFragment.REGEX
        // There is no catch here, so failures from fetchSchedules or toScheduleItems reach the
        // caller.
        val schedules = fragment.fetchSchedules(playlistId, userId, timeWindow, null)
        EpgFragment.REGEX
        return fragment.toScheduleItems(schedules)
    }
}
