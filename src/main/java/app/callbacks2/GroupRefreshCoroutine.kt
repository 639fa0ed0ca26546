package app.callbacks2

import app.epg3.PendingIds
import app.sports.StatefulSuspendLambda
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupRefreshCoroutine(
    val owner: CustomGroupManagementActivity,
    val groupId: Long,
    val groupName: String
) {
    @Suppress("UNCHECKED_CAST")
    private suspend fun checkGroup(): Boolean {
        // False here makes run go through runWhenAuthenticated rather than return silently.
        if (!this.owner.isAuthenticated()) return false
        withContext(
            Dispatchers.IO,
            StatefulSuspendLambda(this.groupName, this.owner.repository, this.groupId, null, 1)
                as suspend CoroutineScope.() -> Unit
        )
        return true
    }

    @JvmName("run")
    public suspend fun run() {
        val saved = withContext(Dispatchers.IO) { checkGroup() }
        // Authentication is checked again because it can change while the IO work runs.
        if (saved && this.owner.isAuthenticated()) {
            CustomGroupManagementActivity.invalidateCache(this.owner.currentType)
            PendingIds.addPendingId(this.groupId)
            this.owner.loadGroups(false, false)
        } else {
            // Also reached when the owner is not authenticated; an exception thrown by the save
            // skips both branches.
            this.owner.runWhenAuthenticated(ActivityActionFunction(this.owner, 21), ActivityActionFunction(this.owner, 22))
        }
    }
}
