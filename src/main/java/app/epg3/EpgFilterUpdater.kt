/*
 * Pushes new guide data into the EPG adapter and then the group view, but only when it differs
 * from the previous data and the fragment still reports this playlist and group as its current
 * request.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class EpgFilterUpdater(
    private val newValues: Map<StoreKey, RawData>,
    private val oldValues: Map<StoreKey, RawData>,
    private val epgFragment: EpgFragment,
    private val playlistId: Long,
    private val group: EpgData,
    private val groups: List<GroupEntity>
) {

    fun run() {
        if (newValues != oldValues) {
            if (epgFragment.isCurrentRequest(playlistId, group)) {
                val p = epgFragment.epgAdapter
                // With no adapter attached, neither the adapter nor the group view is updated.
                if (p != null) {
                    p.updateEpg(newValues)
                    epgFragment.applyGroupEpg(group.key, groups, newValues)
                }
            }
        }
    }
}
