/*
 * Adds one source item to a custom group in a transaction; only when the task reports an insert
 * does it request a group sync and mark groups dirty.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator

suspend fun WatchSyncHelper.groupSource(groupId: Long, userId: Long, playlistId: Long, type: String, sourceId: Long): Boolean {
    val inserted = database.runInTransaction(AddCustomGroupEntryTask(type, this, groupId, sourceId, playlistId, userId)) as Boolean
    if (inserted) {
        (actionExecutor as GroupSyncCoordinator).requestGroupSync(userId, playlistId)
        GroupSyncCoordinator.markGroupsDirty(2, type, userId)
    }
    return inserted
}
