package app.callbacks2

import android.widget.Toast
import app.content.CustomGroupSummary
import app.content.GroupRepositoryTask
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
            if (activity.hasActiveUser()) {
                val repository = activity.repository
                coroutines.CoroutineLauncher.withContext(kotlinx.coroutines.Dispatchers.IO, GroupRepositoryTask(repository, group.group.id, 0))
                true
            } else {
                false
            }
        }
        else -> {
            if (!activity.hasActiveUser()) {
                activity.runWhenReady(GroupTaskAction(activity, group, 1), ActivityTaskAction(activity, 12))
            } else {
                // The removal runs as a nested kind 0 instance. The active user is checked again
                // after it returns, because it may have gone meanwhile.
                val removed = coroutines.CoroutineLauncher.withContext(kotlinx.coroutines.Dispatchers.IO, GroupCoroutine(activity, group, 0)) as Boolean
                if (removed && activity.hasActiveUser()) {
                    CustomGroupManagementActivity.liveSectionHeader(activity.selectedType)
                    // On success the id is marked pending before the list is reloaded with reset
                    // and refresh.
                    PendingIds.addPendingId(group.group.id)
                    PlaylistUtils.makeToast(activity, R.string.custom_groups_toast_group_deleted, Toast.LENGTH_SHORT).show()
                    activity.reloadGroupList(reset = true, refresh = true)
                } else {
                    // A failed removal and a lost user both end here, with task code 2 and action
                    // 13.
                    activity.runWhenReady(GroupTaskAction(activity, group, 2), ActivityTaskAction(activity, 13))
                }
            }
            Unit
        }
    }
}
