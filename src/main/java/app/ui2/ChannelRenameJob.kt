package app.ui2

import android.text.SpannedString
import app.epg3.DisplayedProgramGuideSnapshot
import app.epg3.ProgramGuideSchedule
import app.epg3.SimpleChannel
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The guide's channel rename save (DialogActionListener mode 2), run by CoroutineLauncher as a suspend block: the
 * channel (its number channelKey, else the schedule's channel) gets the new name for the active user and playlist,
 * then the guide as it was shown (snapshot, its day at dateMillis) is set again with the renamed row and redrawn.
 */
internal class ChannelRenameJob(
    private val fragment: EpgFragment,
    private val name: String,
    private val snapshot: DisplayedProgramGuideSnapshot,
    private val dateMillis: Long,
    private val channelKey: String?,
    private val schedule: ProgramGuideSchedule?,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val block: suspend () -> Any? = { save() }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }

    suspend fun save() {
        val id = channelKey?.toIntOrNull() ?: schedule?.let { fragment.channelOf(it)?.localChannelId } ?: return
        val session = fragment.sessionManager
        val saved = withContext(Dispatchers.IO) {
            runCatching { fragment.database.chaineTVDao().updateName(name, session.activeUserId, id, session.activePlaylistId) }.isSuccess
        }
        if (!fragment.isAdded) return
        if (!saved) {
            kotlin.collections.unsigned.CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
            return
        }
        val rows = snapshot.channels.map { row ->
            if (row is SimpleChannel && row.localChannelId == id) row.copy(name = SpannedString(name)) else row
        }
        val date = Instant.ofEpochMilli(dateMillis).atZone(fragment.guideState.zone ?: ZoneId.systemDefault()).toLocalDate()
        @Suppress("UNCHECKED_CAST")
        ProgramGuideFragment.applyGuideData(fragment, rows, snapshot.schedulesByChannelId as Map<*, List<*>>, date)
        fragment.refreshEpg()
    }
}
