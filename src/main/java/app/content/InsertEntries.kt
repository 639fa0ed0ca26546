/*
 * Adds ids to a custom group in one transaction; a positive inserted count triggers a sync request
 * and dirty marking.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator

suspend fun WatchSyncHelper.insertEntries(ids: Collection<Long>, userId: Long, playlistId: Long, contentType: String, groupId: Long): Int {
    if (ids.isEmpty()) return 0
    // Drops duplicates in first-seen order: [5, 3, 5] becomes [5, 3].
    val uniqueIds = ids.toCollection(LinkedHashSet())
    if (uniqueIds.isEmpty()) return 0
    val inserted = database.runInTransaction(GroupLoadTask(contentType, this, groupId, playlistId, uniqueIds, userId)) as Int
    if (inserted > 0) {
        (actionExecutor as GroupSyncCoordinator).requestGroupSync(userId, playlistId)
        GroupSyncCoordinator.markGroupsDirty(2, contentType, userId)
    }
    return inserted
}
