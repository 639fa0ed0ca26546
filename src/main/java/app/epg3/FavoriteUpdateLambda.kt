/*
 * Runs a loader on the IO dispatcher for a favorite action or a custom-group lookup, then acts on
 * the result only if the fragment is still attached. favoriteUpdate turns a nullable Boolean into
 * an error toast or an EpgFavoriteToggle launched on the view lifecycle scope. loadCustomGroups
 * turns the loaded list into a picker or an empty-groups toast.
 */
package app.epg3

import app.content.PlaylistContentLoader
import app.groups.CustomGroupsLoader
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers

internal suspend fun EpgFragment.favoriteUpdate(
    fragment: EpgFragment,
    favoriteId: Long,
    favoritePlaylistId: Long,
    groupSelection: EpgSelection
) {
    val isFavorite = coroutines.CoroutineLauncher.withContext(
        kotlinx.coroutines.Dispatchers.IO,
        PlaylistContentLoader(fragment, favoriteId, favoritePlaylistId, groupSelection, null)
    ) as Boolean?
    if (!fragment.isAdded) return
    // A null result counts as a failed lookup and only shows the error toast; any non-null Boolean
    // goes to EpgFavoriteToggle together with the selection's channelId.
    if (isFavorite == null) {
        CommonHelpers.toast(fragment, R.string.error_favorite_action, 0)
    } else {
        // Applies the result on the fragment's lifecycle scope
        coroutines.CoroutineLauncher.launch(
            CommonHelpers.viewLifecycleScope(fragment),
            kotlinx.coroutines.Dispatchers.IO,
            EpgFavoriteToggle(
                fragment,
                isFavorite,
                favoriteId,
                favoritePlaylistId,
                groupSelection.channelId,
                null
            ),
            2
        )
    }
}

internal suspend fun EpgFragment.loadCustomGroups(
    fragment: EpgFragment,
    groupSelection: EpgSelection,
    favoriteId: Long,
    favoritePlaylistId: Long
) {
    val groups = coroutines.CoroutineLauncher.withContext(
        kotlinx.coroutines.Dispatchers.IO,
        CustomGroupsLoader(fragment, favoriteId, favoritePlaylistId, null)
    ) as List<*>?
    if (!fragment.isAdded) return
    // This second check means that while the fragment is attached but not active, the result is
    // dropped without any toast.
    if (!EpgFragment.isActive()) return
    // Null and empty lists are handled the same way: both show the empty-groups toast instead of
    // the picker.
    if (groups != null && !groups.isEmpty()) {
        EpgFragment.showCustomGroupsPicker(
            fragment,
            groupSelection.channel,
            groups,
            groupSelection.channelId,
            favoriteId,
            favoritePlaylistId
        )
    } else {
        CommonHelpers.toast(fragment, R.string.custom_groups_picker_empty, 0)
    }
}
