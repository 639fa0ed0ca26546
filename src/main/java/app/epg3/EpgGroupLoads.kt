package app.epg3

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the live-TV groups of the active user's playlist as the guide's bootstrap reads them
 * (EpgBootstrapper, ChannelGroupsLoader): every group, and the visible ones (a stored visibility
 * overrides the group's own flag) in the guide's order; with custom groups off, custom groups are
 * left out of both lists. callback gets (all groups, visible groups) on the main thread while the
 * view exists. The load is groupsLoadJob: forceReload cancels a group load that is still running,
 * otherwise this one starts once that one has finished.
 */
fun EpgFragment.loadGroups(
    playlistId: Long,
    forceReload: Boolean,
    callback: (List<GroupEntity>, List<GroupEntity>) -> Any?,
) {
    val running = groupsLoadJob
    if (forceReload) {
        running?.cancel(null)
    }
    val userId = sessionManager.activeUserId
    groupsLoadJob = viewLifecycleOwner.lifecycleScope.launch {
        if (!forceReload) {
            running?.join()
        }
        val lists = withContext(Dispatchers.IO) {
            val groups = fetchGroups(userId, playlistId)
            val visibilityMap = groupVisibilityDao.findVisibilityMap(userId, playlistId)
            val visibleGroups = groups
                .filter { group -> visibilityMap[group.id] ?: group.isVisible }
                .sortedWith(AscendingFieldComparator(11))
            if (EpgFragment.customGroupsEnabled()) {
                GroupLists(groups, visibleGroups)
            } else {
                GroupLists(groups.filterNot { it.isCustom == true }, visibleGroups.filterNot { it.isCustom == true })
            }
        }
        if (view != null) {
            callback(lists.allGroups, lists.visibleGroups)
        }
    }
}

/** Loads the playlist's groups afresh (loadGroups, forced) and hands both lists to onLoaded. */
fun EpgFragment.reloadGroups(playlistId: Long, onLoaded: (List<GroupEntity>, List<GroupEntity>) -> Any?) {
    loadGroups(playlistId, forceReload = true, callback = onLoaded)
}
