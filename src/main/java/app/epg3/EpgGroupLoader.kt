/*
 * Picks the group to select and the groups to list under it, or returns null when group loading is
 * disabled or any non-cancellation error occurs. It loads every group through the fragment,
 * matches the requested id or falls back to a clamped index, then loads filter groups only when
 * the fragment asks for them or the id was missing.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.coroutines.cancellation.CancellationException

private suspend fun RequestHolder.EpgGroupLoader.load(
    fragment: EpgFragment,
    panelScope: IntegratedNavigatorPanelScope,
    requestedGroupIndex: Int,
    groupId: Long,
    cachedFilterGroups: List<GroupEntity>?,
): IntegratedNavigatorFavoritesData? {
    if (!EpgFragment.isGroupLoadingEnabled()) {
        return null
    }

    return try {
        val profileId = panelScope.userId
        val allGroups = fragment.loadGroups(panelScope, fragment.groupOptions)

        val exactIndex = allGroups.indexOfFirst { it.id == groupId }
        // Example: three groups without the id and requested index 7 gives 2; with no groups it
        // gives -1, so getOrNull yields null.
        val resolvedGroupIndex = when {
            exactIndex >= 0 -> exactIndex
            allGroups.isNotEmpty() -> requestedGroupIndex.coerceIn(allGroups.indices)
            else -> -1
        }
        val resolvedGroup = allGroups.getOrNull(resolvedGroupIndex)
        val sourceGroupFound = exactIndex >= 0

        // Null means filter groups were not needed, unlike the empty list used when no group
        // resolved.
        val currentFilterGroups = if ((fragment.needsFilterGroups(groupId) || !sourceGroupFound)) {
            if (resolvedGroup == null) {
                emptyList()
            } else {
                when (resolvedGroup.id) {
                    fragment.favoritesGroupId -> {
                        fragment.loadFavoriteGroups(profileId, null)
                    }
                    fragment.allGroupId -> {
                        // Cached groups, when supplied, skip the playlist reload.
                        cachedFilterGroups ?: fragment.loadPlaylistGroups(profileId, panelScope.playlistId)
                    }
                    else -> {
                        fragment.loadSubGroups(panelScope, resolvedGroup)
                    }
                }
            }
        } else {
            null
        }

        IntegratedNavigatorFavoritesData(
            groups = allGroups,
            selectedGroup = resolvedGroup,
            selectedGroupPosition = resolvedGroupIndex,
            channelsForSelectedGroup = currentFilterGroups,
            retainedSelectedGroup = sourceGroupFound,
        )
    } catch (e: CancellationException) {
        // Rethrown so the catch-all below cannot swallow coroutine cancellation.
        throw e
    } catch (e: Throwable) {
        // Any other failure while loading yields no data.
        null
    }
}
