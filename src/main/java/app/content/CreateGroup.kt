/*
 * Runs a CustomGroupCreator in a database transaction and reports the returned group to the sync
 * coordinator.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.entity.GroupEntity

suspend fun WatchSyncHelper.createGroup(playlistId: Long, type: String, name: String, userId: Long, allPlaylists: Boolean, accentColor: String): GroupEntity {
    // The result is cast, so a non-GroupEntity return throws.
    val group = database.runInTransaction(CustomGroupCreator(this, type, name, userId, playlistId, allPlaylists, accentColor)) as GroupEntity
    (actionExecutor as GroupSyncCoordinator).onGroupUpdated(playlistId, group)
    return group
}
