/*
 * Commits a finished EPG load into ChannelState and the fragment, but only if the provider, the
 * group and the active user still match the values captured for the load. Any mismatch returns
 * without a change.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

internal class EpgStateCommitter(
    private val expectedId: Long,
    private val fragment: EpgFragment,
    private val expectedGroupId: Long,
    private val expectedSessionId: Long,
    private val epgTimestamp: Long,
    private val callback: LocalDate,
    private val tagName: String?,
    private val values: List<ChaineTVEntity>,
) {
    suspend fun CoroutineScope.commit() = with(fragment) {
        if (expectedId != activeProviderId) return@with

        if (activeGroupId != expectedGroupId) return@with

        if (sessionManager.getActiveUserId() != expectedSessionId) return@with

        // Provider, group key, channels and group id are written before epgReady is set and
        // applyEpg runs.
        ChannelState.setProvider(expectedSessionId, epgTimestamp)
        ChannelState.updateGroupKey(tagName)
        ChannelState.updateChannels(values)
        ChannelState.setSelectedGroupId(expectedGroupId)

        epgReady = true
        applyEpg(epgTimestamp, callback)
    }
}
