package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant

/**
 * The options popup's "hide / show channel" (ChannelMenuAction kind 3), run by CoroutineLauncher as a suspend
 * block: the popup's channel (channelId, else the programme's channel) in the shown favourites or custom group
 * (EpgFragment.loadEntryContext) gets the other hidden flag; a hidden channel leaves the guide's rows (snapshot, set
 * again for the day of timeMs), a shown one keeps its row.
 */
class ChannelActionJob(
    private val fragment: EpgFragment,
    private val snapshot: DisplayedProgramGuideSnapshot,
    private val timeMs: Long,
    private val channelId: String?,
    private val programEntry: ProgramGuideSchedule?,
    private val continuation: Continuation<*>?,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val block: suspend () -> Any? = { run() }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }

    suspend fun run() {
            val entry = withContext(Dispatchers.IO) {
                runCatching { fragment.loadEntryContext(channelId, programEntry) }.getOrNull()
            }
            // The lookup ran off the main thread, and the fragment may have been detached
            // meanwhile, so no UI may be touched after that.
            if (!fragment.isAdded) return
            if (entry == null) {
                CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
                return
            }
            val channel = entry.targetItem.entity
            // Toggle: a visible row gets hidden, a hidden one gets shown
            val hidden = !channel.hidden
            // The channel's own row (its userId and playlistId columns are read into playlistId and sourceId).
            val saved = withContext(Dispatchers.IO) {
                runCatching { fragment.database.chaineTVDao().setChannelHidden(channel.playlistId, channel.id, channel.sourceId, hidden) }.isSuccess
            }
            if (!fragment.isAdded) return
            if (!saved) {
                CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
                return
            }
            // The in-memory flag changes only after the save succeeded, so a failed write leaves
            // the rows as they were.
            channel.hidden = hidden
            val rows = snapshot.channels.filter { row -> !(hidden && row is SimpleChannel && row.localChannelId == channel.id) }
            val date = Instant.ofEpochMilli(timeMs).atZone(fragment.getConfiguredZone()).toLocalDate()
            @Suppress("UNCHECKED_CAST")
            ProgramGuideFragment.applyGuideData(fragment, rows, snapshot.schedulesByChannelId as Map<*, List<*>>, date)
            fragment.refreshEpg()
            CommonHelpers.toast(fragment, if (hidden) R.string.toast_channel_hidden_single else R.string.toast_channel_shown_single, 0)
    }
}
