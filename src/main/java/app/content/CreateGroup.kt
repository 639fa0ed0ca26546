package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.entity.GroupEntity

suspend fun WatchSyncHelper.createGroup(userId: Long, name: String, title: String, playlistId: Long, subtitle: Boolean, type: String): GroupEntity {
    val group = database.runInTransaction(CustomGroupCreator(this, name, title, playlistId, userId, subtitle, type)) as GroupEntity
    // Listeners are notified only after the transaction has returned the created group.
    (actionExecutor as GroupSyncCoordinator).onGroupUpdated(userId, group)
    return group
}
