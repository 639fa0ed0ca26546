/*
 * Decides whether a group may be opened. It reuses the guard's cached filter for the user when
 * possible and otherwise loads a new one on the IO dispatcher. proceed then re-checks that the
 * request is still current and stores the filter. If the group is allowed it runs the allowed
 * action; if not, it runs the denied action. When an unlock is requested and the filter permits
 * one, it also shows a PIN confirm dialog wired to a PinUnlockAction and a BackupChoiceCallback.
 */
package app.groups

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.ui2.BackupChoiceCallback
import app.epg3.EpgFragmentFunction
import app.epg3.GroupSelectionAction
import app.epg3.EpgDialogAction
import app.support.AppUtils
import app.sports.FragmentRefreshTask
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnlockGroupDialog(
    private val guard: ParentalGuard,
    private val userId: Long,
    private val groupId: Long,
    private val onAllowed: GroupSelectionAction,
    private val onDenied: FragmentRefreshTask,
    private val requiresUnlock: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    private val activity: FragmentActivity,
    private val groupName: String,
    private val database: AppDatabase,
    private val playlistId: Long,
    private val ownerId: Long,
    private val sessionId: Long,
    private val sessionState: EpgDialogAction,
    private val generation: Long,
    private val actionCallback: EpgFragmentFunction
) {

    suspend fun run(scope: CoroutineScope) {
        var policy: ParentalFilter? = null
        val cached = guard.findFilter(userId)
        if (cached != null) {
            // The cache is used when the session does not mark the group locked, or when the
            // cached filter already allows it. For example, a locked group that the cached filter
            // denies forces a reload.
            if (!guard.session.isGroupLocked(userId, groupId) || cached.isGroupAllowed(groupId)) {
                policy = cached
            }
            if (policy != null) {
                proceed(policy)
                return
            }
        }
        // Only the load runs on IO; proceed continues on the caller's dispatcher once withContext
        // returns.
        policy = withContext(Dispatchers.IO) {
            GroupLoader(database, userId, guard).load()
        }
        proceed(policy)
    }

    private fun proceed(policy: ParentalFilter) {
        // If the request is stale, nothing is stored and neither action runs.
        if (!ParentalGuard.canProceed(
                playlistId,
                guard,
                ownerId,
                sessionId,
                lifecycleOwner,
                sessionState
            )
        ) {
            return
        }
        guard.storeFilter(userId, policy)
        if (policy.isGroupAllowed(groupId)) {
            onAllowed.invoke()
            return
        }
        // onDenied runs first, whether or not the PIN dialog follows.
        onDenied.invoke()
        if (requiresUnlock && policy.canUnlock()) {
            val title = activity.getString(R.string.dialog_unlock_group_title, groupName)
            val message = activity.getString(R.string.dialog_unlock_group_message)
            val button = activity.getString(R.string.dialog_unlock_group_button)
            val pin = PinUnlockAction(
                guard,
                ownerId,
                userId,
                generation,
                groupId,
                actionCallback,
                lifecycleOwner,
                playlistId,
                sessionId,
                sessionState,
                onAllowed,
                onDenied,
                database
            )
            val bc = BackupChoiceCallback(
                onDenied,
                playlistId,
                guard,
                ownerId,
                sessionId,
                lifecycleOwner,
                sessionState
            )
            // The PIN action and the backup callback go to the confirm dialog together; the last
            // argument is null.
            AppUtils.showPinConfirmDialog(lifecycleOwner, activity, userId, title, message, button, pin, bc, null)
        }
    }
}
