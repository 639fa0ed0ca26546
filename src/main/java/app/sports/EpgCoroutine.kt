package app.sports

import app.epg3.DisplayedProgramGuideSnapshot
import app.epg3.EpgChannelReorderState
import app.epg3.ProgramGuideSchedule
import app.epg3.SimpleChannel
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The guide's channel ordering start (ChannelMenuAction kind 2, the options popup's "channel ordering"), run by
 * CoroutineLauncher as a suspend block: the shown favourites or custom group's channels (EpgFragment.loadEntryContext)
 * become the guide's reorder state, the popup's channel (channelId) selected; the rows the guide shows (snapshot) are
 * the ones moved, the group's channels it doesn't show stay after them. EpgFragment.handleReorderKey moves, saves or
 * cancels.
 */
class EpgCoroutine(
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
        val context = withContext(Dispatchers.IO) {
            runCatching { fragment.loadEntryContext(channelId, programEntry) }.getOrNull()
        }
        if (!fragment.isAdded) return
        if (context == null) {
            CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
            return
        }
        val shownIds = snapshot.channels.mapNotNull { (it as? SimpleChannel)?.localChannelId }.toSet()
        val (visible, hidden) = context.items.partition { shownIds.contains(it.entity.id) }
        if (visible.size <= 1) {
            CommonHelpers.toast(fragment, R.string.toast_channel_reorder_unavailable, 0)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val schedules = LinkedHashMap(snapshot.schedulesByChannelId as Map<String, List<ProgramGuideSchedule>>)
        fragment.startReorder(EpgChannelReorderState(context, ArrayList(hidden), ArrayList(visible.map { it.channelId }),
            schedules, timeMs, context.targetItem.channelId, visible))
    }
}

/**
 * Stores the order of a guide reorder (EpgFragment.handleReorderKey, OK): the moved channels first, then the group's
 * channels the guide didn't show, as the favourites' display order or the custom group entries' positions; then the
 * shown group loads again in its stored order and a toast tells whether the order was saved.
 */
internal suspend fun saveChannelOrder(fragment: EpgFragment, state: EpgChannelReorderState) {
    val context = state.context
    val ordered = state.visibleItems + state.hiddenItems
    val saved = withContext(Dispatchers.IO) {
        runCatching {
            fragment.database.runInTransaction {
                ordered.forEachIndexed { index, item ->
                    if (context.type == app.epg3.ChannelMutationType.CUSTOM_GROUP) {
                        item.customEntryId?.let { fragment.database.customGroupEntryDao().updateGroupOrder(index, it) }
                    } else {
                        fragment.database.chaineFavoriteDao().updateFavoriteState(item.entity.id, index, context.userId, context.contextPlaylistId)
                    }
                }
            }
        }.isSuccess
    }
    if (!fragment.isAdded) return
    fragment.endReorder()
    CommonHelpers.toast(fragment, if (saved) R.string.toast_channel_order_saved else R.string.toast_channel_action_error, 0)
}
