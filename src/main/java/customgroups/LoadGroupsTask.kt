package customgroups

import android.graphics.Color
import app.content.CustomGroupSummary
import app.content.GroupQueryLambda
import app.ui.adapter.CustomGroupPreviewItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * CustomGroupManagementActivity.loadGroups' run for an active user and playlist: loads the custom
 * groups of every section with their entry counts (GroupQueryLambda kind 0), shows them in the
 * section lists, and then re-applies the current section. restoreSelection lets the section pick
 * its remembered or first group; fullReload also reloads the content grid.
 */
class LoadGroupsTask(
    private val activity: CustomGroupManagementActivity,
    private val restoreSelection: Boolean,
    private val fullReload: Boolean,
    private val userId: Long,
    private val playlistId: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = activity.repository
        val loaded = LinkedHashMap<String, List<CustomGroupSummary>>()
        try {
            for (type in activity.sectionBindings.keys.toList()) {
                @Suppress("UNCHECKED_CAST")
                loaded[type] = withContext(
                    Dispatchers.IO,
                    GroupQueryLambda(repository, userId, playlistId, type, null, 0) as suspend CoroutineScope.() -> Any?
                ) as List<CustomGroupSummary>
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed load leaves the lists as they were.
            return
        }
        if (!activity.isActive()) return
        // As loadGroups: no group list is shown once the session is gone.
        if (!activity.isAuthenticated()) {
            activity.finish()
            return
        }
        for ((type, groups) in loaded) {
            activity.groupsByType[type] = groups
            // A remembered selection is kept only while that group is still listed.
            activity.selectedGroupIdByType[type] =
                activity.selectedGroupIdByType[type]?.takeIf { id -> groups.any { it.group.id == id } }
            val binding = activity.sectionBindings[type] ?: continue
            binding.adapter.setItems(groups.map { previewItem(it, type) })
            binding.countView.text = "(${groups.size})"
            activity.updateSectionVisibility(type)
        }
        activity.selectType(activity.currentType, false, restoreSelection, restoreSelection)
        activity.loadSelectedKeys(activity.selectedGroupId)
        if (fullReload) {
            activity.search(activity.searchView.query?.toString() ?: "", true)
        }
    }

    private fun previewItem(summary: CustomGroupSummary, type: String): CustomGroupPreviewItem {
        val group = summary.group
        // A missing or blank colour gives 0 (no swatch); an unparsable one falls back to the
        // first palette colour, or #FFB300.
        val raw = group.accentColor?.takeIf { it.isNotBlank() }
        val color = if (raw == null) {
            0
        } else {
            try {
                Color.parseColor(raw)
            } catch (e: IllegalArgumentException) {
                Color.parseColor(activity.colorOptions.firstOrNull()?.hex ?: "#FFB300")
            }
        }
        val meta = activity.getString(
            R.string.custom_groups_meta_template,
            activity.resources.getQuantityString(R.plurals.custom_groups_item_count, summary.entryCount, summary.entryCount),
            activity.getString(
                if (group.isAllPlaylists) R.string.custom_groups_meta_scope_all_playlists
                else R.string.custom_groups_meta_scope_current_playlist
            )
        )
        val name = group.customName ?: group.originalName ?: activity.getString(R.string.custom_groups_header_title)
        return CustomGroupPreviewItem(group.id, name, meta, color, type)
    }
}
