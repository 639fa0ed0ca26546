package app.content

import app.sports.WatchSyncHelper

suspend fun WatchSyncHelper.groupSource(groupId: Long, userId: Long, playlistId: Long, type: String, sourceId: Long): Boolean {
    val inserted = db.runInTransaction(AddCustomGroupEntryTask(type, this, groupId, sourceId, playlistId, userId)) as Boolean
    // Sync and mark groups dirty only when the transaction reports an insert.
    if (inserted) {
        actionExecutor.requestGroupSync(userId, playlistId)
        actionExecutor.markGroupsDirty(2, type, userId)
    }
    return inserted
}
