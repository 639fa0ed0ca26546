/*
 * Builds a Callable that works out a stream's channel id and EPG channel id from the database for
 * the current session and category. It tries three steps in order: refreshing the EPG id of an
 * already known channel, looking the channel up by stream and name, and finally looking it up by
 * stream id. Each step only fills values that are still missing. Any exception returns the known
 * values.
 */
package app.epg3

import account.SessionManager
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.Callable

/**
 * Resolves the channel id and EPG channel id of a stream for the current session and category;
 * on failure the known values are returned unchanged.
 */
internal fun EpgFragment.channelIdResolver(
    knownChannelId: Int?,
    knownEpgChannelId: Long?,
    sessionManager: SessionManager,
    refreshEpgChannelId: Boolean,
    stream: StreamInfo,
    name: String
): Callable<Pair<Int?, Long?>> = Callable {
    try {
        var channelId = knownChannelId
        var epgChannelId = knownEpgChannelId
        val sessionId = sessionManager.currentSessionId()
        val categoryId = sessionManager.currentCategoryId()
        // A session or category id of -1 counts as absent, so no lookup runs.
        if (sessionId == -1L || categoryId == -1L) {
            return@Callable Pair(channelId, epgChannelId)
        }
        if (channelId != null && refreshEpgChannelId) {
            findChannelEntity(stream, name, channelId, sessionId, categoryId)?.epgChannelId?.let {
                epgChannelId = it
            }
        }
        if (channelId == null) {
            val entity = findChannelEntity(stream, name, null, sessionId, categoryId)
            if (entity != null) {
                channelId = entity.id
                // A null or non-positive EPG id is replaced by the entity's id. A positive one is
                // kept: a known 42 stays 42 even if the entity has 7.
                if (epgChannelId == null || epgChannelId <= 0L) {
                    epgChannelId = entity.epgChannelId
                }
            }
        }
        if (channelId == null) {
            // Last resort: look the channel up by its stream id.
            val streamKey = stream.streamId.toString()
            if (streamKey.isNotBlank()) {
                val entity = database.chaineTVDao().findByStreamId(sessionId, categoryId, streamKey)
                if (entity != null) {
                    channelId = entity.id
                    if (epgChannelId == null || epgChannelId <= 0L) {
                        epgChannelId = entity.epgChannelId
                    }
                }
            }
        }
        Pair(channelId, epgChannelId)
    } catch (e: Exception) {
        Pair(knownChannelId, knownEpgChannelId)
    }
}
