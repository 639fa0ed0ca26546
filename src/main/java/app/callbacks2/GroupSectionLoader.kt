/*
 * Reloads every group section of the activity: loadGroupSections runs on the IO dispatcher, and
 * the results are then applied on the calling context. For each section the custom groups, adapter
 * items, count label and selection are replaced, and the standard groups are stored. Afterwards
 * the active section is re-chosen and a stale pending selection is dropped. The first load then
 * selects and scrolls to the active section, while later loads refresh every bound section.
 */
package app.callbacks2

import android.graphics.Color
import app.ui.adapter.CustomGroupPreviewItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the custom and standard groups of every section off the main thread,
 * then refreshes the section lists, their selections and the pending selection.
 */
class GroupSectionLoader(
    @JvmField val activity: CustomGroupManagementActivity,
    @JvmField val forceRefresh: Boolean,
    @JvmField val animateChanges: Boolean,
    @JvmField val playlistId: Long,
    @JvmField val selectedId: Long,
) {
    suspend fun run() {
        val groupsBySection = withContext(Dispatchers.IO) {
            activity.loadGroupSections(playlistId, selectedId)
        }
        // Checked once the IO call returns; if the UI is inactive, the activity finishes and no
        // section state is written.
        if (!activity.isUiActive()) {
            activity.finish()
            return
        }
        groupsBySection.forEach { (key, value) ->
            val (list, summary) = value
            activity.customGroups[key] = list
            val section = activity.sectionBindings[key]
            if (section != null) {
                section.adapter.setItems(
                    list.map {
                        CustomGroupPreviewItem(
                            iconColor = run {
                                // A missing or blank accent gives colour 0. An accent that fails
                                // to parse falls back to the first accent preset, or to #FFB300
                                // when there are no presets.
                                val raw = it.group.accentColor?.takeIf { value -> value.isNotBlank() }
                                if (raw == null) {
                                    0
                                } else {
                                    runCatching { Color.parseColor(raw) }.getOrElse {
                                        val fallback = activity.accentPresets.firstOrNull()?.hex ?: "#FFB300"
                                        Color.parseColor(fallback)
                                    }
                                }
                            },
                            summary = activity.getString(
                                com.albevo.wavetvplayer.R.string.custom_groups_meta_template,
                                activity.resources.getQuantityString(com.albevo.wavetvplayer.R.plurals.custom_groups_item_count, it.entryCount, it.entryCount),
                                activity.getString(
                                    if (it.group.isAllPlaylists) com.albevo.wavetvplayer.R.string.custom_groups_meta_scope_all_playlists else com.albevo.wavetvplayer.R.string.custom_groups_meta_scope_current_playlist
                                )
                            ),
                            name = it.group.customName ?: it.group.originalName ?: activity.getString(com.albevo.wavetvplayer.R.string.custom_groups_header_title),
                            groupId = it.group.id,
                            sectionKey = key
                        )
                    }
                )
                section.countView.text = "(${list.size})"
                // The previous selection is kept only if it is still in the list; otherwise the
                // first group's id is taken. With selection 7 and ids [3, 5] it becomes 3, and an
                // empty list gives null.
                activity.selectedGroupIds[key] = activity.selectedGroupIds[key]?.takeIf { selected -> list.any { it.group.id == selected } }
                    ?: list.firstOrNull()?.group?.id
                if (key != activity.activeSection) {
                    section.adapter.setSelectedId(null)
                }
                activity.refreshSection(key)
            }
            // Standard groups are stored for every key, including keys with no bound section.
            activity.standardGroups[key] = summary
        }
        // The current section stays if it has custom groups; otherwise the first non-empty one of
        // LIVE, VOD and SERIE is used. If none has groups, activeSection is left unchanged.
        val activeSection = activity.activeSection.takeIf { !activity.customGroups[it].isNullOrEmpty() }
            ?: listOf("LIVE", "VOD", "SERIE")
                .firstOrNull { !activity.customGroups[it].isNullOrEmpty() }
        activeSection?.let { activity.activeSection = it }
        activity.pendingGroupId?.let { selected ->
            val target = activity.pendingSection ?: activity.activeSection
            // The pending id, name and section are cleared unless the target section's standard
            // groups still contain that id. The target is the pending section, or the active
            // section when none is set.
            if (activity.standardGroups[target]?.any { it.id == selected } != true) {
                activity.pendingGroupId = null
                activity.pendingGroupName = null
                activity.pendingSection = null
            }
        }
        // isInitialLoad is cleared after the first select and scroll, so later runs only refresh
        // the bound sections.
        if (activity.isInitialLoad) {
            activity.selectSection(activity.activeSection, smooth = true, dispatchStartPlaylistId = false)
            activity.scrollToSection(activity.activeSection, scrollUp = false)
            activity.isInitialLoad = false
        } else {
            activity.sectionBindings.forEach { (key, _) -> activity.refreshSection(key) }
        }
        activity.showSection(activity.activeSection, forceRefresh, true, animateChanges)
        activity.updateEmptyState()
    }
}
