/*
 * Swaps each channel in a history list for its display form, built from database entities loaded
 * by id, and returns the mapped list together with those entities.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

internal fun EpgFragment.mapChannelHistoryForDisplay(
    ids: List<Int>,
    list: ArrayList<SimpleChannel>,
    source: ChannelSource,
    sessionId: Long,
    context: Context,
    query: String?
): Pair<List<SimpleChannel>, List<ChaineTVEntity>> {
    // This one map is shared by every mapChannelForDisplay call in the mapping.
    val cache = HashMap<Any?, Any?>()
    val entities = ArrayList<ChaineTVEntity>()
    // Ids are queried in batches of 500.
    for (chunk in ids.chunked(500)) {
        entities += database.chaineTVDao().findByIds(chunk, source.id, sessionId)
    }
    val entitiesById = entities.associateBy { it.id }
    val mapped = list.map { channel ->
        val entity = channelIdOf(channel)?.let { entitiesById[it] }
        // A channel with no id or no matching entity keeps its own object, so the result has the
        // same size and order as list.
        if (entity != null) mapChannelForDisplay(entity, context, query, cache) else channel
    }
    return mapped to entities
}
