/*
 * Loads a fresh parental filter for the user on the IO dispatcher. It proceeds only if
 * ParentalGuard.canProceed still accepts the playlist, owner, session and lifecycle. In that case
 * it stores the filter and runs the allowed or the denied action for the group.
 */
package app.groups

import androidx.lifecycle.LifecycleOwner
import app.epg3.EpgDialogAction
import app.epg3.GroupSelectionAction
import app.sports.FragmentRefreshTask
import com.albevo.wave_iptv.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PolicyCheckAction(
    private val repository: ParentalGuard,
    private val userId: Long,
    private val groupId: Long,
    private val onAllowed: GroupSelectionAction,
    private val onDenied: FragmentRefreshTask,
    private val database: AppDatabase,
    private val playlistId: Long,
    private val ownerId: Long,
    private val sessionId: Long,
    private val lifecycleOwner: LifecycleOwner,
    private val sessionState: EpgDialogAction
) {

    suspend fun run(scope: CoroutineScope) {
        val policy = withContext(Dispatchers.IO) {
            GroupLoader(database, userId, repository).load()
        }
        // The check comes after the load, so a request that went stale during the IO work stores
        // nothing and runs neither action.
        if (ParentalGuard.canProceed(
                playlistId,
                repository,
                ownerId,
                sessionId,
                lifecycleOwner,
                sessionState
            )
        ) {
            repository.storeFilter(userId, policy)
            if (policy.isGroupAllowed(groupId)) {
                onAllowed.invoke()
            } else {
                onDenied.invoke()
            }
        }
    }
}
