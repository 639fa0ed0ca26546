/*
 * Renders a prepared group's items into an EpgFragment, but only while the fragment still shows
 * the same date, group and token and the extras are complete. State 0 takes the looser path, and
 * any other state takes the stricter one.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class GroupRenderTask(
    private val fragment: EpgFragment,
    private val condition: () -> Boolean,
    private val key: LocalDate,
    private val time: Long,
    private val token: Long,
    private val extras: Map<*, *>,
    private val items: List<*>,
    private val resultMap: MutableMap<Any?, Any?>,
    private val state: Int,
) {
    suspend fun run() {
        if (state == 0) runFirst() else runSecond()
    }

    /**
     * The observed group is the playing group when the fragment follows playback, otherwise the
     * selected one. The map is passed as a copy.
     */
    private fun runFirst() {
        val observedGroup =
            when {
                fragment.followPlayingGroup -> fragment.playingGroupKey()
                else -> fragment.groupKey(fragment.selectedGroupId)
            }
        if (
            fragment.isAdded() &&
            condition() &&
            fragment.currentDate == key &&
            observedGroup == fragment.groupKey(time) &&
            fragment.tokenFor(time, -1L) == token &&
            EpgFragment.isComplete(extras)
        ) {
            fragment.renderGroup(items, key, time, token, resultMap.toMap())
        }
    }

    /**
     * Compares selectedGroupId with time directly, and also needs a view and a visible group. The
     * live map is passed, not a copy.
     */
    private fun runSecond() {
        if (
            !fragment.isAdded() ||
            fragment.view == null ||
            !condition() ||
            fragment.currentDate != key ||
            fragment.selectedGroupId != time ||
            fragment.tokenFor(time, -1L) != token ||
            !EpgFragment.isComplete(extras) ||
            !fragment.isGroupVisible(time)
        ) {
            return
        }
        fragment.renderGroup(items, key, time, token, resultMap)
    }
}
