/*
 * Wraps a single guide refresh: run() passes the stored schedule request, source, midnight, force,
 * wall-clock and refresh settings to refreshGuide, with null last.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment

class EpgRefreshLoader(
    private val fragment: EpgFragment,
    private val request: ProgramGuideSchedule,
    private val source: String,
    private val ignoreMidnight: Boolean,
    private val force: Long?,
    private val wallNow: Long?,
    private val allowRefresh: Boolean?
) {
    suspend fun run() {
        fragment.refreshGuide(request, source, ignoreMidnight, force, wallNow, allowRefresh, null)
    }
}
