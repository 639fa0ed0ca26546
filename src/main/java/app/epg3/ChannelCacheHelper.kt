/*
 * Keeps a shared LRU cache of up to 512 entries and preloads guide data for the channels around a
 * given list position. preloadAround clamps the position, cuts a window of at most 25 channels,
 * reads the provider offset and current time, and passes them to preloadChunk. preloadChunk runs
 * EpgLoadTask4 on the IO dispatcher while holding the shared mutex. parseTimestamp turns XMLTV
 * dates into epoch milliseconds and returns Long.MIN_VALUE on failure.
 */
package app.epg3

import android.content.Context
import android.util.LruCache
import app.callbacks.LazySupplier
import com.albevo.wave_iptv.ChaineTVEntity
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import app.core.AppUtils
import app.core.EpgTimezone
import app.core.XmltvDateParser

object ChannelCacheHelper {

    /**
     * LruCache counts each entry as one by default, so this is a count of entries.
     */
    private const val MAX_CHANNELS = 512

    /** Cache LRU des entrées de chaîne. */
    @JvmField val cache = LruCache<Any, Any>(MAX_CHANNELS)

    /** Mutex pour éviter les préchargements concurrents. */
    val mutex = Mutex()

    /** Formatter de dates, créé à la demande. */
    val xmltvFormatter = lazy(LazySupplier(18))

    @JvmStatic
    fun toEpgCacheKey(entity: ChaineTVEntity): EpgCacheKey {
        return EpgCacheKey(
            channelId = entity.id,
            tvgId = entity.tvgId,
            userId = entity.playlistId,
            playlistId = entity.sourceId,
        )
    }

    @JvmStatic
    fun parseTimestamp(value: String): Long {
        return try {
            // A null from normalizeDate returns Long.MIN_VALUE without attempting a parse.
            val normalized = XmltvDateParser.normalizeDate(value)?.trim() ?: return Long.MIN_VALUE
            // The formatter is created on the first call; a failed cast or parse throws a
            // RuntimeException, which is caught below.
            val ldt = org.threeten.bp.OffsetDateTime.parse(normalized, xmltvFormatter.value as org.threeten.bp.format.DateTimeFormatter)
            ldt.toInstant().toEpochMilli()
        } catch (e: RuntimeException) {
            Long.MIN_VALUE
        }
    }

    suspend fun preloadAround(context: Context, channels: List<ChaineTVEntity>, startIndex: Int) {
        if (!AppUtils.isShowCurrentProgramEnabled(context)) return
        if (channels.isEmpty()) return
        // An out-of-range start is clamped, e.g. startIndex 40 with 30 channels becomes 29.
        val index = startIndex.coerceIn(channels.indices)
        val from = max(0, index - 12)
        // Twelve channels on each side: index 50 of 100 gives 38 until 63, 25 channels; index 5
        // gives 0 until 18.
        val to = min(channels.size, index + 13)
        // toList copies the subList view, so later changes to channels do not alter the window.
        val window = channels.subList(from, to).toList()
        try {
            val providerOffset = EpgTimezone.getEffectiveOffsetMinutes(context)
            val nowMs = System.currentTimeMillis()
            preloadChunk(context, window, providerOffset, nowMs)
        } catch (ce: CancellationException) {
            throw ce
        } catch (ignored: Exception) {
            // ignoré
        }
    }

    suspend fun preloadChunk(
        context: Context,
        window: List<ChaineTVEntity>,
        providerOffset: Int,
        nowMs: Long
    ) {
        // Concurrent preloads wait here one after another.
        mutex.lock()
        try {
            runInterruptible(Dispatchers.IO, EpgLoadTask4(
                context,
                window,
                providerOffset,
                nowMs,
            ))
        } finally {
            // Unlocking in finally releases the lock even when the task throws or is cancelled.
            mutex.unlock(null)
        }
    }
}
