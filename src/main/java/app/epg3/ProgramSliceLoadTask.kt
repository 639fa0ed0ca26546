/*
 * Loads panel data for a channel on the IO dispatcher, then shows it as a program slice only if
 * the request still matches what is on screen.
 */
package app.epg3

import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgramSliceLoadTask(
    val owner: EpgFragment,
    val token: Long,
    val channel: PlaybackParams,
    val epgChannel: IntegratedNavigatorPanelScope,
    val program: PlayerOverlayViews,
    val forceRefresh: Boolean,
    val startTimeMs: Long?,
    val startPlayback: Boolean,
    val programsSnapshot: List<Any?>,
    val offset: Int
) {
    suspend operator fun invoke() {
        // withContext suspends until loading finishes and resumes in the caller's context, so
        // showProgramSlice runs back on that context.
        val slice: IntegratedNavigatorPanelData = withContext(Dispatchers.IO) {
            owner.loadPanelData(epgChannel, channel, programsSnapshot, offset)
        }
        // Results from an outdated request are dropped: the token must still match current
        // playback, and the panel scope must exist and have the same playlistId as when the task
        // was made.
        if (EpgFragment.isPlaybackCurrent(owner, token, channel)) {
            val currentScope = owner.panelScope
            if (currentScope != null && currentScope.playlistId == epgChannel.playlistId) {
                owner.showProgramSlice(program, channel, slice, forceRefresh, startTimeMs, startPlayback)
            }
        }
    }
}
