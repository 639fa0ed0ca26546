/*
 * Applies the result of a guide request to the EPG screen, but only while the fragment still
 * reports the request as current and the shared request counter in DeviceLoad still equals this
 * task's requestId. When both match, it calls deselectGroup on the primary channel list and, if
 * asked, on the secondary one. It then shifts the guide window, or for a non-seekable result
 * updates the guide state and stops. Last, it can post an action that moves the guide view to a
 * channel's position.
 */
package app.epg3

import android.view.View
import androidx.media3.effect.ViewActionTask
import app.core.DeviceLoad
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class EpgPlaybackTask(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val channelGroup: LocalDate,
    private val startTime: Long,
    private val forceReload: Boolean,
    private val fromCache: Boolean,
    private val requestId: Long,
    private val updateSecondary: Boolean,
    private val secondaryChannelId: Long?,
    private val isSeekable: Boolean,
    private val seekPosition: Long,
    private val showNumber: Boolean,
    private val channelNumber: String?
) {
    fun run() {
        val programGuide = fragment.programGuide
        // Skip results of a request that has since been superseded
        if (EpgFragment.isRequestCurrent(
                fragment,
                channelId,
                channelGroup,
                startTime,
                forceReload,
                fromCache
            ) && DeviceLoad.currentRequestId.get() == requestId
        ) {
            val primaryList = fragment.primaryChannelList
            // targetId starts as channelId, and the secondary id replaces it only when
            // updateSecondary is set and that id is non-null; -1 means there is no channel, so
            // deselection is skipped.
            var targetId = channelId
            if (primaryList != null && targetId != -1L) {
                primaryList.deselectGroup(targetId)
            }
            if (updateSecondary) {
                // Any exception from the secondary list is swallowed, so the window shift and
                // scroll below still run.
                try {
                    secondaryChannelId?.let { targetId = it }
                    if (targetId != -1L) {
                        val secondaryList = fragment.secondaryChannelList
                        secondaryList?.deselectGroup(targetId)
                    }
                } catch (e: Exception) {
                }
            }
            // A non-seekable result ends here after updateGuideState(false), so the channel-number
            // scroll below never runs for it.
            if (isSeekable) {
                programGuide?.shiftWindow(seekPosition)
            } else {
                fragment.updateGuideState(false)
                return
            }
            if (showNumber) {
                val number = channelNumber
                if (number != null) {
                    // position stays null when there is no guide or the lookup throws, and then
                    // nothing is posted.
                    var position: Number? = null
                    if (programGuide != null) {
                        try {
                            position = programGuide.getChannelPosition(number)
                        } catch (e: Exception) {
                        }
                    }
                    if (position != null) {
                        val intValue = position.toInt()
                        val view: View? = fragment.guideView()
                        // Posting queues the action on the view's message queue instead of running
                        // it inside this call.
                        view?.post(ViewActionTask(view, intValue, 18))
                    }
                }
            }
        }
    }
}
