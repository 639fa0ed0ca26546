package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import org.threeten.bp.LocalDate
import app.core.AppInitializer

/** Loads programs for the channels from the start of the given day until [startHour] hours into the following day. */
fun ChannelMergeLambda(
    parent: RequestHolder.RequestScope,
    channels: List<ChaineTVEntity>,
    channelIds: List<String>,
    backend: LocalDate,
    startHour: Int,
    loader: EPGBatchLoader,
    uniqueById: Int
): Map<*, *> {
    // Returns an empty map when there are no channels or ids, without calling the backend. Results
    // go through parent, using the EMPTY source selection policy.
    if (channels.isEmpty() || channelIds.isEmpty()) return emptyMap<Any?, Any?>()
    val u = AppInitializer.getBackend(null)
    val bt = backend.b0(u).b0()
    val nextDay = backend.s0(1L).b0(u)
    val nextDayTime = nextDay.e
    val et = nextDay.i0(nextDayTime.n0(nextDayTime.e, startHour.toLong(), 0L, 0L, 0L)).b0()
    return loader.buildChannelPrograms(channelIds, channels, u, bt, et, uniqueById,
        EpgSourceSelectionPolicy.EMPTY) {parent (it)}
}
