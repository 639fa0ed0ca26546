/*
 * Runs RemoveCustomGroupEntryCall in a transaction; when it yields an owner id, requests a group
 * sync for that id and generation and marks the content type's groups dirty, returning Unit,
 * otherwise null.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator

class GroupLookupLambda(private val repository: WatchSyncHelper, private val userId: Long, private val generation: Long, private val contentType: String, private val contentId: Long) {
    suspend fun lookup(): Unit? {
        val controlId = repository.database.runInTransaction<Long>(RemoveCustomGroupEntryCall(contentType, repository, userId, contentId, generation))

        return controlId?.let {
            (repository.actionExecutor as app.sync3.GroupSyncCoordinator).requestGroupSync(it, generation)
            GroupSyncCoordinator.markGroupsDirty(2, contentType, it)
            Unit
        }
    }
}
