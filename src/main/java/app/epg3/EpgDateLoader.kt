/*
 * Holds a date, a current-date flag and a target time, and passes them unchanged to either
 * EpgFragment.loadEpgItem or its cached counterpart.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

private class EpgDateLoader(
    private val fragment: EpgFragment,
    private val item: LocalDate,
    private val isCurrentDate: Boolean,
    private val targetMs: Long,
) {

    fun loadFirst() {
        fragment.loadEpgItem(item, isCurrentDate, targetMs)
    }

    fun loadSecond() {
        fragment.loadEpgItemCached(item, isCurrentDate, targetMs)
    }
}
