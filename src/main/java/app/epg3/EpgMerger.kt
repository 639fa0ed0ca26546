package app.epg3

import android.content.Context
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stalker.CatalogRegistry
import app.core.AppUtils
import app.core.EpgTimezone

/**
 * Resolves, for each channel, the programme airing at [nowMs] and returns copies keyed by
 * playlist and channel, shifted by [timeOffsetMs] and flagged with `hidden = true`.
 *
 * Two paths:
 *  - Per-channel path: asks the catalog store for the channels' current programmes and picks,
 *    for each channel, the entry whose `[startTime, endTime]` brackets `nowMs`.
 *  - Batch path: loads the programmes through the repository on the IO dispatcher.
 */
internal class EpgMerger(
    private val database: AppDatabase,
    private val playlistId: Long,
    private val context: Context,
    private val channels: List<ChaineTVEntity>,
    private val nowMs: Long,
    private val repository: EPGBatchLoader,
    private val timeOffsetMs: Long,
) {

    /**
     * Output keys follow the order of `channels`; channels with no current programme get no entry.
     */
    suspend fun CacheWriteToken.merge(): Map<ChannelProgramKey, EPGEntity> {
        val playlist = database.playlistDao().findByKey(playlistId)
        // Stalker portals (per-channel API) read current programmes from the catalog store; all
        // others go through the repository.
        val merged: Map<Int, EPGEntity> = if (AppUtils.isStalkerPlaylist(playlist)) {
            mergePerChannel()
        } else {
            mergeBatch()
        }

        val outEntries = LinkedHashMap<ChannelProgramKey, EPGEntity>()
        channels.forEach { channel ->
            val src = merged[channel.id] ?: return@forEach
            val key = ChannelProgramKey(playlistId, channel.id)
            val copy = ChannelEpgRepository.copyEpgEntity(src)
            val s = ChannelEpgRepository.parseTimestamp(src.startTime)
            val e = ChannelEpgRepository.parseTimestamp(src.endTime)
            // The offset is applied only when both times parse, start is positive and end is after
            // start; otherwise the copy keeps the source times.
            if (timeOffsetMs != 0L && s > 0L && e > s) {
                copy.startTime = ChannelEpgRepository.timestampFormatUtc.format(org.threeten.bp.Instant.ofEpochMilli(s + timeOffsetMs))
                copy.endTime = ChannelEpgRepository.timestampFormatUtc.format(org.threeten.bp.Instant.ofEpochMilli(e + timeOffsetMs))
            }
            // Every returned copy is hidden, whichever path produced it.
            copy.hidden = true
            outEntries[key] = copy
        }
        ChannelEpgRepository.ensureValid(this)
        return outEntries
    }

    private suspend fun CacheWriteToken.mergePerChannel(): Map<Int, EPGEntity> {
        if (channels.isEmpty()) return emptyMap()
        val catalogStore = CatalogRegistry.getOrCreate(context.applicationContext ?: context, playlistId)
        val rows = catalogStore.loadCurrentPrograms(channels)
        if (rows.isEmpty()) return emptyMap()

        // Programme entries refer to a channel by its tvg id, or by its id when the tvg id is blank.
        val keyToChannelId = HashMap<String, Int>()
        for (c in channels) {
            if (c == null) continue
            // A blank or whitespace-only tvg id falls back to the numeric id. If two channels
            // share a key, the later channel wins.
            val key = c.tvgId?.takeIf { it.trim().isNotEmpty() } ?: c.id.toString()
            keyToChannelId[key] = c.id
        }

        // The zone in each timestamp string decides the instant. SimpleDateFormat isn't
        // thread-safe, so each call builds its own.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val out = HashMap<Int, EPGEntity>()
        for (epg in rows) {
            if (epg == null) continue
            val key = epg.channelKey ?: continue
            val chId = keyToChannelId[key] ?: continue
            // A row with an unparseable time is dropped instead of failing the whole merge.
            val s = runCatching { sdf.parse(epg.startTime) }.getOrNull() ?: continue
            val e = runCatching { sdf.parse(epg.endTime) }.getOrNull() ?: continue
            // Start is inclusive and end is exclusive, so a programme ending exactly at nowMs is
            // not current.
            if (s.time <= nowMs && e.time > nowMs) {
                // When several rows match one channel, the last one in `rows` replaces the earlier
                // ones.
                out[chId] = epg
            }
        }
        return out
    }

    private suspend fun mergeBatch(): Map<Int, EPGEntity> {
        val channelItems = channels.map { ChannelEpgRepository.toChannelItem(context, it) }
        // The offset is read before the switch to the IO dispatcher.
        val payloadOffsetMinutes = EpgTimezone.getEffectiveOffsetMinutes(context)
        return withContext(Dispatchers.IO) {
            repository.loadEpgForChannelWindow(
                playlistId = playlistId,
                channels = channelItems,
                windowStartMs = nowMs,
                windowHours = 0,
                timeOffsetMs = timeOffsetMs,
                payloadOffsetMinutes = payloadOffsetMinutes,
            )
        }
    }
}
