package app.callbacks2

import android.widget.Toast
import app.content.CustomGroupSummary
import app.content.GroupActionLambda
import app.core.PlaylistUtils
import app.epg3.PendingIds
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

// Kind 0 removes the group through the repository and reports whether it ran;
// any other kind drives the whole delete flow including the UI feedback.
internal class GroupCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val group: CustomGroupSummary,
    private val dispatcher: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any = when (dispatcher) {
        0 -> {
            if (activity.isAuthenticated()) {
                val repository = activity.repository
                coroutines.CoroutineLauncher.withContext(kotlinx.coroutines.Dispatchers.IO, GroupActionLambda(repository, group.group.id, null, 0) as Function2<Any?, Any?, Any?>)
                true
            } else {
                false
            }
        }
        else -> {
            if (!activity.isAuthenticated()) {
                activity.runWhenAuthenticated(CustomGroupCallback(activity, group, 1), ActivityActionFunction(activity, 12))
            } else {
                // The removal runs as a nested kind 0 instance. Authentication is checked again
                // after it returns, because it may have gone meanwhile.
                val removed = coroutines.CoroutineLauncher.withContext(kotlinx.coroutines.Dispatchers.IO, GroupCoroutine(activity, group, 0)) as Boolean
                if (removed && activity.isAuthenticated()) {
                    CustomGroupManagementActivity.invalidateCache(activity.currentType)
                    // On success the id is marked pending before the list is reloaded with reset
                    // and refresh.
                    PendingIds.addPendingId(group.group.id)
                    PlaylistUtils.makeToast(activity, R.string.custom_groups_toast_group_deleted, Toast.LENGTH_SHORT).show()
                    activity.loadGroups(true, true)
                } else {
                    // A failed removal and a lost sign-in both end here, with task code 2 and action
                    // 13.
                    activity.runWhenAuthenticated(CustomGroupCallback(activity, group, 2), ActivityActionFunction(activity, 13))
                }
            }
            Unit
        }
    }
}
