/*
 * Loads the cached programme guide for one channel by handing the stored time window, date filter
 * and mode, plus a write token from the caller, to ChannelEpgRepository.getChannelEpg. The public
 * constructor stores the channel in target and sets index to 0.
 */
package app.epg3

import android.content.Context
import android.os.SystemClock
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * Holds a single channel in target; loadChannelEpg reads its cached guide.
 */
class ChannelEpgCacheLoader private constructor(
    private val target: Any,
    private val context: Context,
    private val fromMillis: Long,
    private val toMillis: Long,
    private val filter: LocalDate,
    private val index: Int,
    private val mode: Int
) {
    constructor(
        mode: Int,
        fromMillis: Long,
        toMillis: Long,
        context: Context,
        channel: ChaineTVEntity,
        filter: LocalDate
    ) : this(
        target = channel,
        context = context,
        fromMillis = fromMillis,
        toMillis = toMillis,
        filter = filter,
        index = 0,
        mode = mode
    )

    /**
     * target is cast back to ChaineTVEntity, which holds because the public constructor stores a
     * ChaineTVEntity there. The application context is passed on, not the context held here.
     */
    suspend fun loadChannelEpg(token: CacheWriteToken): List<EPGEntity> {
        return ChannelEpgRepository.getChannelEpg(
            context.applicationContext,
            fromMillis,
            toMillis,
            target as ChaineTVEntity,
            filter,
            mode,
            token
        )
    }
}
