// Kind 0 of DeferredCallback, which nothing in this tree builds (no caller of its (groupId, fragment, date, time) constructor) and which cannot compile here (EpgFragment members that exist nowhere); set apart as it is, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import org.threeten.bp.LocalDate

/**
 * Two-argument function that, for kind 0, takes two group lists and selects group groupId on the
 * fragment held in first. It then loads data for the date held in second and for time. Every other
 * kind returns Unit without doing anything.
 */
class DeferredCallbackUnbuiltKinds(val kind: Int, val groupId: Long, val time: Long, val first: Any?, val second: Any?) : (Any?, Any?) -> Any? {

    override fun invoke(firstArg: Any?, secondArg: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = first as EpgFragment
                val date = second as LocalDate
                val list = firstArg as List<GroupEntity>
                val list2 = secondArg as List<GroupEntity>
                val allGroupId = fragment.allGroupId
                val favoritesId = fragment.favoritesGroupId
                val targetId = groupId
                // The all and favorites ids are never looked up. Any other id is searched in the
                // first list, then in the second, and stays null if neither list has it.
                val group = if (targetId != allGroupId && targetId != favoritesId) {
                    val found = list.firstOrNull { it.id == targetId } ?: list2.firstOrNull { it.id == targetId }
                    found
                } else null
                // A blocked group, either plain or custom, ends the call before any fragment state
                // changes.
                if (fragment.isGroupBlocked(
                        targetId,
                        "preparePreloadCallback"
                    ) || fragment.isCustomGroupBlocked(
                        targetId, group?.isCustom == true, "preparePreloadCallback"
                    )
                ) return Unit
                // A special group clears the selected group to -1, takes its name from the
                // all-favorites or all string, and loads the favorites page or the group page.
                if (fragment.isSpecialGroup(targetId)) {
                    fragment.inSpecialGroup = true
                    fragment.isAllFavorites = targetId == favoritesId
                    fragment.updateHeader(true)
                    fragment.setSelectedGroup(-1L)
                    fragment.currentGroupName =
                        fragment.getString(if (fragment.isAllFavorites) R.string.ui_all_favorites else R.string.vod_group_all)
                    fragment.isCustomGroup = false
                    fragment.setGroupInternal(targetId, false)
                    if (fragment.isAllFavorites) {
                        fragment.loadFavoritesPage(date, true, time)
                    } else {
                        fragment.loadGroupPage(date, true, time)
                    }
                } else {
                    // A regular id that neither list contains ends the call here with nothing
                    // changed.
                    val selected = group ?: return Unit
                    fragment.clearSelection()
                    fragment.setSelectedGroup(selected.id)
                    fragment.currentGroupName = selected.customName ?: selected.originalName
                    fragment.isCustomGroup = selected.isCustom
                    // Any exception while updating ChannelState is swallowed, so the session save
                    // and the loads after it still run.
                    try {
                        val currentKey = ChannelState.groupKey
                        ChannelState.setSelectedGroupId(selected.id)
                    } catch (e: Exception) {
                    }
                    // The remembered group is saved before the group is applied, and the playlist
                    // target is prepared before the calendar preload for the same id and time.
                    fragment.sessionManager.saveLastLiveGroup(time, selected.id)
                    fragment.applySelectedGroup(selected.id)
                    fragment.setGroupInternal(selected.id, true)
                    fragment.preparePlaylistTarget(
                        selected.id,
                        time,
                        "preparePreloadTargetPlaylistIfNeeded"
                    )
                    fragment.preloadGroupCalendar(selected.id, time, date)
                }
            }
        }
        return Unit
    }
}
