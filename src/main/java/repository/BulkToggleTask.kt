package repository

import android.widget.Toast
import app.callbacks2.BulkFilterResult
import app.callbacks2.ContentKey
import app.callbacks2.GroupChannelToggler
import app.callbacks2.MembershipAction
import app.core.PlaylistUtils
import app.epg3.PendingIds
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * The "select all filtered" run of the custom group screen: GroupChannelToggler adds every item of
 * the filter group to the selected group, or removes them when all are members already. The
 * progress dialog and the bulk flag are cleared whatever the outcome; a run that changed entries
 * reloads the group's members and the content grid.
 */
class BulkToggleTask(
    private val userId: Long,
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
    private val filterId: Long,
    private val filterType: String,
    private val keys: Set<ContentKey>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var failed = false
        val result: BulkFilterResult? = try {
            // The writes run only while the screen is authenticated.
            if (activity.isAuthenticated()) {
                GroupChannelToggler(userId, activity, filterId, groupId, filterType, keys).invoke()
            } else {
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            failed = true
            null
        } finally {
            activity.dismissLoadingDialog()
            activity.bulkInProgress = false
        }
        if (activity.isFinishing || activity.isDestroyed) return
        activity.refreshSelectAll()
        val group = activity.findSelectedGroup()?.group
        val groupName = group?.customName ?: group?.originalName ?: groupId.toString()
        if (failed) {
            PlaylistUtils.makeWaveToast(
                activity, activity.getString(R.string.custom_groups_add_to_group_error, groupName), Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (result == null) {
            // No run: the session was lost (the screen closes) or the screen went inactive.
            activity.exitIfUnauthenticated()
            return
        }
        if (result.changedCount > 0) {
            CustomGroupManagementActivity.invalidateCache(activity.currentType)
            PendingIds.addPendingId(groupId)
            activity.loadSelectedKeys(groupId)
            // The groups are read again, so the group's card shows its new item count.
            activity.loadGroups(false, false)
            activity.search(activity.searchView.query?.toString() ?: "", true)
        }
        val message = when {
            result.cloudLimitReached -> activity.getString(R.string.custom_groups_cloud_item_limit, 2000)
            result.action == MembershipAction.REMOVE ->
                activity.getString(R.string.custom_groups_remove_from_group_success, groupName)
            else -> activity.getString(R.string.custom_groups_add_to_group_success, groupName)
        }
        PlaylistUtils.makeWaveToast(activity, message, Toast.LENGTH_SHORT).show()
    }
}
