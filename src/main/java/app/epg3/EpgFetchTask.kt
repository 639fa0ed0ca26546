/*
 * Wraps one guide program fetch over a time window for the given channels. The channel id is read
 * from the shared ref only when `run()` is called, so a value set after construction is the one
 * used.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

internal class EpgFetchTask(
    private val fragment: EpgFragment,
    private val channelEpgId: Ref.ObjectRef<Long?>,
    private val guideChannels: List<EpgChannelKey>,
    private val windowStart: Long,
    private val windowEnd: Long
) {
    suspend fun run(): List<EpgProgramEntity> {
        return EpgFragment.fetchGuidePrograms(fragment, channelEpgId.element, guideChannels, windowStart, windowEnd)
    }
}
