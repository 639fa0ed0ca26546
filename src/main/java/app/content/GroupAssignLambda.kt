/*
 * Removes custom group entries for the given content ids in one transaction, then, if any were
 * removed and the transaction reported an owner id, requests a group sync for it.
 */
package app.content

import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator
import kotlin.jvm.internal.Ref

class GroupAssignLambda(private val contentIds: Collection<*>, private val repository: WatchSyncHelper, private val contentType: String, private val userId: Long, private val generation: Long) {
    suspend fun assign(): Int {
        if (contentIds.isEmpty()) return 0
        // Each element must be a Number; the LinkedHashSet drops duplicates but keeps first-seen
        // order.
        val ids = contentIds.mapTo(java.util.LinkedHashSet<Long>()) { (it as Number).toLong() }
        if (ids.isEmpty()) return 0
        val controlId = Ref.ObjectRef<Long?>()
        val removed = (repository.database.runInTransaction(SyncCallable(contentType, repository, userId, generation, ids, controlId)) as Number).toInt()

        if (removed > 0) controlId.element?.let {
            (repository.actionExecutor as app.sync3.GroupSyncCoordinator).requestGroupSync(it, generation)
            GroupSyncCoordinator.markGroupsDirty(2, contentType, it)
        }
        return removed
    }
}
