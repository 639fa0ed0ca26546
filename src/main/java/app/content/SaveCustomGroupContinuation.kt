/*
 * Saves a custom group's edits inside one database transaction, then tells the sync coordinator
 * about them once the transaction has returned.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.jvm.internal.Ref

class SaveCustomGroupContinuation(
    val repository: WatchSyncHelper,
    val groupId: Long,
    val groupName: String,
    val allPlaylists: Boolean,
    val playlistId: Long
) {
    fun execute(): GroupEntity {
        val previousEntity = Ref.ObjectRef<GroupEntity?>()
        val saved = repository.database.runInTransaction<GroupEntity>(
            SaveCustomGroupTask(repository, groupId, groupName, allPlaylists, playlistId, previousEntity)
        )
        val coordinator = repository.actionExecutor as GroupSyncCoordinator
        // If the task captured the old sync identity, its remote entry is reported as deleted
        // before the saved group is reported as updated.
        previousEntity.element?.let { coordinator.onCustomGroupDeleted(it) }
        coordinator.onGroupUpdated(saved.playlistId, saved)
        return saved
    }
}
