package tasks

import app.content.PlaylistGroupQuery
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kind 3: reloads the filter groups of the current section (the user's visible standard groups of
 * that type, from the picked source playlist or from all of the user's playlists) and refreshes
 * the group filter button. Nothing is loaded while the screen is not authenticated.
 */
class RefreshFiltersTask(
    private val activity: CustomGroupManagementActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 3) {
            // kinds nothing builds
            return
        }
        if (!activity.isAuthenticated()) return
        val userId = activity.sessionManager.getActiveUserId()
        // -1 means no active user.
        if (userId == -1L) return
        val type = activity.currentType
        val playlistId = activity.sourcePlaylistId
        val repository = activity.repository
        val groups: List<Any> = try {
            withContext(Dispatchers.IO) { PlaylistGroupQuery(0, repository, userId, playlistId, type).run() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        if (activity.isFinishing || activity.isDestroyed) return
        activity.filterGroupsByType[type] = groups
        // The section may have changed during the load; the button shows the current one.
        if (type == activity.currentType) activity.refreshGroupFilter()
    }
}
